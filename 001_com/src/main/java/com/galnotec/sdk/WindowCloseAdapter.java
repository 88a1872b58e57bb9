/*
 * Turns a window close on SerialEntryDialog into a call to its cancel method, which sets cancelled
 * to true.
 */
package com.galnotec.sdk;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseAdapter extends WindowAdapter {
	
	final SerialEntryDialog owner;

	WindowCloseAdapter(SerialEntryDialog owner) {
		
		this.owner=owner;
		
	}

	@Override
	public void windowClosing(WindowEvent e) {
		
		owner.cancel();
		
	}
	
}
