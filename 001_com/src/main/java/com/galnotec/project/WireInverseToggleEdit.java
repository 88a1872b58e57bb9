/*
 * Undoable step in a wire's position: undo calls moveUp and redo calls moveDown, the reverse of
 * WireToggleEdit.
 */
package com.galnotec.project;

import javax.swing.undo.AbstractUndoableEdit;

final class WireInverseToggleEdit extends AbstractUndoableEdit {

    final WireModel wire;

    WireInverseToggleEdit (WireModel wire) {
        super();
        this.wire = wire;
    }

    public void undo () {
        super.undo();
        wire.moveUp();
    }
    
    public void redo () {
        super.redo();
        wire.moveDown();
    }

}
