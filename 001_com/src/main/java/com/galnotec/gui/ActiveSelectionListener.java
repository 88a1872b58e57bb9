/*
 * Refreshes the wire selection dialog's button states and syncs its selection, using the dialog's
 * active flag, once a list selection change settles.
 */
package com.galnotec.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class ActiveSelectionListener implements ListSelectionListener
{
	final WireSelectionDialog panel;
	
	ActiveSelectionListener(WireSelectionDialog dialog)
	{
		panel = dialog;
	}
	
	public void valueChanged(ListSelectionEvent event)
	{
		// Skipping adjusting events runs the refresh once per finished change, not on every
		// intermediate step of a drag.
		if (event.getValueIsAdjusting())
			return;
		
		panel.updateButtonStates();
		panel.syncSelection(panel.isActive());
	}
}
