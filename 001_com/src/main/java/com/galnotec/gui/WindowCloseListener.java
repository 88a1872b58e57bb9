package com.galnotec.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// Exits the application when the window is closing.
final class WindowCloseListener extends WindowAdapter {

	final MainFrameInitializer container;

	WindowCloseListener(MainFrameInitializer container) {
		this.container = container;
	}

	@Override
	public void windowClosing( WindowEvent event ) {
		container.frame.exitApplication();
	}
}
