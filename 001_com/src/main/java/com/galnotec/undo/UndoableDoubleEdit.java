/*
 * Base for an undoable change to one double value: it captures the before and after numbers, and
 * undo or redo writes the matching one back through the subclass's setValue, labelled via
 * Messages.
 */
package com.galnotec.undo;

import javax.swing.undo.AbstractUndoableEdit;

public abstract class UndoableDoubleEdit extends AbstractUndoableEdit {
    private double undoValue, redoValue;

    public UndoableDoubleEdit(double undoValue, double redoValue) {
        this.undoValue = undoValue;
        this.redoValue = redoValue;
    }

    @Override
    public String getPresentationName() {
        return Messages.getString(decryptString(""));
    }

    public abstract void setValue(double value);

    public void undo() {
        super.undo();
        setValue(undoValue);
    }

    public void redo() {
        // super.redo throws CannotRedoException when redo is not allowed, so setValue only runs on
        // a valid redo.
        super.redo();
        setValue(redoValue);
    }

	private static String decryptString(String s) {
		char[] data = s.toCharArray();
		int key;
		for (int i = 0, ii = data.length; i < ii; i++) {
		switch(i % 5) {
			case 0: key = 38; break;
			case 1: key = 104; break;
			case 2: key = 16; break;
			case 3: key = 96; break;
			default: key = 51; break;
		}
		data[i] ^= key;
		}
		return new String(data);
	}
}
