/*
 * Undoable edit of whether an operator area is visible on stage; setValue forwards the flag to
 * setVisibleOnStage.
 */
package com.galnotec.project;

import com.galnotec.undo.UndoableBooleanEdit;

final class VisibleOnStageEdit extends UndoableBooleanEdit {

    final OperatorAreaModel area;
    
    VisibleOnStageEdit (OperatorAreaModel area, boolean undo, boolean redo) {
        super(undo, redo);
        this.area = area;
    }

    public void setValue (boolean value) {
        area.setVisibleOnStage(value);
    }

}
