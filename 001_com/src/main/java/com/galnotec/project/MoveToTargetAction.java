/*
 * Swing action showing the given text and icon; every activation, regardless of the event, calls
 * moveToTarget on the owning ItemOrderDialog.
 */
package com.galnotec.project;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

final class MoveToTargetAction extends AbstractAction {
	final WobResourceManager manager;
	final ItemOrderDialog owner;

	MoveToTargetAction(final ItemOrderDialog owner, String text, Icon icon,
			final WobResourceManager manager) {
		super(text, icon);
		this.owner = owner;
		this.manager = manager;
	}

	public void actionPerformed(final ActionEvent e) {
		owner.moveToTarget();
	}
}
