package com.galnotec.gui;

import com.galnotec.project.WireModel;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class WireSelectionListener implements ListSelectionListener
{
	final SelectionHelper panel;
	
	WireSelectionListener(SelectionHelper helper)
	{
		panel = helper;
	}

	public void valueChanged(ListSelectionEvent event)
	{
		if (event.getValueIsAdjusting())
			return;

		int selection = panel.portTable.getSelectedRow();
		if (selection != -1)
		{
			WireModel wire = panel.portTableModel.getWireAt(selection);
			panel.selectPortInTable(panel.sourceTable, wire.getPort1());
			panel.selectPortInTable(panel.targetTable, wire.getPort2());
		}
	}	
}
