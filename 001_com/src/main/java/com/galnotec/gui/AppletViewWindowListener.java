/*
 * Closes the applet view when its window gets a close request, leaving all teardown to the view's
 * close method.
 */
package com.galnotec.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class AppletViewWindowListener extends WindowAdapter {

	final AppletView view;

	AppletViewWindowListener(AppletView view) {
		this.view = view;
	}

	@Override
	public void windowClosing( WindowEvent event ) {
		view.close();
	} // windowClosing()
}
