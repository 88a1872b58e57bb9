package com.galnotec.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// invoked when user closes console window
final class ConsoleWindowListener extends WindowAdapter {

	@Override
	public void windowClosing( WindowEvent event ) {
		WF.showConsole( false );
	}
}
