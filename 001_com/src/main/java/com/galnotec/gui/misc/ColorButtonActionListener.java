/*
 * Opens the hex color chooser seeded with the button's current color and writes the chosen color
 * back to the button.
 */
package com.galnotec.gui.misc;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ColorButtonActionListener implements ActionListener {
	final ColorButton button;
	ColorButtonActionListener(ColorButton button){
		this.button = button;
	}
	
	@Override
	public void actionPerformed(ActionEvent evt) {
		// show the color chooser dialog
		HexColorChooser.showDialog(button, button.getColor());

		Color newColor = HexColorChooser.getSelectedColor();
		// A null result leaves the button's color unchanged.
		if(newColor != null){
			button.setColor(newColor);
		}
	}
}
