package com.galnotec.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

// Shows the popup menu when the mouse event is a popup trigger.
final class WobTreePopupListener extends MouseAdapter {

	final WobLibraryPanel panel;

	WobTreePopupListener(WobLibraryPanel panel) {
		this.panel = panel;
	} // WobTreePopupListener()

	@Override
	public void mousePressed( MouseEvent event ) {
		WF.removeHelpTexts();
		if ( event.isPopupTrigger() ) {
			panel.showPopupMenu( event );
		}
	}

	@Override
	public void mouseReleased( MouseEvent event ) {
		if ( event.isPopupTrigger() ) {
			panel.showPopupMenu( event );
		}
	}
}
