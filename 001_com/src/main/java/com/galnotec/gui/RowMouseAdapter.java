/*
 * On mouse release over a row of the filter panel's wire table, selects the wire in that row
 * unless the release is a popup trigger.
 */
package com.galnotec.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class RowMouseAdapter extends MouseAdapter
{
	final PropertiesDialog2 target;
	final WireFilterPanel owner;
	
	RowMouseAdapter(WireFilterPanel panel, PropertiesDialog2 editor)
	{
		owner = panel;
		target = editor;
	}

	@Override
	public void mouseReleased(MouseEvent event)
	{
		int row = owner.wireTable.rowAtPoint(event.getPoint());
		
		// rowAtPoint returns -1 when the point lies outside every row, so releases below the last
		// row are ignored.
		if (row != -1)
		{
			if (!event.isPopupTrigger())
				owner.selectWire(row);
		}
	}
}
