/*
 * Undoable edit of a boolean wire parameter: the constructor gives the undo and redo booleans to
 * the base edit, and setValue writes the given one back.
 */
package com.galnotec.project;

import com.galnotec.undo.UndoableBooleanEdit;

//package protected
final class BoolParameterEdit extends UndoableBooleanEdit {

    final WireParameter$BoolParameter parameter;

    BoolParameterEdit (WireParameter$BoolParameter parameter, boolean undo, boolean redo) {
        super(undo, redo);
        this.parameter = parameter;
    }

    public void setValue (boolean value) {
        parameter.setValue(value);
    }

}
