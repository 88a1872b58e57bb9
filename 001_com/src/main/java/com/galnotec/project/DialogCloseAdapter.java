package com.galnotec.project;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Marks the dialog as closed and disposes it when its window is closing.
 */
final class DialogCloseAdapter extends WindowAdapter {
	final PreferencesDialog owner;

	/**
	 * Creates adapter for this dialog.
	 */
	DialogCloseAdapter(final PreferencesDialog owner) {
		super();
		this.owner = owner;
	}

	/**
	 * Invoked when a window is in the process of being closed.
	 */
	@Override
	public void windowClosing(final WindowEvent we) {
		owner.closed = true;
		owner.dispose();
	}
}
