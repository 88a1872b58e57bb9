package com.galnotec.gui;

import com.galnotec.WobHandler;
import com.galnotec.project.WobModel;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Value of the name column of the wob list: the wob's name and small icon.
 */
final class WobNameCell {
	final WobTable owner;
	final WobModel model;

	WobNameCell(final WobTable owner, final WobModel model) {
		this.owner = owner;
		this.model = model;
	}

	public String getText() {
		return model.getName();
	}

	public Icon getIcon() {
		return new ImageIcon(WobHandler.getIcon(model.getId(), model.getCustomIconFileName(), true, true));
	}
}
