/*
 * Button action that passes each click to the dialog's onHide(), leaving the dialog to decide how
 * it closes.
 */
package com.galnotec.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelActionListener implements ActionListener {
    final HeaderedPanel dialog;

    CancelActionListener(HeaderedPanel dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent event) {
        dialog.onHide();
    }
}
