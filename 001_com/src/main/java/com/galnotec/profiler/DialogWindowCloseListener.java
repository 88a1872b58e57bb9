/*
 * Disposes the report dialog it holds when the user closes that window.
 */
package com.galnotec.profiler;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the profile report disposes it.
 */
final class DialogWindowCloseListener extends WindowAdapter {
	final ProfileReportDialog dialog;

	DialogWindowCloseListener(ProfileReportDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		dialog.dispose();
	}
}
