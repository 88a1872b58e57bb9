package com.galnotec.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Enter in the name field of a wob moves the focus back to the name panel,
 * which ends the edit (see NameEditFocusListener).
 */
final class NameEditActionListener implements ActionListener {
    final WobNameLabelPanel owner;

    NameEditActionListener(WobNameLabelPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.requestFocusInWindow();
    }
}
