/*
 * Undoable edit of an operator area's active-at-startup flag; setValue forwards the given boolean
 * straight to setActiveAtStartup.
 */
package com.galnotec.project;

import com.galnotec.undo.UndoableBooleanEdit;

final class ActiveAtStartupEdit extends UndoableBooleanEdit {
    
    final OperatorAreaModel area;

    ActiveAtStartupEdit (OperatorAreaModel area, boolean undo, boolean redo) {
        super(undo, redo);
        this.area = area;
    }

    public void setValue (boolean value) {
        area.setActiveAtStartup(value);
    }

}
