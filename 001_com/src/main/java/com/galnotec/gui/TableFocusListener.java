/*
 * On a mouse press, focuses the dialog's upper table and starts a new thread running a
 * ClearTableSelectionTask given this listener.
 */
package com.galnotec.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class TableFocusListener extends MouseAdapter {

	final WireSelectionDialog panel;

	TableFocusListener( WireSelectionDialog panel ) {
		this.panel = panel;
	}

	@Override
	public void mousePressed( MouseEvent event ) {
		panel.upperTable.requestFocus();
		ClearTableSelectionTask task = new ClearTableSelectionTask( this );
		(new Thread( task )).start();
	}
}
