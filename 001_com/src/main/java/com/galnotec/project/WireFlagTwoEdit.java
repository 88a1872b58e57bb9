/*
 * Undoable edit of a wire's break point flag; setValue forwards the given boolean to
 * setBreakPoint.
 */
package com.galnotec.project;

import com.galnotec.undo.UndoableBooleanEdit;

final class WireFlagTwoEdit extends UndoableBooleanEdit {

    final WireModel wire;

    WireFlagTwoEdit (WireModel wire, boolean undo, boolean redo) {
        super(undo, redo);
        this.wire = wire;
    }

    public void setValue (boolean value) {
        wire.setBreakPoint(value);
    }

}
