/*
 * Undoable move of a wob: the Object values are cast to Point and passed to setPosition along with
 * the flag fixed at construction.
 */
package com.galnotec.project;

import com.galnotec.undo.UndoableObjectEdit;

import java.awt.Point;

final class PositionEdit extends UndoableObjectEdit {
    
    final WobModel wob;
    final boolean flag;
    
    PositionEdit (WobModel wob, Object undo, Object redo, String eventID, boolean flag) {
        super(undo, redo, eventID);
        this.wob = wob;
        this.flag = flag;
    }

    public void setValue (Object value) {
        wob.setPosition((Point)value, flag);
    }

}
