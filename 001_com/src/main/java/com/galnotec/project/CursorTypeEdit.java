/*
 * Undoable edit of an operator area's cursor type, kept as an int; setValue passes the given value
 * to setCursorType.
 */
package com.galnotec.project;

import com.galnotec.undo.UndoableIntegerEdit;

final class CursorTypeEdit extends UndoableIntegerEdit {
    
    final OperatorAreaModel area;
    
    CursorTypeEdit (OperatorAreaModel area, int undo, int redo) {
        super(undo, redo);
        this.area = area;
    }

    public void setValue (int value) {
        area.setCursorType(value);
    }

}
