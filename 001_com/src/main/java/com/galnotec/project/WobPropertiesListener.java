/*
 * Action listener that calls showProperties on the stored WobModel for every action event,
 * ignoring its command and source.
 */
package com.galnotec.project;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Shows the properties of the model.
 */
final class WobPropertiesListener implements ActionListener {
	final WobModel model;

	WobPropertiesListener(final WobModel model) {
		this.model = model;
	}

	public void actionPerformed(final ActionEvent e) {
		model.showProperties();
	}
}
