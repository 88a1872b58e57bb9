package com.galnotec;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Shows the help set of all wobs, built by WobHandler, at its home page.
 */
final class HelpAction extends AbstractAction {

    HelpAction() {
        super();
    }

    public void actionPerformed(ActionEvent event) {
        WobHandler.helpBroker.setDisplayed(true);
    }
}
