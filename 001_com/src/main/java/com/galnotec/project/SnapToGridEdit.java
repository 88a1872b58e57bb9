/*
 * Undoable edit of an operator area's snap-to-grid flag; setValue forwards the given boolean to
 * setSnapToGrid.
 */
package com.galnotec.project;

import com.galnotec.undo.UndoableBooleanEdit;

final class SnapToGridEdit extends UndoableBooleanEdit {

    final OperatorAreaModel area;

    SnapToGridEdit (OperatorAreaModel area, boolean undo, boolean redo) {
        super(undo, redo);
        this.area = area;
    }

    public void setValue (boolean value) {
        area.setSnapToGrid(value);
    }

}
