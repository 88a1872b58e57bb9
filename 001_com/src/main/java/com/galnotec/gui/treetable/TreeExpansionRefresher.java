/*
 * Tells the tree-table data model that all its rows changed whenever a node is expanded or
 * collapsed, because either action changes which nodes appear as table rows and at which index.
 */
package com.galnotec.gui.treetable;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;

final class TreeExpansionRefresher
        implements TreeExpansionListener {
    final TreeTableDataModel model;

    public void treeExpanded(TreeExpansionEvent treeexpansionevent) {
        model.fireTableDataChanged();
    }

    public void treeCollapsed(TreeExpansionEvent treeexpansionevent) {
        model.fireTableDataChanged();
    }

    TreeExpansionRefresher(TreeTableDataModel treetabledatamodel) {
        this.model = treetabledatamodel;
    }
}
