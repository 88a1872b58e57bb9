/*
 * Once a selection settles on a row of the connection dialog's port table, selects the row for
 * that wire's port 1 in the source table and the row for its port 2 in the target table.
 */
package com.galnotec.gui;

import com.galnotec.project.WireModel;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class WireSelectionListener implements ListSelectionListener
{
	final ConnectionDialog panel;
	
	WireSelectionListener(ConnectionDialog helper)
	{
		panel = helper;
	}

	public void valueChanged(ListSelectionEvent event)
	{
		if (event.getValueIsAdjusting())
			return;

		int selection = panel.portTable.getSelectedRow();
		// A selected row of -1 means nothing is selected, and the source and target tables are
		// left as they are.
		if (selection != -1)
		{
			WireModel wire = panel.portTableModel.getWire(selection);
			panel.selectRowForPort(panel.sourceTable, wire.getPort1());
			panel.selectRowForPort(panel.targetTable, wire.getPort2());
		}
	}	
}
