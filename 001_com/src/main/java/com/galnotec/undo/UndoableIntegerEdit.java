/*
 * Base for an undoable change to one int value: the before and after numbers are captured at
 * construction, and undo or redo writes the matching one back through setValue, with a label
 * looked up in Messages.
 */
package com.galnotec.undo;

import javax.swing.undo.AbstractUndoableEdit;

public abstract class UndoableIntegerEdit extends AbstractUndoableEdit {
    private int undoValue, redoValue;

    public UndoableIntegerEdit(int undoValue, int redoValue) {
        this.undoValue = undoValue;
        this.redoValue = redoValue;
    }

    @Override
    public String getPresentationName() {
        return Messages.getString(decryptString(""));
    }

    public abstract void setValue(int value);

    public void undo() {
        super.undo();
        setValue(undoValue);
    }

    public void redo() {
        // super.redo is called first so that a redo the edit does not allow throws before setValue
        // runs.
        super.redo();
        setValue(redoValue);
    }

	private static String decryptString(String s) {
		char[] data = s.toCharArray();
		int key;
		for (int i = 0, ii = data.length; i < ii; i++) {
		switch(i % 5) {
			case 0: key = 40; break;
			case 1: key = 38; break;
			case 2: key = 44; break;
			case 3: key = 21; break;
			default: key = 4; break;
		}
		data[i] ^= key;
		}
		return new String(data);
	}
}
