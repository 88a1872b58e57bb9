/*
 * Turns off mouse scrolling in the project's wob explorer by calling activateMouseScroll(false).
 */
package com.galnotec;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class DisableMouseScrollAction extends AbstractAction {
    final SelectionManager owner;

    DisableMouseScrollAction(SelectionManager selectionmanager, String s) {
        super(s);
        owner = selectionmanager;
    }

    public void actionPerformed(ActionEvent actionevent) {
        owner.project.getWobExplorer().activateMouseScroll(false);
    }
}
