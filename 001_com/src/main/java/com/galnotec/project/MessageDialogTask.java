package com.galnotec.project;

import com.galnotec.gui.WF;

import javax.swing.JOptionPane;

/**
 * Shows the given messages in an error dialog on the main frame.
 */
final class MessageDialogTask implements Runnable {
	final String[] messages;
	final WobModel owner;

	MessageDialogTask(final WobModel owner, final String[] messages) {
		this.owner = owner;
		this.messages = messages;
	}

	public void run() {
		JOptionPane.showMessageDialog(WF.mainFrame, messages, "",
				JOptionPane.ERROR_MESSAGE);
	}
}
