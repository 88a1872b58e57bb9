/*
 * Each list selection change, intermediate adjusting events included, triggers updateButtons on
 * the owning ItemOrderDialog; the event's content plays no part.
 */
package com.galnotec.project;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Update the manipulation buttons if the selected item changes.
 */
final class ResourceSelectionListener implements ListSelectionListener {
	final WobResourceManager manager;
	final ItemOrderDialog owner;

	ResourceSelectionListener(final ItemOrderDialog owner,
			final WobResourceManager manager) {
		this.owner = owner;
		this.manager = manager;
	}

	public void valueChanged(final ListSelectionEvent e) {
		owner.updateButtons();
	}
}
