/*
 * Passes every tree-model notification (changed, inserted or removed nodes, or a structure change)
 * to the data model's reloadNodes. All four are treated alike, whatever nodes the event names.
 */
package com.galnotec.gui.treetable;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

final class TreeModelRefresher
        implements TreeModelListener {
    final TreeTableDataModel model;

    public void treeNodesChanged(TreeModelEvent treemodelevent) {
    	this.model.reloadNodes();
    }

    public void treeNodesInserted(TreeModelEvent treemodelevent) {
    	this.model.reloadNodes();
    }

    public void treeNodesRemoved(TreeModelEvent treemodelevent) {
    	this.model.reloadNodes();
    }

    public void treeStructureChanged(TreeModelEvent treemodelevent) {
    	this.model.reloadNodes();
    }

    TreeModelRefresher(TreeTableDataModel treetabledatamodel) {
        this.model = treetabledatamodel;
    }
}
