package com.galnotec;

/**
 * Runs explore on the panel's current object.
 */
final class ExploreTask implements Runnable {
	final BreakpointPanel panel;

	ExploreTask(BreakpointPanel v) {
		panel = v;
	}

	public void run() {
		panel.currentWob.explore();
	}
}
