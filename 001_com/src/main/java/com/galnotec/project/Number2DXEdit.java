/*
 * Undoable edit of the X part of a 2D number wire parameter; setValue forwards the given double to
 * setX.
 */
package com.galnotec.project;

import com.galnotec.undo.UndoableDoubleEdit;

//package protected
final class Number2DXEdit extends UndoableDoubleEdit {

    final WireParameter$Number2DParameter parameter;

    Number2DXEdit (WireParameter$Number2DParameter parameter, double undo, double redo) {
        super(undo, redo);
        this.parameter = parameter;
    }

    public void setValue (double value) {
        parameter.setX(value);
    }

}
