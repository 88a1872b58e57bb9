/*
 * Wire list table whose tooltip, over either of the two port columns, shows the port item's
 * display text.
 */
package com.galnotec.gui;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.TableModel;

final class WireTable extends JTable {
	final PropertiesDialog2 dataModel;
	final WireFilterPanel owner;

	WireTable(WireFilterPanel owner, TableModel modelTest, PropertiesDialog2 dataModel) {
		super(modelTest);
		this.owner = owner;
		this.dataModel = dataModel;
	}

	@Override
	public String getToolTipText(MouseEvent e) {
		Point p = e.getPoint();
		int realRowAtPoint = rowAtPoint(p);
		int colAtPoint = columnAtPoint(p);
		int realColAtPoint = convertColumnIndexToModel(colAtPoint);
		// Row and column are converted from view to model so tooltips still match after sorting or
		// column moves. A pointer below the last row gives -1 and no tooltip.
		int modelRow = realRowAtPoint == -1 ? -1 : convertRowIndexToModel(realRowAtPoint);
		if ((realColAtPoint == 0 || realColAtPoint == 2) && modelRow != -1) {
			PortListItem item = (PortListItem) owner.wireTableModel.getValueAt(modelRow, realColAtPoint);
			return item.getDisplayText();
		}
		return null;
	}
}
