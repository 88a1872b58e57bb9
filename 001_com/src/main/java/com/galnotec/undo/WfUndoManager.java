/*
 * Wraps a Swing UndoManager with undo and redo actions and optional grouping of edits. Edits
 * arrive through addEdit; between startCompound and endCompound they collect in one
 * WfCompoundEdit, which becomes a single step when the outermost group ends. While an undo or redo
 * runs, performingUndo makes addEdit ignore incoming edits, so replaying values records no new
 * history.
 */
package com.galnotec.undo;

import com.galnotec.project.Preferences;
import com.galnotec.project.Project;

import javax.swing.Action;
import javax.swing.UIManager;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

public class WfUndoManager {
	/**
	 * The actions are built before undoManager is assigned; their constructors do not touch it,
	 * and updateState is only called later.
	 */
	WfUndoManager$RedoAction redoAction = new WfUndoManager$RedoAction(this);
	WfUndoManager$UndoAction undoAction = new WfUndoManager$UndoAction(this);
	private boolean performingUndo = false;
	UndoManager undoManager = new UndoManager();

	static String undoLabel = Messages.getString(decryptString(""));
	static String redoLabel = Messages.getString(decryptString(""));
	
	// This will be a compound edit in the UndoManager
	private WfCompoundEdit compound = null;

	// This is the nesting depth of the compound edits
	private int compoundDepth = 0;
	
	public WfUndoManager(Project project) {
		// The history limit is read from preferences, with 100 passed as the default.
		this._updateMaxUndo();
		UIManager.getDefaults().put(decryptString(""), undoLabel);
    	UIManager.getDefaults().put(decryptString("")
    			, redoLabel);

	}
	
	public void _updateMaxUndo() {
		undoManager.setLimit(Preferences.getIntProperty(decryptString(""), 100));		
	}
	
	public void _undo() throws CannotUndoException {
		// The flag is cleared in finally, so an exception from undo cannot leave addEdit ignoring
		// edits afterwards.
		performingUndo = true;
		try {
			undoManager.undo();
		} finally {
			performingUndo = false;
		}
	}
	
	public void _redo() throws CannotUndoException {
		performingUndo = true;
		try {
			undoManager.redo();
		} finally {
			performingUndo = false;
		}
	}
	
	public boolean addEdit(UndoableEdit edit) {
		// Edits produced while an undo or redo replays values are dropped, and false is returned.
		if (!performingUndo) {
            if (compound == null) {
                boolean value = undoManager.addEdit(edit);
                // Both actions are refreshed, because adding an edit to the manager can change
                // whether undo or redo is possible.
                redoAction.updateState();
        		undoAction.updateState();
        		return value;
            } else {
                // Inside a group the edit goes into the compound, and the actions are not
                // refreshed until the finished group is added.
                return compound.addEdit(edit);
            }
		} else {
			return false;
		}
	}
	
	public void _discardAllEdits() {
		undoManager.discardAllEdits();
		redoAction.updateState();
		undoAction.updateState();
	}
	
	public Action _getUndoAction() {
		return undoAction;
	}
	
	public Action _getRedoAction() {
		return redoAction;
	}
	
	// increase the depth of the compound edits. 
	public void startCompound(String label) {
        // Only the outermost call creates the compound, so only its label counts; for example,
        // start(A), start(B), end, end yields one edit named A.
        if (compoundDepth == 0) {
            compound = new WfCompoundEdit(label);
        }
        compoundDepth++ ;
	}

	// decrease the depth of the compound edits. When 0 is reached, the compound edit will be 
	// added to the edit stack.
	public void endCompound() {
        compoundDepth-- ;
        if (compoundDepth == 0) {
            compound.end();
            WfCompoundEdit c = compound;
            compound = null;
            // An empty group is discarded; compound was cleared first, so addEdit sends the group
            // to the UndoManager and not back into itself.
            if(c.containsEdits())
                addEdit(c);
        }
	}
	
	private static String decryptString(String s) {
		char[] data = s.toCharArray();
		int key;
		for (int i = 0, ii = data.length; i < ii; i++) {
		switch(i % 5) {
			case 0: key = 83; break;
			case 1: key = 61; break;
			case 2: key = 36; break;
			case 3: key = 49; break;
			default: key = 82; break;
		}
		data[i] ^= key;
		}
		return new String(data);
	}
}
