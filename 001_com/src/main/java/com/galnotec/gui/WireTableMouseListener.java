/*
 * Handles mouse releases on the dialog's upper wire table and acts only when a row lies under the
 * pointer. A popup trigger shows that wire's menu. Otherwise column 4 toggles the wire's enabled
 * flag, column 5 its breakpoint, column 6 makes the wob of its first port the sole selection, and
 * any other column deselects all.
 */
package com.galnotec.gui;

import com.galnotec.project.WireModel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class WireTableMouseListener extends MouseAdapter {

	final WireSelectionDialog panel;

	WireTableMouseListener(WireSelectionDialog panel) {
		this.panel = panel;
	}

	@Override
	public void mouseReleased( MouseEvent e ) {
		int row = panel.upperTable.rowAtPoint( e.getPoint() );
		int column = panel.upperTable.columnAtPoint( e.getPoint() );
		if(row != -1 ) {
			WireModel wire = panel.upperModel.getWire( row );
			if( e.isPopupTrigger() ) {
				wire.showPopupMenu( e, panel.upperTable );
			}
			else if( column == 4 ) {
				wire.setEnabled( !wire.isEnabled() );
			}
			else if( column == 5 ) {
				wire.setBreakPoint( !wire.isBreakPoint() );
			}
			else if( column == 6 ) {
				panel.getModel().getProject().getSelectionManager().clearSelection();
				wire.getPort1().getWobModel().setSelected( true );
			}
			else {
				panel.deselectAll();
			}
		}
	}
}
