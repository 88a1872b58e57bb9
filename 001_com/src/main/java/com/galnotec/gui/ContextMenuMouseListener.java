package com.galnotec.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

// Shows the popup menu when the mouse event is a popup trigger.
final class ContextMenuMouseListener extends MouseAdapter {

	final WobLibraryPanel panel;

	ContextMenuMouseListener(WobLibraryPanel panel) {
		this.panel = panel;
	} // ContextMenuMouseListener()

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
