/*
 * Redoes the last undone edit in the text dialog and shares editor.undoManager with UndoAction.
 * After each redo it refreshes both its own state and the undo action's, since a redo makes
 * something undoable again. Neither action listens to the manager, so their enabled state and
 * label change only through refreshState.
 */
package com.galnotec.gui.textimage;

import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFStrings;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.undo.CannotRedoException;

class RedoAction extends AbstractAction {
	
	final TextImageDialog editor;

	public RedoAction(TextImageDialog editor) {
		super(WFStrings.REDO_MENUITEM_STRING);
		this.editor = editor;
		// Binds Y with the platform command modifier from WFConstants; the action starts disabled
		// until refreshState finds something to redo.
		putValue(decode(""), KeyStroke.getKeyStroke( KeyEvent.VK_Y, WFConstants.getCmdKey()) ); //$NON-NLS-1$
		setEnabled(false);
	}

	public void actionPerformed(ActionEvent e) {
		try {

			editor.undoManager.redo();
		} catch (CannotRedoException ex) {

			// A failed redo is only printed, and the state of both actions is still refreshed
			// below.
			System.out.println(decode("") + ex); //$NON-NLS-1$	
			ex.printStackTrace();
		}

		refreshState();

		editor.undoAction.refreshState();
	}

	protected void refreshState() {
		if (editor.undoManager.canRedo()) {
			setEnabled(true);
			putValue(decode(""), editor.undoManager.getRedoPresentationName()); //$NON-NLS-1$
		} else {
			setEnabled(false);
			putValue(decode(""), WFStrings.REDO_MENUITEM_STRING); //$NON-NLS-1$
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
			case 0: c ^= 0x64;break;
			case 1: c ^= 0x2f;break;
			case 2: c ^= 0x17;break;
			case 3: c ^= 0x38;break;
			default: c ^= 0x78;break;
			}
			ca[i] = c;
		}
		return new String(ca);
	}
}
