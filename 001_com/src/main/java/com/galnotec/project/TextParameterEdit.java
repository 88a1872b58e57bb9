/*
 * Undoable edit of a text wire parameter: the undo and redo strings go to the base edit, and
 * setValue writes the given one back.
 */
package com.galnotec.project;

import com.galnotec.undo.UndoableStringEdit;

//package protected
final class TextParameterEdit extends UndoableStringEdit {

    final WireParameter$TextParameter parameter;

    TextParameterEdit (WireParameter$TextParameter parameter, String undo, String redo) {
        super(undo, redo);
        this.parameter = parameter;
    }

    public void setValue (String value) {
        parameter.setValue(value);
    }

}
