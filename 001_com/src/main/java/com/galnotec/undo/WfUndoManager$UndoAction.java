/*
 * Swing action behind undo: it asks the owning WfUndoManager to undo and then refreshes itself and
 * the redo action, because an undo changes both. It begins disabled, and updateState enables it
 * and shows the next edit's undo name only while the UndoManager can undo.
 */
package com.galnotec.undo;

import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.undo.CannotUndoException;

class WfUndoManager$UndoAction extends AbstractAction {

	final WfUndoManager owner;

	public WfUndoManager$UndoAction(WfUndoManager _owner) {
		// undoLabel serves as the starting name and again as the fallback when the history is
		// empty.
		super(WfUndoManager.undoLabel);
		owner = _owner;
		
		// Set the icon
		putValue(
				decryptString(""),
				WFUtils.getImageIcon(decryptString("")));
		
		
		KeyStroke undoKeyStroke = WFConstants.getUndoKeyStroke();
		
		// Bind the key and name of the action
		putValue(decryptString(""), WfUndoManager.undoLabel);
		putValue(decryptString(""), undoKeyStroke);
		this.setEnabled(false);
	}
	
	public void actionPerformed(ActionEvent e) {
		try {
			owner._undo();
		} catch (CannotUndoException ex) {
			System.out.println(decryptString("") + ex);
			ex.printStackTrace();
		}
	    updateState();
	    // The redo action is refreshed too, since the edit that was just undone can now be redone.
	    owner.redoAction.updateState();
	}
	
	protected void updateState() {
	    if (owner.undoManager.canUndo()) {
	    	setEnabled(true);
	    	// Two properties take the manager's undo presentation name, so the displayed text
	    	// names the edit that would be undone.
	    	putValue(decryptString("")
	    	, owner.undoManager
	    			.getUndoPresentationName());
	    	putValue(decryptString("")
	    	, owner.undoManager
	    	.getUndoPresentationName());
	    } else {
	    	setEnabled(false);
	    	// With nothing to undo, both properties fall back to the plain undo label.
	    	putValue(decryptString("")
	    	, WfUndoManager.undoLabel);
	    	putValue(decryptString("")
	    	, WfUndoManager.undoLabel);
	    }
	}
	private static String decryptString(String s) {
		char[] data = s.toCharArray();
		int key;
		for (int i = 0, ii = data.length; i < ii; i++) {
		switch(i % 5) {
			case 0: key = 84; break;
			case 1: key = 125; break;
			case 2: key = 109; break;
			case 3: key = 79; break;
			default: key = 63; break;
		}
		data[i] ^= key;
		}
		return new String(data);
	}
}
