/*
 * Undoable edit of a wob's display grid size; setValue forwards the given integer to
 * setDisplayGridSize unchanged.
 */
package com.galnotec.project;

import com.galnotec.undo.UndoableIntegerEdit;

final class DisplayGridSizeEdit extends UndoableIntegerEdit {
    
    final WobModel wob;
    
    DisplayGridSizeEdit (WobModel wob, int undo, int redo) {
        super(undo, redo);
        this.wob = wob;
    }

    public void setValue (int value) {
        wob.setDisplayGridSize(value);
    }

}
