/*
 * Hides the LicenseFrame when an action fires, then starts a StartupLicenseThread and hands it
 * this listener.
 */
package com.galnotec;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogCloseListener implements ActionListener {
	final LicenseFrame dialog;

	DialogCloseListener(LicenseFrame dialog) {
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent e) {
		dialog.setVisible(false);
		new StartupLicenseThread(this).start();
	}
}
