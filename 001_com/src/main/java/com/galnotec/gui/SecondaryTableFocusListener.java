/*
 * On a mouse press, gives keyboard focus to the dialog's lower table, then starts a separate
 * thread running a ClearListSelectionTask built with this listener.
 */
package com.galnotec.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class SecondaryTableFocusListener extends MouseAdapter {

	final WireSelectionDialog panel;

	SecondaryTableFocusListener( WireSelectionDialog panel ) {
		this.panel = panel;
	}

	@Override
	public void mousePressed( MouseEvent event ) {
		panel.lowerTable.requestFocus();
		ClearListSelectionTask task = new ClearListSelectionTask( this );
		(new Thread( task )).start();
	}
}
