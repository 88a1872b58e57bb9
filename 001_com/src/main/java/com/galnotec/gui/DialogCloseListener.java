/*
 * Hides the properties dialog when its window gets a close request, leaving the hiding itself to
 * the dialog's hideDialog method.
 */
package com.galnotec.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class DialogCloseListener extends WindowAdapter {

	final PropertiesDialog2 dialog;

	DialogCloseListener( PropertiesDialog2 dialog ) {
		this.dialog = dialog;
	}

	@Override
	public void windowClosing( WindowEvent event ) {
		dialog.hideDialog();
	}
}
