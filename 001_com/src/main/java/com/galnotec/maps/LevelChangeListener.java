/*
 * Turns the detail combo's index into a quality level, re-renders with the settings panel as
 * dialog parent and refreshes both panels.
 */
package com.galnotec.maps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class LevelChangeListener implements ActionListener {
	final MapOptionsPanel panel;
	final SettingsPanel settings;
	
	LevelChangeListener(SettingsPanel settings, MapOptionsPanel panel) {
		this.settings = settings;
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Index 0 gives level 10 and index 3 gives 7, which becomes JPEG quality 0.7.
		int level = 10-settings.detailCombo.getSelectedIndex();
		settings.settings.setQuality(level*1);
		settings.settings.processInBackground(settings);
		settings.refresh();
		panel.refresh();
	}

}
