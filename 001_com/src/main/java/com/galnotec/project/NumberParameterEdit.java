/*
 * Undoable edit of a numeric wire parameter: the undo and redo doubles go to the base edit, and
 * setValue writes the given one back.
 */
package com.galnotec.project;

import com.galnotec.undo.UndoableDoubleEdit;

//package protected
final class NumberParameterEdit extends UndoableDoubleEdit {

    final WireParameter$NumberParameter parameter;

    NumberParameterEdit (WireParameter$NumberParameter parameter, double undo, double redo) {
        super(undo, redo);
        this.parameter = parameter;
    }

    public void setValue (double value) {
        parameter.setValue(value);
    }

}
