/*
 * Connects the selected wires through the owning selection manager.
 */
package com.galnotec;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ShowHelpAction extends AbstractAction {
    final SelectionManager owner;

    ShowHelpAction(SelectionManager selectionmanager, String s) {
        super(s);
        owner = selectionmanager;
    }

    public void actionPerformed(ActionEvent actionevent) {
        owner.connectSelectedWires();
    }
}
