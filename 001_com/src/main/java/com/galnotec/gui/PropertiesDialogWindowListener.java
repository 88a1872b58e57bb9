/*
 * Treats a close request on the properties dialog window as a cancel, handing it to the dialog's
 * cancelAndClose method.
 */
package com.galnotec.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class PropertiesDialogWindowListener extends WindowAdapter {

	final PropertiesDialog dialog;

	PropertiesDialogWindowListener( PropertiesDialog dialog ) {
		this.dialog = dialog;
	} // PropertiesDialogWindowListener()

	@Override
	public void windowClosing( WindowEvent e ) {
		dialog.cancelAndClose();
	}
}
