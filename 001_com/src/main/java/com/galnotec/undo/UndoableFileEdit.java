/*
 * Base for an undoable change of a File reference: it keeps the file from before and after the
 * change, and undo or redo applies one through setValue, which the subclass implements; its label
 * comes from Messages.
 */
package com.galnotec.undo;

import java.io.File;

import javax.swing.undo.AbstractUndoableEdit;

public abstract class UndoableFileEdit extends AbstractUndoableEdit {
    private File undoValue, redoValue;

    public UndoableFileEdit(File undoValue, File redoValue) {
        // Either File may be null; it is stored unchecked and handed to setValue unchanged.
        this.undoValue = undoValue;
        this.redoValue = redoValue;
    }

    @Override
    public String getPresentationName() {
        return Messages.getString(decryptString(""));
    }

    public abstract void setValue(File value);

    public void undo() {
        // The check in super.undo runs before the value is restored, so an invalid undo fails
        // without side effects.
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
			case 0: key = 3; break;
			case 1: key = 92; break;
			case 2: key = 127; break;
			case 3: key = 78; break;
			default: key = 25; break;
		}
		data[i] ^= key;
		}
		return new String(data);
	}
}
