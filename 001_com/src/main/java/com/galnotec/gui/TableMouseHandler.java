package com.galnotec.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A click on a found wob opens it, also when its row is selected already.
 */
final class TableMouseHandler extends MouseAdapter
{
	final PropertiesDialog2 target;
	final FindPanel owner;

	TableMouseHandler(FindPanel panel, PropertiesDialog2 editor)
	{
		owner = panel;
		target = editor;
	}

	@Override
	public void mouseReleased(MouseEvent event)
	{
		int row = owner.resultTable.rowAtPoint(event.getPoint());

		if (row != -1)
		{
			if (!event.isPopupTrigger())
				owner.openRow(row);
		}
	}
}
