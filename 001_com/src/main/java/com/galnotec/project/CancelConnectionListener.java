/*
 * Leaves port connection mode through the static Port call whenever the bound action fires.
 */
package com.galnotec.project;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelConnectionListener implements ActionListener {
    final Port port;

    CancelConnectionListener(Port port) {
        this.port = port;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Port.cancelConnectionMode();
    }
}
