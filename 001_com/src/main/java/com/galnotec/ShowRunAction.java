/*
 * Pastes at the viewport through the owning selection manager.
 */
package com.galnotec;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

final class ShowRunAction extends AbstractAction {
    final SelectionManager owner;

    ShowRunAction(SelectionManager selectionmanager, String s, Icon icon) {
        super(s, icon);
        owner = selectionmanager;
    }

    public void actionPerformed(ActionEvent actionevent) {
        owner.pasteAtViewport();
    }
}
