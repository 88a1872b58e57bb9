/*
 * Icon-only button that keeps the WF application and stores any text, including an Action's name,
 * as empty.
 */
package com.galnotec.gui;

import javax.swing.JButton;

/**
 * Button with icon only
 **/ 
final class WfMenuButton extends JButton {
	final WF owner;
	WfMenuButton(WF app ) {
		owner = app;
    }

    @Override
    public void setText(String text) {
        super.setText("");
    }

}
