/*
 * Menu action that asks WobHandler to show the notes of the add-on named at construction; any
 * exception is printed to standard error instead of reaching the event thread.
 */
package com.galnotec.gui;

import com.galnotec.WobHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddonNotesListener implements ActionListener {
    final String addonName;
    final WF frame;

    AddonNotesListener(WF frame, String addonName) {
        this.frame = frame;
        this.addonName = addonName;
    }

    public void actionPerformed(ActionEvent event) {
        try {
            WobHandler.showAddonNotes(addonName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
