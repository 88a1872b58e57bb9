/*
 * Routes mouse events on a wob table to the child models of the table's model. A popup-trigger
 * release makes the row's model the sole selection and shows its popup at the pointer. A click
 * starts connection mode when Alt is held and the dialog mode is 0, and otherwise passes the model
 * to the connection dialog.
 */
package com.galnotec.gui;

import com.galnotec.project.WobModel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class WobTableMouseListener extends MouseAdapter {

	final WobTable header;

	WobTableMouseListener(WobTable header) {
		this.header = header;
	}

	@Override
	public void mouseReleased( MouseEvent e ) {
		if( e.isPopupTrigger() ) {
			int row = header.rowAtPoint( e.getPoint() );
			if( row != -1 ) {
				WobModel m = header.model.getChild( row );
				this.header.getContentsPane().getWobModel().getSelectionManager().clearSelection();
				m.setSelected( true );
				m.showPopup( e.getX(), e.getY(), header );
			}
		}
	}

	@Override
	public void mouseClicked( MouseEvent e ) {
		int row = this.header.rowAtPoint( e.getPoint() );
		if( row != -1 ) {
			WobModel model = this.header.model.getChild( row );
			if( e.isAltDown() && ConnectionDialog.getMode() == 0 ) {
				ConnectionDialog.startConnectionMode(model, false );
			} else {
				ConnectionDialog.handleModelClick( model );
			}
            // A double click without Alt also calls doubleClick, and a scene operator then asks
            // its operator area to request view focus.
            if(!e.isAltDown() && e.getClickCount() >= 2 )
                model.doubleClick();
			if( model.isSceneOperator() ) {
				model.getOperatorAreaModel().requestViewFocus();
			}
		}
	}
}
