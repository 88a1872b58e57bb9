package com.galnotec.utils;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JTextField;

/**
 * Handles the buttons of the folder sync frame: the button in each folder's
 * row chooses that folder, the last row's button syncs the folders.
 */
final class FolderButtonListener implements ActionListener {
	final FolderSyncFrame frame;

	FolderButtonListener(FolderSyncFrame frame) {
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e) {
		GridBagLayout layout = (GridBagLayout) frame.getContentPane().getLayout();
		int row = layout.getConstraints((Component) e.getSource()).gridy;
		JTextField field = null;
		switch (row) {
			case 0:
				field = frame.compareRoot;
				break;
			case 1:
				field = frame.sourceRoot;
				break;
			case 2:
				field = frame.targetRoot;
				break;
			default:
				frame.syncFolders();
				return;
		}
		File folder = frame.chooseFolder();
		if (folder != null) {
			field.setText(folder.getAbsolutePath());
		}
	}
}
