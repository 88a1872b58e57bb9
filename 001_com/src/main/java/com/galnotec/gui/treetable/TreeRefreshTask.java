/*
 * Wraps the data model's fireTableDataChanged in a Runnable so the refresh can be handed to an
 * executor or event queue.
 */
package com.galnotec.gui.treetable;

final class TreeRefreshTask implements Runnable {
    public void run() {
        model.fireTableDataChanged();
    }

    TreeRefreshTask(TreeTableDataModel treetabledatamodel) {
        this.model = treetabledatamodel;
    }

    final TreeTableDataModel model;
}
