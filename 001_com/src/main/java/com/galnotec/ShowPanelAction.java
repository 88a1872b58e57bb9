/*
 * Saves the scene location through the owning selection manager.
 */
package com.galnotec;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ShowPanelAction extends AbstractAction {
    final SelectionManager owner;

    ShowPanelAction(SelectionManager selectionmanager, String s) {
        super(s);
        owner = selectionmanager;
    }

    public void actionPerformed(ActionEvent actionevent) {
        owner.saveSceneLocation();
    }
}
