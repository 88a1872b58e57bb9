/*
 * Swing button that always shows empty text, so only its icon is visible.
 */
package com.galnotec.gui;

import javax.swing.JButton;

/**
 * Button with icon only
 **/ 
final class IconOnlyButton extends JButton {
    IconOnlyButton() {
    }

    @Override
    public void setText(String text) {
        // Any text passed in, including an attached Action's name, is replaced by the empty
        // string.
        super.setText("");
    }

}
