/*
 * Stores the port from the first column of the selected source row as the dialog's selected source
 * port, or null when no row is selected, then refreshes the target table and the dialog's buttons
 * to match.
 */
package com.galnotec.gui;

import com.galnotec.project.Port;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class PortSelectionListener implements ListSelectionListener
{
	final ConnectionDialog panel;
	
	PortSelectionListener(ConnectionDialog helper)
	{
		panel = helper;
	}

	public void valueChanged(ListSelectionEvent event)
	{
		if (!event.getValueIsAdjusting())
		{
			if (panel.sourceTable.getSelectedRow() != -1)
			{
				Object value = panel.sourceTable.getModel().getValueAt(panel.sourceTable.getSelectedRow(), 0);
				panel.selectedSourcePort = (Port) value;
			}
			else
				panel.selectedSourcePort = null;
			
			// The target table can be null; it is refreshed and repainted only when present.
			if (panel.targetTable != null)
			{
				panel.targetTable.refreshRows();
				panel.targetTable.repaint();
			}
			panel.updateButtons();
		}		
	}
}
