/*
 * Saves the scene location first and then the scene size, both through the owning selection
 * manager.
 */
package com.galnotec;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ShowPanelAndLayersAction extends AbstractAction {
    final SelectionManager owner;

    ShowPanelAndLayersAction(SelectionManager selectionmanager, String s) {
        super(s);
        owner = selectionmanager;
    }

    public void actionPerformed(ActionEvent actionevent) {
        owner.saveSceneLocation();
        owner.saveSceneSize();
    }
}
