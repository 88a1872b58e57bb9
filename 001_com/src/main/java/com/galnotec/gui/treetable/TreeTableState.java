package com.galnotec.gui.treetable;

import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.ListSelectionEvent;

/**
 * A table whose first column is a tree: the rows are the visible nodes of
 * the tree. Rows can be kept from selection by a RowSelectionFilter.
 */
public class TreeTableState extends JTable {
    protected TreeTableCellRenderer tree;

    public TreeTableState(TreeTableModel treeTableModel) {
        super();
        tree = new TreeTableCellRenderer(this, treeTableModel);
        super.setModel(new TreeTableDataModel(treeTableModel, tree));
        setSelectionModel(new RowEnablingSelectionModel());
        tree.setRowHeight(getRowHeight());
        setDefaultRenderer(TreeTableModel.class, tree);
        setDefaultEditor(TreeTableModel.class, new TreeTableCellEditor(this));
        setShowGrid(false);
        setIntercellSpacing(new Dimension(0, 0));
    }

    public JTree getTree() {
        return tree;
    }

    public void setRowFilter(RowSelectionFilter filter) {
        ((RowEnablingSelectionModel) getSelectionModel()).setRowFilter(filter);
    }

    /**
     * Drops the selected rows that the filter no longer accepts.
     */
    public void refreshRows() {
        RowEnablingSelectionModel selection = (RowEnablingSelectionModel) getSelectionModel();
        for (int row = getRowCount() - 1; row >= 0; row--) {
            if (selection.isSelectedIndex(row) && !selection.isRowEnabled(row)) {
                selection.removeSelectionInterval(row, row);
            }
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        super.valueChanged(e);
        if (tree != null) {
            tree.setSelectionRows(getSelectedRows());
        }
    }

}
