/*
 * Undoable edit of a wob's name; setValue passes the given string to setName.
 */
package com.galnotec.project;

import com.galnotec.undo.UndoableStringEdit;

final class NameEdit extends UndoableStringEdit {
    
    final WobModel wob;
    
    NameEdit (WobModel wob, String undo, String redo) {
        super(undo, redo);
        this.wob = wob;
    }

    public void setValue (String value) {
        wob.setName(value);
    }

}
