package com.galnotec.profiler;

import javax.swing.SwingUtilities;

/**
 * Waits for the profiler process to end, then runs the task on the event
 * thread, unless the profiling was cancelled meanwhile.
 */
final class WaitForProcessThenRun implements Runnable {
	final ProfilerDialog dialog;

	final Runnable task;

	WaitForProcessThenRun(ProfilerDialog dialog, Runnable task) {
		this.dialog = dialog;
		this.task = task;
	}

	public void run() {
		Process process = dialog.process;
		if (process == null)
			return;
		try {
			process.waitFor();
		} catch (InterruptedException e) {
			return;
		}
		if (dialog.process == process)
			SwingUtilities.invokeLater(task);
	}
}
