/*
 * Undoes the last edit in the text dialog through the undo manager it shares with RedoAction.
 * After each undo it refreshes itself and the redo action, which then has something to redo. Its
 * enabled flag and label follow the manager only when refreshState runs.
 */
package com.galnotec.gui.textimage;

import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFStrings;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.undo.CannotUndoException;

class UndoAction extends AbstractAction {

	final TextImageDialog editor;

	public UndoAction(TextImageDialog editor) {
		super(WFStrings.UNDO_MENUITEM_STRING);
		this.editor = editor;
		// Binds Z with the platform command modifier; the action stays disabled until refreshState
		// sees an undoable edit.
		putValue(decode(""), KeyStroke.getKeyStroke( KeyEvent.VK_Z, WFConstants.getCmdKey()) ); //$NON-NLS-1$
		setEnabled(false);
	}

	public void actionPerformed(ActionEvent e) {
		try {

			editor.undoManager.undo();
		} catch (CannotUndoException ex) {

			System.out.println(decode("") + ex); //$NON-NLS-1$	
			ex.printStackTrace();
		}

		refreshState();
		editor.redoAction.refreshState();
	}

	protected void refreshState() {
		if (editor.undoManager.canUndo()) {
			setEnabled(true);
			// While an undo is possible, the label shows the manager's presentation name for it;
			// otherwise it falls back to the plain menu string.
			putValue(decode(""), editor.undoManager.getUndoPresentationName());
		} else {
			setEnabled(false);
			putValue(decode(""), WFStrings.UNDO_MENUITEM_STRING);
		}
	}
	// XOR-decodes an obfuscated string literal
	private static String decode(String enc) {
		char[] ca = enc.toCharArray();
		int cal = ca.length;
		for( int i = 0; i < cal; i++) {
			int k = i%5;
			char c = ca[i];
			switch (k) {
			case 0: c ^= 0x4c;break;
			case 1: c ^= 0x17;break;
			case 2: c ^= 0x09;break;
			case 3: c ^= 0x0d;break;
			default: c ^= 0x3f;break;
			}
			ca[i] = c;
		}
		return new String(ca);
	}
}
