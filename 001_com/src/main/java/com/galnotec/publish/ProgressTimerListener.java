/*
 * Timer callback that copies the task's progress and status text into the dialog, then stops the
 * timer and closes the dialog once the task reports done.
 */
package com.galnotec.publish;

import java.awt.event.ActionListener;

final class ProgressTimerListener implements ActionListener {
	final ProgressDialog dialog;
	ProgressTimerListener(ProgressDialog dialog) {this.dialog = dialog;}
	public void actionPerformed(java.awt.event.ActionEvent e) {
		dialog.progressBar.setValue(dialog.task.getProgress());
		dialog.statusLabel.setText(dialog.task.getStatusText());
		if (dialog.task.isDone()) {
			dialog.timer.stop();
			dialog.dispose();
		}
	}
}
