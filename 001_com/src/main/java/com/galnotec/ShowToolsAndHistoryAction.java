/*
 * Restores the scene location first and then the scene size, both through the owning selection
 * manager.
 */
package com.galnotec;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ShowToolsAndHistoryAction extends AbstractAction {
    final SelectionManager owner;

    ShowToolsAndHistoryAction(SelectionManager selectionmanager, String s) {
        super(s);
        owner = selectionmanager;
    }

    public void actionPerformed(ActionEvent actionevent) {
        owner.restoreSceneLocation();
        owner.restoreSceneSize();
    }
}
