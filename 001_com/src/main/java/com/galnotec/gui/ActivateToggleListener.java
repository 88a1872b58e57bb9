/*
 * Keeps the wire selection dialog open exactly while its checkbox menu item is selected, closing
 * it when the item is cleared.
 */
package com.galnotec.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;

final class ActivateToggleListener implements ActionListener
{
	public void actionPerformed(ActionEvent event)
	{
		// The event source must be a JCheckBoxMenuItem, or this cast throws.
		boolean selected = ((JCheckBoxMenuItem)event.getSource()).isSelected();
		if (selected)
			WireSelectionDialog.showDialog();
		else
			WireSelectionDialog.close();
	}
}
