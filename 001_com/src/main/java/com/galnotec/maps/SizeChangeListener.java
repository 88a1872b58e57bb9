/*
 * Reacts to the resolution combo. Unless the settings panel is refreshing, it stores the selected
 * Dimension as the target size, re-renders and refreshes both panels.
 */
package com.galnotec.maps;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SizeChangeListener implements ActionListener {
	final MapOptionsPanel panel;
	final SettingsPanel settings;
	
	SizeChangeListener(SettingsPanel settings, MapOptionsPanel panel) {
		this.settings = settings;
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if(!settings.refreshing) {
			// A non-null target size skips the automatic size choice in applyEdits, though it is
			// still snapped to a candidate.
			settings.settings.setTargetSize((Dimension)settings.resolutionCombo.getSelectedItem());
			settings.settings.processInBackground(settings);
			settings.refresh();
			panel.refresh();
		}
	}

}
