/*
 * Undoable edit of the project frame rate; setValue hands the given double to the project's
 * setFrameRate.
 */
package com.galnotec.project;

import com.galnotec.undo.UndoableDoubleEdit;

final class FrameRateEdit extends UndoableDoubleEdit {

    final Project project;
    
    FrameRateEdit (Project project, double undo, double redo) {
        super(undo, redo);
        this.project = project;
    }

    public void setValue (double value) {
        project.setFrameRate(value);
    }

}
