/*
 * Shows the owning panel's popup menu whenever the mouse is pressed on the button, placing its
 * top-left corner at the button's bottom-left edge.
 */
package com.galnotec.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

final class ButtonPopupListener extends MouseAdapter {
	final JButton button;
	final HeaderedPanel owner;

	ButtonPopupListener(HeaderedPanel owner, JButton button) {
		super();
		this.owner = owner;
		this.button = button;
	}

	@Override
	public void mousePressed(final MouseEvent e) {
		owner.popupMenu.show(button, 0, button.getBounds().height);
	}
}
