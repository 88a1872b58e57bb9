package com.galnotec.profiler;

import com.galnotec.gui.WF;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Handles the buttons of the profile report, in the order the dialog adds
 * them to its button panel: save, print, close, help.
 */
final class ProfilerActionListener implements ActionListener {
	final ProfileReportDialog dialog;

	ProfilerActionListener(ProfileReportDialog dialog) {
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent e) {
		Component button = (Component) e.getSource();
		Container panel = button.getParent();
		int index = 0;
		while (panel.getComponent(index) != button)
			index++;
		switch (index) {
		case 0:
			dialog.saveToFile();
			break;
		case 1:
			dialog.printTable();
			break;
		case 2:
			dialog.dispose();
			break;
		default:
			// the report's help topic id is not known here
			WF.showModalMainHelp(dialog, null);
		}
	}
}
