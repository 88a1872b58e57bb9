/*
 * Runnable that asks the view held by a TargetAreaPropertyListener to take keyboard focus.
 */
package com.galnotec.project;

final class TargetAreaFocusTask implements Runnable {
	final TargetAreaPropertyListener listener;

	TargetAreaFocusTask(TargetAreaPropertyListener listener) {
		this.listener = listener;
	}

	public void run() {
		listener.view.requestFocus();
	}
}
