/*
 * Copies a checkbox menu item's checked state into the wire model's breakpoint flag each time the
 * item fires an action.
 */
package com.galnotec.project;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;

final class WireSecondToggleListener implements ActionListener {
	final JCheckBoxMenuItem jmi;
	final WireModel model;

	WireSecondToggleListener(WireModel model, JCheckBoxMenuItem jmi){
		this.model = model;
		this.jmi = jmi;
	}

	public void actionPerformed(ActionEvent e){
		// The state is read from the item when the event fires, so the breakpoint flag follows the
		// checkbox.
		this.model.setBreakPoint(jmi.isSelected());
	}
}
