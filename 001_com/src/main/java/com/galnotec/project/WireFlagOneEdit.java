/*
 * Undoable edit of a wire's enabled state; setValue forwards the given boolean to setEnabled.
 */
package com.galnotec.project;

import com.galnotec.undo.UndoableBooleanEdit;

final class WireFlagOneEdit extends UndoableBooleanEdit {
    
    final WireModel wire;

    WireFlagOneEdit (WireModel wire, boolean undo, boolean redo) {
        super(undo, redo);
        this.wire = wire;
    }

    public void setValue (boolean value) {
        wire.setEnabled(value);
    }

}
