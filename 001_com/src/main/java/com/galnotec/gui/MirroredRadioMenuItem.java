/*
 * Keeps a second radio menu item in step with this one, so the pair acts as a single choice
 * wherever each is placed.
 */
package com.galnotec.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Icon;
import javax.swing.JRadioButtonMenuItem;

/**
 * 
 * Radio menu item whose selection and enabled state are mirrored by a second
 * radio menu item.
 * 
 */
public class MirroredRadioMenuItem extends JRadioButtonMenuItem implements ItemListener {
	/**
	 * This item is replaced in the constructor by one that shares the title and icon.
	 */
	private JRadioButtonMenuItem mirror = new JRadioButtonMenuItem(""); //$NON-NLS-1$

	public MirroredRadioMenuItem(String title, String actionCommand) {
		this(title, actionCommand, null);
	}

	public MirroredRadioMenuItem(String title, String actionCommand, Icon icon) {
		super(title, icon);
		mirror = new JRadioButtonMenuItem("", icon); //$NON-NLS-1$
		mirror.setText(title);
		mirror.addItemListener(this);
		addItemListener(this);
		setActionCommand(actionCommand);
		mirror.setSelected(isSelected());
	}

	/**
	 * The enabled state is copied here, and the selection is copied in itemStateChanged.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		mirror.setEnabled(enabled);
	}

	public JRadioButtonMenuItem getMirror() {
		return mirror;
	}

	/**
	 * Whichever item changed, the other is set to match. The listener is taken off the target
	 * while it is set, so the change does not echo back.
	 */
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == mirror) {
			removeItemListener(this);
			setSelected(mirror.isSelected());
			addItemListener(this);
		} else {
			mirror.removeItemListener(this);
			mirror.setSelected(isSelected());
			mirror.addItemListener(this);
		}
	}
}
