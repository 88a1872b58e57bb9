/*
 * Lays out and shows the "checking" dialog on the event thread. The label gets a 20-pixel empty
 * border on every side inside a FlowLayout, then WF.showCenteredWindow shows the dialog centred.
 */
package com.galnotec.liveupdate;

import com.galnotec.gui.WF;

import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;

final class ShowDialogTask implements Runnable
{
    final UpdateCheckTask owner;
    final JDialog dialog;
    final JLabel label;

    ShowDialogTask(UpdateCheckTask owner, JDialog dialog, JLabel label) {
        this.owner = owner;
        this.dialog = dialog;
        this.label = label;
    }

    public void run() {
        dialog.getContentPane().setLayout(new FlowLayout());
        label.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        dialog.getContentPane().add(label);
        WF.showCenteredWindow(dialog);
    }
}
