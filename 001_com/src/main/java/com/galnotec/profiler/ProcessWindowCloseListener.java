package com.galnotec.profiler;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the profiler dialog stops the profiler process.
 */
final class ProcessWindowCloseListener extends WindowAdapter {
	final ProfilerDialog dialog;

	ProcessWindowCloseListener(ProfilerDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		dialog.cancelSelected();
	}
}
