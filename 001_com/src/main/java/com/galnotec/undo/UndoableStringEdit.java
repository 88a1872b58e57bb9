/*
 * Base for an undoable text change: it holds the old and new strings, and undo or redo writes the
 * matching one back through the subclass's setValue, labelled through Messages.
 */
package com.galnotec.undo;

import javax.swing.undo.AbstractUndoableEdit;

public abstract class UndoableStringEdit extends AbstractUndoableEdit {
    private String undoValue, redoValue;

    public UndoableStringEdit(String undoValue, String redoValue) {
        // Null strings are not rejected; whatever is stored here reaches setValue as it is.
        this.undoValue = undoValue;
        this.redoValue = redoValue;
    }

    @Override
    public String getPresentationName() {
        return Messages.getString(decryptString(""));
    }

    public abstract void setValue(String value);

    public void undo() {
        super.undo();
        setValue(undoValue);
    }

    public void redo() {
        // super.redo throws if redo is not allowed, which keeps setValue from running on an
        // invalid redo.
        super.redo();
        setValue(redoValue);
    }

	private static String decryptString(String s) {
		char[] data = s.toCharArray();
		int key;
		for (int i = 0, ii = data.length; i < ii; i++) {
		switch(i % 5) {
			case 0: key = 119; break;
			case 1: key = 109; break;
			case 2: key = 122; break;
			case 3: key = 109; break;
			default: key = 56; break;
		}
		data[i] ^= key;
		}
		return new String(data);
	}
}
