/*
 * Reacts to the format combo. Unless the settings panel is refreshing, it maps index 0 to JPEG and
 * any other index to PNG. It then re-renders with the settings panel as dialog parent and
 * refreshes both panels.
 */
package com.galnotec.maps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FormatChangeListener implements ActionListener {
	final MapOptionsPanel panel;
	final SettingsPanel settings;
	
	FormatChangeListener(SettingsPanel settings, MapOptionsPanel panel) {
		this.settings = settings;
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if(!settings.refreshing) {
			if(settings.modeCombo.getSelectedIndex() == 0) {
				settings.getSettings().setFormat(ImageEditor.FORMAT_JPEG);
			} else {
				settings.getSettings().setFormat(ImageEditor.FORMAT_PNG);
			}
			settings.settings.processInBackground(settings);
			settings.refresh();
			panel.refresh();
		}
	}

}
