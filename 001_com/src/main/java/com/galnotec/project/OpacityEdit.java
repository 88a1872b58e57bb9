/*
 * Undoable edit of an operator area's opacity; setValue passes the given double to setOpacity.
 */
package com.galnotec.project;

import com.galnotec.undo.UndoableDoubleEdit;

final class OpacityEdit extends UndoableDoubleEdit {

    final OperatorAreaModel area;
    
    OpacityEdit (OperatorAreaModel area, double undo, double redo) {
        super(undo, redo);
        this.area = area;
    }

    public void setValue (double value) {
        area.setOpacity(value);
    }

}
