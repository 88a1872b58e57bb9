/*
 * Dispatches preferences dialog buttons by action command. Two commands hide the dialog, one
 * recording cancellation and the other confirmation in its confirmed flag. The others browse for a
 * file, show modal help or refresh the spinner state.
 */
package com.galnotec.project;

import com.galnotec.gui.WF;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogActionListener implements ActionListener {
    final PreferencesDialog dialog;

    DialogActionListener(PreferencesDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        // Commands are compared in order, so the first match wins. An unmatched command does
        // nothing, and a null command throws on equals.
        if (e.getActionCommand().equals(decode("")))
            { dialog.confirmed = false;  dialog.setVisible(false); }
        else if (e.getActionCommand().equals(decode("")))
            { dialog.confirmed = true;  dialog.setVisible(false); }
        else if (e.getActionCommand().equals(decode("")))
            { dialog.browseForFile(); }
        else if (e.getActionCommand().equals(decode("")))
            { WF.showModalMainHelp(dialog, decode("")); }
        else if (e.getActionCommand().equals(decode(""))) {
            dialog.updateSpinnerState();
        }
    }

    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0, j = chars.length; i < j; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 117;
                case 1 -> 54;
                case 2 -> 38;
                case 3 -> 21;
                default -> 116;
            };
        }
        return new String(chars);
    }
}
