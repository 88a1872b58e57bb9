/*
 * Reacts to the applet view window closing by hiding the console through the view instead of
 * closing the view itself.
 */
package com.galnotec.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// invoked when user closes applet view window

final class AppletViewCloseListener extends WindowAdapter {

	final AppletView view;

	AppletViewCloseListener(AppletView view) {
		this.view = view;
	}

	@Override
	public void windowClosing( WindowEvent event ) {
		view.showConsole( false );
	}
}
