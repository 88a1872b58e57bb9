/*
 * Undoable resize of a wob's display: the Object values are cast to Dimension and passed to
 * setDisplayDimension along with the flag fixed at construction.
 */
package com.galnotec.project;

import com.galnotec.undo.UndoableObjectEdit;

import java.awt.Dimension;

final class SizeEdit extends UndoableObjectEdit {
    
    final WobModel wob;
    final boolean flag;
    
    SizeEdit (WobModel wob, Object undo, Object redo, String eventID, boolean flag) {
        super(undo, redo, eventID);
        this.wob = wob;
        this.flag = flag;
    }

    public void setValue (Object value) {
        wob.setDisplayDimension((Dimension)value, flag);
    }

}
