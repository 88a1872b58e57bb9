package com.galnotec.gui;

import java.awt.Dialog;
import java.awt.Dimension;

import javax.swing.JDialog;

/**
 * Dialog with a fixed preferred size of 800 x 600.
 */
final class FixedSizeDialog extends JDialog {
	
	FixedSizeDialog(Dialog frame, String title) {
		super(frame, title);		
	}
	
	/**
	 * @see java.awt.Component#getPreferredSize()
	 */
	@Override
	public Dimension getPreferredSize() {
		return new Dimension(800, 600);
	}

}
