/*
 * Base for an undoable color change: it keeps the before and after colors, and undo or redo
 * applies one of them through setValue, which the subclass implements; its label comes from
 * Messages.
 */
package com.galnotec.undo;

import java.awt.Color;

import javax.swing.undo.AbstractUndoableEdit;

public abstract class UndoableColorEdit extends AbstractUndoableEdit {
    private Color undoValue, redoValue;

    public UndoableColorEdit(Color undoValue, Color redoValue) {
        // Neither color is checked, so a null is stored and later passed to setValue as it is.
        this.undoValue = undoValue;
        this.redoValue = redoValue;
    }

    @Override
    public String getPresentationName() {
        return Messages.getString(decryptString(""));
    }

    public abstract void setValue(Color value);

    public void undo() {
        // The state check in super.undo comes first, so a rejected undo leaves the color
        // untouched.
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
			case 0: key = 34; break;
			case 1: key = 94; break;
			case 2: key = 48; break;
			case 3: key = 94; break;
			default: key = 93; break;
		}
		data[i] ^= key;
		}
		return new String(data);
	}
}
