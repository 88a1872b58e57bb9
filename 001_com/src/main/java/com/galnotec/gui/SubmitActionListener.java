/*
 * Button action that passes each click to the dialog's onShow(), leaving the dialog to decide what
 * follows.
 */
package com.galnotec.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SubmitActionListener implements ActionListener {
    final HeaderedPanel dialog;

    SubmitActionListener(HeaderedPanel dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent event) {
        dialog.onShow();
    }
}
