/*
 * When run, clears the selection of the lower table on the panel reached through the owning
 * secondary table focus listener.
 */
package com.galnotec.gui;

final class ClearListSelectionTask implements Runnable
{
	final SecondaryTableFocusListener owner;
	
	ClearListSelectionTask(SecondaryTableFocusListener listener)
	{
		owner = listener;
	}

	public void run()
	{
		owner.panel.lowerTable.clearSelection();
	}
}
