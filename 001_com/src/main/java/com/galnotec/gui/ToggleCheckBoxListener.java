/*
 * Shows the connection dialog when its checkbox menu item becomes selected and hides it when the
 * item is cleared.
 */
package com.galnotec.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;

final class ToggleCheckBoxListener implements ActionListener
{
	public void actionPerformed(ActionEvent event)
	{
		// The event source must be a JCheckBoxMenuItem for this cast to succeed.
		boolean selected = ((JCheckBoxMenuItem)event.getSource()).isSelected();
		if (selected)
			ConnectionDialog.showDialog();
		else
			ConnectionDialog.hideDialog();
	}
}
