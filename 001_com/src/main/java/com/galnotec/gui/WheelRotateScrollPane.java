/*
 * Scroll pane where turning the wheel with Ctrl held switches the main frame's view type instead
 * of scrolling, passing true for a positive rotation.
 */
package com.galnotec.gui;

import java.awt.event.MouseWheelEvent;

import javax.swing.JScrollPane;

final class WheelRotateScrollPane extends JScrollPane {
	final WobViewPane owner;

	WheelRotateScrollPane(WobViewPane owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void processMouseWheelEvent(MouseWheelEvent e) {
		if (!e.isControlDown()) {
			super.processMouseWheelEvent(e);
		} else {
			WF.mainFrame.rotateViewType(e.getWheelRotation() > 0);
		}
	}
}
