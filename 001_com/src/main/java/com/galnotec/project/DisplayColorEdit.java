/*
 * Undoable edit of a wob's display color; the before and after colors go to the base edit, and
 * setValue applies one.
 */
package com.galnotec.project;

import com.galnotec.undo.UndoableColorEdit;

import java.awt.Color;

final class DisplayColorEdit extends UndoableColorEdit {

    final WobModel wob;

    DisplayColorEdit (WobModel wob, Color undo, Color redo) {
        super(undo, redo);
        this.wob = wob;
    }

    public void setValue (Color color) {
        wob.setDisplayColor(color);
    }

}
