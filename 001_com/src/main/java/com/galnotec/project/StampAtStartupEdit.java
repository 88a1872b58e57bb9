/*
 * Undoable edit of an operator area's stamp-at-startup flag; setValue passes the given boolean
 * straight to setStampAtStartup.
 */
package com.galnotec.project;

import com.galnotec.undo.UndoableBooleanEdit;

final class StampAtStartupEdit extends UndoableBooleanEdit {
    
    final OperatorAreaModel area;    
    
    StampAtStartupEdit (OperatorAreaModel area, boolean undo, boolean redo) {
        super(undo, redo);
        this.area = area;
    }

    public void setValue (boolean value) {
        area.setStampAtStartup(value);
    }

}
