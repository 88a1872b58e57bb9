/*
 * Action that hides the console through the static WF.showConsole(false) call.
 */
package com.galnotec.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ConsoleHideListener implements ActionListener {
    public void actionPerformed(ActionEvent event) {
        WF.showConsole(false);
    }
}
