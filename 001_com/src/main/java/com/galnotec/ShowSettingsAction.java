/*
 * Captures the scene operator through the owning selection manager.
 */
package com.galnotec;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ShowSettingsAction extends AbstractAction {
    final SelectionManager owner;

    ShowSettingsAction(SelectionManager selectionmanager, String s) {
        super(s);
        owner = selectionmanager;
    }

    public void actionPerformed(ActionEvent actionevent) {
        owner.captureSceneOperator();
    }
}
