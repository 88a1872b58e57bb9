/*
 * Sets HexColorChooser's static colorSelected flag whenever the attached control fires an action.
 */
package com.galnotec.gui.misc;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class HexColorChooserListener implements ActionListener {
	@Override
	public void actionPerformed(ActionEvent e) {
		HexColorChooser.colorSelected = true;
	}
}
