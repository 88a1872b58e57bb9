/*
 * Refreshes the connection dialog's buttons once a table selection change is final, skipping the
 * intermediate adjusting events.
 */
package com.galnotec.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class TableSelectionListener implements ListSelectionListener
{
	final ConnectionDialog panel;

	TableSelectionListener(ConnectionDialog helper)
	{
		panel = helper;
	}
	
	public void valueChanged(ListSelectionEvent event)
	{
		if (!event.getValueIsAdjusting())
		{
			panel.updateButtons();
		}
	}
}
