/*
 * Undoable edit of an operator area's fix point, an int that setValue passes straight to
 * setFixPoint.
 */
package com.galnotec.project;

import com.galnotec.undo.UndoableIntegerEdit;

final class FixPointEdit extends UndoableIntegerEdit {
    
    final OperatorAreaModel area;
    
    FixPointEdit (OperatorAreaModel area, int undo, int redo) {
        super(undo, redo);
        this.area = area;
    }

    public void setValue (int value) {
        area.setFixPoint(value);
    }

}
