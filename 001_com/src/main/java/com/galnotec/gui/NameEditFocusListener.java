package com.galnotec.gui;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;

/**
 * Ends the name edit of a wob when its name field loses the focus: the wob
 * takes the edited name and the name label comes back.
 */
final class NameEditFocusListener implements FocusListener {
    final WobNameLabelPanel owner;
    final JTextField nameField;

    NameEditFocusListener(WobNameLabelPanel owner, JTextField nameField) {
        this.owner = owner;
        this.nameField = nameField;
    }

    public void focusGained(FocusEvent e) {
    }

    public void focusLost(FocusEvent e) {
        nameField.removeFocusListener(this);
        owner.owner.getModel().setName(nameField.getText());
        owner.remove(nameField);
        owner.add(owner.nameLabel);
        owner.updateLabelBounds();
        owner.repaint();
    }
}
