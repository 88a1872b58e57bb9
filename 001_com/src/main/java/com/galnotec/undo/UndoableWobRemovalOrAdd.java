/*
 * Records a child WobModel being removed from or added to a parent so that the step can be
 * reversed. Undo does the opposite of the recorded action and redo repeats it, and the stored
 * index is used each time the child is inserted again. The removal flag also picks which of two
 * message keys gives the label.
 */
package com.galnotec.undo;

import com.galnotec.project.WobModel;

import javax.swing.undo.AbstractUndoableEdit;

public class UndoableWobRemovalOrAdd extends AbstractUndoableEdit {
    private WobModel child;
    private WobModel parent;
    private boolean removal;
    private int index;
    public UndoableWobRemovalOrAdd(WobModel child, WobModel parent, boolean removal, int index) {
        this.child = child;
        this.parent = parent;
        this.removal = removal;
        this.index = index;
    }

    @Override
    public String getPresentationName() {
        return removal ? Messages.getString(decryptString(""))
                : Messages.getString(decryptString(""));
    }


    public void undo() {
        super.undo();
        // For a removal, undo puts the child back at the stored index; for an add, undo removes it
        // again.
        if (removal) {
            parent.addChild(child, index);
        } else {
            parent.removeChild(child);
        }
    }

    public void redo() {
        super.redo();
        // Redo repeats the recorded action; a re-add uses the same index, so the child returns to
        // the position that was recorded.
        if (removal) {
            parent.removeChild(child);
        } else {
            parent.addChild(child, index);
        }
    }

	private static String decryptString(String s) {
		char[] data = s.toCharArray();
		int key;
		for (int i = 0, ii = data.length; i < ii; i++) {
		switch(i % 5) {
			case 0: key = 46; break;
			case 1: key = 72; break;
			case 2: key = 39; break;
			case 3: key = 40; break;
			default: key = 28; break;
		}
		data[i] ^= key;
		}
		return new String(data);
	}
}
