package com.galnotec.profiler;

/**
 * Runs when the profiler process has ended: shows the report and closes the
 * profiler dialog.
 */
final class ProcessCompletionTask implements Runnable {
	final ProfilerDialog dialog;

	ProcessCompletionTask(ProfilerDialog dialog) {
		this.dialog = dialog;
	}

	public void run() {
		dialog.showResults();
		dialog.closeDialog();
	}
}
