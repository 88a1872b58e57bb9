/*
 * Undoable edit of a color wire parameter: the before and after colors go to the base edit, and
 * setValue writes the given color back.
 */
package com.galnotec.project;

import com.galnotec.undo.UndoableColorEdit;

import java.awt.Color;

//package protected
final class ParameterColorEdit extends UndoableColorEdit {

    final WireParameter$ColorParameter parameter;

    ParameterColorEdit (WireParameter$ColorParameter parameter, Color undo, Color redo) {
        super(undo, redo);
        this.parameter = parameter;
    }

    public void setValue (Color color) {
        parameter.setValue(color);
    }

}
