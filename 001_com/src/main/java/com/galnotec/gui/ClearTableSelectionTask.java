/*
 * When run, clears the selection of the upper table on the panel reached through the owning table
 * focus listener.
 */
package com.galnotec.gui;

final class ClearTableSelectionTask implements Runnable
{
	final TableFocusListener owner;

	ClearTableSelectionTask(TableFocusListener listener)
	{
		owner = listener;
	}

	public void run()
	{
		owner.panel.upperTable.clearSelection();
	}
}
