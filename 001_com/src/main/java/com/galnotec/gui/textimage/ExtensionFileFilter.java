package com.galnotec.gui.textimage;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file filter to show only files with a given extension in a file chooser
 * dialog.
 */
public class ExtensionFileFilter extends FileFilter {
	String extension;
	String description;

	final TextImageDialog editor;
	
	public ExtensionFileFilter(TextImageDialog editor_, String extension_, String description_) {
		editor = editor_;
		description = description_;
		extension = extension_;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
	 */
	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}

		if (f.getName().toLowerCase().endsWith(extension)) {
			return true;
		}

		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.filechooser.FileFilter#getDescription()
	 */
	public String getDescription() {
		return description;
	}
}
