/*
 * A button that shows only its icon: every setText call stores empty text instead of the value
 * given.
 */
package com.galnotec.gui;

import javax.swing.JButton;

/**
 * Button with icon only
 **/ 
final class HeaderPopupButton extends JButton {
    final HeaderedPanel host;
	HeaderPopupButton( HeaderedPanel host ) {
        this.host = host;
    }

    @Override
    public void setText(String text) {
        super.setText("");
    }

}
