/*
 * Runnable that builds an InfoDialog for the given frame, packs it to its preferred size and shows
 * it centered.
 */
package com.galnotec.utils;

import com.galnotec.gui.WF;

import java.awt.Frame;

final class CenteredWindowTask implements Runnable {
	final Frame sourceFrame;
	
	CenteredWindowTask(Frame sourceFrame) {
		this.sourceFrame = sourceFrame;
	}

	public void run() {
		InfoDialog dialog = new InfoDialog(WFUtils.instance, sourceFrame);
		dialog.pack();
		WF.showCenteredWindow(dialog);
	}
}
