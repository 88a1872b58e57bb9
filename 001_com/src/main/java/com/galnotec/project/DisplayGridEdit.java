/*
 * Undoable edit that switches whether a wob shows its display grid, by calling setShowDisplayGrid
 * with the given flag.
 */
package com.galnotec.project;

import com.galnotec.undo.UndoableBooleanEdit;

final class DisplayGridEdit extends UndoableBooleanEdit {

    final WobModel wob;

    DisplayGridEdit (WobModel wob, boolean undo, boolean redo) {
        super(undo, redo);
        this.wob = wob;
    }

    public void setValue (boolean value) {
        wob.setShowDisplayGrid(value);
    }

}
