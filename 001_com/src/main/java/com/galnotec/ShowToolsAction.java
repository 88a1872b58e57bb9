/*
 * Restores the scene location through the owning selection manager.
 */
package com.galnotec;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ShowToolsAction extends AbstractAction {
    final SelectionManager owner;

    ShowToolsAction(SelectionManager selectionmanager, String s) {
        super(s);
        owner = selectionmanager;
    }

    public void actionPerformed(ActionEvent actionevent) {
        owner.restoreSceneLocation();
    }
}
