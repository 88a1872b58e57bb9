package com.galnotec.gui.textimage;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Shows the editor's popup menu when a popup-trigger mouse event occurs on
 * the editor.
 */
final class PopupMouseListener extends MouseAdapter {

	final TextImageDialog editor;
	
	PopupMouseListener(TextImageDialog editor) {
		this.editor = editor;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	public void mousePressed(MouseEvent e) {
		if (e.isPopupTrigger()) {
			editor.popupMenu.show(editor.editor, e.getX(), e.getY());
			e.consume();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger()) {
			editor.popupMenu.show(editor.editor, e.getX(), e.getY());
			e.consume();
		}
	}

}
