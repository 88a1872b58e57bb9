/*
 * Restores the saved scene size through the owning selection manager.
 */
package com.galnotec;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ShowHistoryAction extends AbstractAction {
    final SelectionManager owner;

    ShowHistoryAction(SelectionManager selectionmanager, String s) {
        super(s);
        owner = selectionmanager;
    }

    public void actionPerformed(ActionEvent actionevent) {
        owner.restoreSceneSize();
    }
}
