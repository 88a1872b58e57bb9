/*
 * On any mouse press, shows the given menu under WireConnector's static color button, whichever
 * component this listener is attached to.
 */
package com.galnotec.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/*package*/ final class PopupMenuShowListener extends MouseAdapter {

	final JPopupMenu menu;

	PopupMenuShowListener( JPopupMenu menu ) {
		this.menu = menu;
	}

	@Override
	public void mousePressed( MouseEvent e) {
		menu.show( WireConnector.colorButton, 0, WireConnector.colorButton.getBounds().height );
	}
}
