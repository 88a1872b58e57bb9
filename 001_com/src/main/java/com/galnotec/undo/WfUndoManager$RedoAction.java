/*
 * Swing action behind redo: it asks the owning WfUndoManager to redo, then refreshes both its own
 * state and the undo action's, because one redo changes what each can do. It starts out disabled,
 * and updateState turns it on and shows the next edit's redo name only while the UndoManager can
 * redo.
 */
package com.galnotec.undo;

import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.undo.CannotRedoException;

class WfUndoManager$RedoAction extends AbstractAction {

	final WfUndoManager owner;

	public WfUndoManager$RedoAction(WfUndoManager _owner) {
		// The shared redoLabel is used as the initial name, and it is restored whenever nothing is
		// left to redo.
		super(WfUndoManager.redoLabel);
		owner = _owner;
		
		// Set the icon
		putValue(
				decryptString(""),
				WFUtils.getImageIcon(decryptString("")));
		
		
		KeyStroke redoKeyStroke = WFConstants.getRedoKeyStroke();
		
		// Bind the key and name of the action
		putValue(decryptString(""), redoKeyStroke);
		putValue(decryptString(""), WfUndoManager.redoLabel);
	    this.setEnabled(false);
	}
	
	public void actionPerformed(ActionEvent e) {
		try {
			owner._redo();
		} catch (CannotRedoException ex) {
			System.out.println(decryptString("") + ex);
			ex.printStackTrace();
		}
	    updateState();
	    // The undo action is refreshed as well, since the edit that was just redone can now be
	    // undone.
	    owner.undoAction.updateState();
	}
	
	protected void updateState() {
	    if(owner.undoManager.canRedo()) {
	    	setEnabled(true);
	    	// Two properties get the manager's redo presentation name, so the displayed text names
	    	// the edit that would be redone.
	    	putValue(decryptString("")
	    	, owner.undoManager.getRedoPresentationName());
	    	putValue(decryptString("")
	    	, owner.undoManager.getRedoPresentationName());
	    } else {
	    	setEnabled(false);
	    	// With nothing left to redo, both properties go back to the plain redo label.
	    	putValue(decryptString("")
	    	, WfUndoManager.redoLabel);
	        putValue(decryptString("")
	        , WfUndoManager.redoLabel);
	    }
	}
	private static String decryptString(String s) {
		char[] data = s.toCharArray();
		int key;
		for (int i = 0, ii = data.length; i < ii; i++) {
		switch(i % 5) {
			case 0: key = 82; break;
			case 1: key = 117; break;
			case 2: key = 27; break;
			case 3: key = 46; break;
			default: key = 100; break;
		}
		data[i] ^= key;
		}
		return new String(data);
	}
}
