package com.galnotec.gui.textimage;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * This class listens out for a Close event on the dialog, and disposes if this
 * occurs.
 */
final class WindowCloseListener extends WindowAdapter {

	final TextImageDialog editor;
	
	WindowCloseListener(TextImageDialog editor) {
		this.editor = editor;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.WindowAdapter#windowClosing(java.awt.event.WindowEvent)
	 */
	public void windowClosing(WindowEvent e) {
		editor.dispose();
	}

}
