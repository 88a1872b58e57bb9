/*
 * Undoable edit of a wire's color, held as an int and passed to setColor.
 */
package com.galnotec.project;

import com.galnotec.undo.UndoableIntegerEdit;

final class WireIntEdit extends UndoableIntegerEdit {

    final WireModel wire;
    
    WireIntEdit (WireModel wire, int undo, int redo) {
        super(undo, redo);
        this.wire = wire;
    }

    public void setValue (int value) {
        wire.setColor(value);
    }

}
