/*
 * Base for an undoable change to one boolean setting: it keeps the value from before and after the
 * change, and undo or redo pushes the matching one back through the subclass's setValue, with a
 * label taken from Messages.
 */
package com.galnotec.undo;

import javax.swing.undo.AbstractUndoableEdit;

public abstract class UndoableBooleanEdit extends AbstractUndoableEdit {
    private boolean undoValue, redoValue;

    public UndoableBooleanEdit(boolean undoValue, boolean redoValue) {
        this.undoValue = undoValue;
        this.redoValue = redoValue;
    }

    @Override
    public String getPresentationName() {
        return Messages.getString(decryptString(""));
    }

    public abstract void setValue(boolean value);

    public void undo() {
        // super.undo runs first, so an edit that cannot be undone throws CannotUndoException
        // before setValue changes anything.
        super.undo();
        setValue(undoValue);
    }

    public void redo() {
        super.redo();
        setValue(redoValue);
    }

	private static String decryptString(String s) {
		char[] data = s.toCharArray();
		int key;
		for (int i = 0, ii = data.length; i < ii; i++) {
		switch(i % 5) {
			case 0: key = 10; break;
			case 1: key = 113; break;
			case 2: key = 48; break;
			case 3: key = 97; break;
			default: key = 54; break;
		}
		data[i] ^= key;
		}
		return new String(data);
	}
}
