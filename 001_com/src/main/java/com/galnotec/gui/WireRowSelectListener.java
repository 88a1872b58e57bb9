/*
 * Looks up the wire for the pressed row of the port table. The dialog then selects that wire's
 * first port in the source table and its second port in the target table. A press outside any row,
 * where rowAtPoint gives -1, is ignored.
 */
package com.galnotec.gui;

import com.galnotec.project.WireModel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

// Selects the rows of both ports of the clicked wire row.
final class WireRowSelectListener extends MouseAdapter {

	final ConnectionDialog panel;

	WireRowSelectListener(  ConnectionDialog panel ) {
		this.panel = panel;
	}

	@Override
	public void mousePressed( MouseEvent event ) {
		int row = panel.portTable.rowAtPoint( event.getPoint() );
		if( row != -1 ) {
			WireModel wire = panel.portTableModel.getWire( row );
			panel.selectRowForPort( panel.sourceTable, wire.getPort1() );
			panel.selectRowForPort( panel. targetTable, wire.getPort2());
		}
	}
}
