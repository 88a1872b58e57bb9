package com.galnotec.gui.textimage;

import com.galnotec.gui.misc.ColorButton;

import java.awt.Color;

/**
 * A colour button that also sets the editor's background to the chosen
 * colour.
 */
final class BoundColorButton extends ColorButton {
	
	final TextImageDialog editor;
	
	
	BoundColorButton(TextImageDialog editor_, Color initialColor) {
		super(initialColor);
		editor = editor_;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galnotec.gui.misc.ColorButton#setColor(java.awt.Color)
	 */
	public void setColor(Color color) {
		super.setColor(color);
		editor.editor.setBackground(color);
	}

}
