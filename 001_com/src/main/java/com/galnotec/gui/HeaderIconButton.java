package com.galnotec.gui;

import javax.swing.JButton;

/**
 * Button with icon only
 **/ 
final class HeaderIconButton extends JButton {
    final HeaderedPanel host;
	HeaderIconButton( HeaderedPanel host ) {
        this.host = host;
    }

    @Override
    public void setText(String text) {
        super.setText("");
    }

}
