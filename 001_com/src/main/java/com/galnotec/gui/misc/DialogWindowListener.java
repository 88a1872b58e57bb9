/*
 * Treats a window-close request as Cancel by passing it to the dialog's cancel handler.
 */
package com.galnotec.gui.misc;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class DialogWindowListener extends WindowAdapter {
	final GalnoTecDialog dialog;
	DialogWindowListener(GalnoTecDialog dialog){
		this.dialog = dialog;
	}
	
	@Override
	public void windowClosing(WindowEvent e) {
		dialog.cancelSelected();
	}
}
