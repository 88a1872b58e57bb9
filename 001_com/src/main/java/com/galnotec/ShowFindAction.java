/*
 * Copies the current selection through the owning selection manager.
 */
package com.galnotec;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

final class ShowFindAction extends AbstractAction {
    final SelectionManager owner;

    ShowFindAction(SelectionManager selectionmanager, String s, Icon icon) {
        super(s, icon);
        owner = selectionmanager;
    }

    public void actionPerformed(ActionEvent actionevent) {
        owner.copySelection();
    }
}
