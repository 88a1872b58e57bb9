/*
 * Saves the scene size through the owning selection manager.
 */
package com.galnotec;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ShowLayersAction extends AbstractAction {
    final SelectionManager owner;

    ShowLayersAction(SelectionManager selectionmanager, String s) {
        super(s);
        owner = selectionmanager;
    }

    public void actionPerformed(ActionEvent actionevent) {
        owner.saveSceneSize();
    }
}
