/*
 * Calls updateButtons on the owning ItemOrderDialog for every selection event, including those
 * where getValueIsAdjusting is true, since the event itself is never inspected.
 */
package com.galnotec.project;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Updates the owner's buttons when the list selection changes.
 */
final class ResourceListSelectionListener implements ListSelectionListener {
	final WobResourceManager manager;
	final ItemOrderDialog owner;

	ResourceListSelectionListener(final ItemOrderDialog owner,
			final WobResourceManager manager) {
		this.owner = owner;
		this.manager = manager;
	}

	public void valueChanged(final ListSelectionEvent e) {
		owner.updateButtons();
	}
}
