/*
 * Handles mouse releases on the dialog's lower wire table and acts only when a row lies under the
 * pointer. A popup trigger opens that wire's menu. Otherwise column 4 toggles the wire's enabled
 * flag, column 5 its breakpoint, column 6 selects the wob of its second port, and any other column
 * deselects all.
 */
package com.galnotec.gui;

import com.galnotec.project.WireModel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class SecondaryWireTableMouseListener extends MouseAdapter {

	final WireSelectionDialog panel;

	SecondaryWireTableMouseListener(WireSelectionDialog panel) {
		this.panel = panel;
	}

	@Override
	public void mouseReleased( MouseEvent event ) {
		int row = panel.lowerTable.rowAtPoint(event.getPoint());
		int column = panel.lowerTable.columnAtPoint(event.getPoint());
		if( row != -1 ) {
			WireModel wire = panel.lowerModel.getWire( row );
			if( event.isPopupTrigger() ) {
				wire.showPopupMenu( event, panel.lowerTable );
			}
			else if(column == 4) {
				wire.setEnabled(!wire.isEnabled());
			}
			else if(column == 5) {
				wire.setBreakPoint(!wire.isBreakPoint());
			}
			else if(column == 6) {
				// Clearing first leaves the port's wob as the only selection.
				panel.getModel().getProject().getSelectionManager().clearSelection();
				wire.getPort2().getWobModel().setSelected(true);
			}
			else {
				panel.deselectAll();
			}
		}
	}
}
