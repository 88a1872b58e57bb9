/*
 * Opens the text-image editor for the dialog that contains the button, using the chooser's default
 * text-image size. When the editor returns a saved file, the chooser selects and approves that
 * file.
 */
package com.galnotec.gui.misc;

import com.galnotec.gui.textimage.TextImage;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

/**
 * Runs the text-image editor.
 */
final class TextImageEditorActionListener implements ActionListener {
	final ImageFileChooser chooser;
	final JButton button;
	final ImagePreviewPanel holder;
	TextImageEditorActionListener(ImagePreviewPanel holder, ImageFileChooser chooser,JButton button){
		this.holder = holder;
		this.chooser = chooser;
		this.button = button;
	}
	
	@Override
	public void actionPerformed(ActionEvent evt) {
		// The owner is the nearest Dialog ancestor of the button, or null if the button is not
		// inside a dialog.
		Dialog owner = (Dialog)SwingUtilities.getAncestorOfClass(Dialog.class,button);
		TextImage ti = new TextImage(0);
		
		ti.setImageDimension(holder.chooser.defaultTextImageDimension);
		File textImageFile = ti.openEditor(owner);
		
		// brief pause before selecting the created file
		try {
			Thread.sleep(200);
		} catch (Exception exc) {}
		
		// A null file leaves the chooser untouched. Otherwise the chooser moves to the file's
		// folder before selecting it, and approveSelection accepts it as if the user had
		// confirmed.
		if(textImageFile != null){
			holder.chooser.setCurrentDirectory(textImageFile.getParentFile());
			holder.chooser.setSelectedFile(textImageFile);
			holder.chooser.approveSelection();
		}
	}
}
