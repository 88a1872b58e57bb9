package com.galnotec.profiler;

import javax.swing.SwingUtilities;

/**
 * Shows the time since the profiling started (minutes:seconds) in the
 * profiler dialog's status label, once a second while the process runs.
 */
final class ElapsedTimeUpdater implements Runnable {
	final ProfilerDialog dialog;

	final long startMillis;

	ElapsedTimeUpdater(ProfilerDialog dialog, long startMillis) {
		this.dialog = dialog;
		this.startMillis = startMillis;
	}

	public void run() {
		while (dialog.process != null) {
			long seconds = (System.currentTimeMillis() - startMillis) / 1000;
			final String text = seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					dialog.statusLabel.setText(text);
				}
			});
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
