/*
 * When the attached control fires, sets the image chooser held by the preview panel to the
 * program's temporary files folder.
 */
package com.galnotec.gui.misc;

import com.galnotec.utils.WFConstants;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Updates the file browser to the temp folder.
 */
final class TempFolderActionListener implements ActionListener {
	final ImageFileChooser chooser;
	final ImagePreviewPanel holder;
	TempFolderActionListener(ImagePreviewPanel holder, ImageFileChooser chooser){
		this.holder = holder;
		this.chooser = chooser;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		holder.chooser.setCurrentDirectory(WFConstants.TMPFILES_FOLDER);
	}
}
