/*
 * Stops a ProgressDialog's timer and hides the dialog, but only when the dialog is set to show
 * delayed.
 */
package com.galnotec.gui.misc;

final class StopAndHideTask implements Runnable {
	final ProgressDialog owner;
	
	StopAndHideTask(ProgressDialog owner){
		this.owner = owner;
	}
	
	public void run() {
		if (owner.showDelayed) {
			// stop timer
			owner.timer.stop();

			// hide the dialog
			owner.setVisible(false);
		}
	}
}
