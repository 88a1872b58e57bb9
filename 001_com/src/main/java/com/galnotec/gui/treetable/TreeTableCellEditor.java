/*
 * Hands each mouse event on a tree table cell to the tree of the tree column, moved into the
 * tree's coordinates, then copies the table's selected rows into the tree. The editor component is
 * that tree, and no edit ever starts.
 */
package com.galnotec.gui.treetable;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Editor of the tree column: never edits, but hands mouse events on to the
 * tree so that its nodes can be expanded and collapsed.
 */
class TreeTableCellEditor extends AbstractCellEditor implements TableCellEditor {
    final TreeTableState table;

    TreeTableCellEditor(TreeTableState table) {
        this.table = table;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
            int column) {
        return this.table.getTree();
    }

    public Object getCellEditorValue() {
        return null;
    }

    @Override
    public boolean isCellEditable(EventObject e) {
        if (e instanceof MouseEvent) {
            // The tree column is found by its column class. Its left edge is taken from row 0,
            // since it is the same in every row, and subtracted from x: a click at 150 in a column
            // starting at 120 reaches the tree at 30.
            for (int counter = table.getColumnCount() - 1; counter >= 0; counter--) {
                if (table.getColumnClass(counter) == TreeTableModel.class) {
                    MouseEvent me = (MouseEvent) e;
                    MouseEvent newME = new MouseEvent(table.getTree(), me.getID(), me.getWhen(), me.getModifiers(),
                            me.getX() - table.getCellRect(0, counter, true).x, me.getY(), me.getClickCount(),
                            me.isPopupTrigger());
                    table.getTree().dispatchEvent(newME);
                    table.getTree().setSelectionRows(table.getSelectedRows());
                    break;
                }
            }
        }
        return false;
    }
}
