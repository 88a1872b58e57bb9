/*
 * Extends a tree model with table columns. Cells are addressed by tree node and column index
 * rather than by row number, so mapping rows to nodes is left to other code.
 */
package com.galnotec.gui.treetable;

import javax.swing.tree.TreeModel;

public interface TreeTableModel extends TreeModel {
    public int getColumnCount();
    public String getColumnName(int column);
    public Class getColumnClass(int column);
    public Object getValueAt(Object node, int column);
    public boolean isCellEditable(Object node, int column);
    public void setValueAt(Object aValue,Object node,int column);
}
