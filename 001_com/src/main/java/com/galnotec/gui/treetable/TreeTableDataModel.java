package com.galnotec.gui.treetable;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

/**
 * Table model over the visible rows of a tree: row i is the node shown in
 * row i of the tree, the columns come from the tree table model.
 */
public class TreeTableDataModel extends AbstractTableModel {
    JTree tree;
    TreeTableModel treeTableModel;

    public TreeTableDataModel(TreeTableModel treeTableModel, JTree tree) {
        this.tree = tree;
        this.treeTableModel = treeTableModel;
        tree.addTreeExpansionListener(new TreeExpansionRefresher(this));
        treeTableModel.addTreeModelListener(new TreeModelRefresher(this));
    }

    public int getColumnCount() {
        return treeTableModel.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return treeTableModel.getColumnName(column);
    }

    @Override
    public Class getColumnClass(int column) {
        return treeTableModel.getColumnClass(column);
    }

    public int getRowCount() {
        return tree.getRowCount();
    }

    protected Object nodeForRow(int row) {
        TreePath treePath = tree.getPathForRow(row);
        return treePath.getLastPathComponent();
    }

    public Object getValueAt(int row, int column) {
        return treeTableModel.getValueAt(nodeForRow(row), column);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return treeTableModel.isCellEditable(nodeForRow(row), column);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        treeTableModel.setValueAt(value, nodeForRow(row), column);
    }

    /**
     * Refreshes the table after the tree model changed, once the tree has
     * taken the change.
     */
    public void reloadNodes() {
        SwingUtilities.invokeLater(new TreeRefreshTask(this));
    }
}
