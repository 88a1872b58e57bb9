package com.galnotec.gui.treetable;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreeModel;

/**
 * The tree of a tree table, painted as the renderer of its tree column:
 * each cell shows the tree shifted to the row being painted.
 */
class TreeTableCellRenderer extends JTree implements TableCellRenderer {
    protected int visibleRow;
    final TreeTableState table;

    TreeTableCellRenderer(TreeTableState table, TreeModel model) {
        super(model);
        this.table = table;
    }

    @Override
    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, 0, w, table.getHeight());
    }

    @Override
    public void paint(Graphics g) {
        g.translate(0, -visibleRow * getRowHeight());
        super.paint(g);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        if (isSelected)
            setBackground(table.getSelectionBackground());
        else
            setBackground(table.getBackground());
        visibleRow = row;
        return this;
    }
}
