/*
 * Undoable step in a wire's position: undo calls moveDown and redo calls moveUp, the reverse of
 * WireInverseToggleEdit.
 */
package com.galnotec.project;

import javax.swing.undo.AbstractUndoableEdit;

final class WireToggleEdit extends AbstractUndoableEdit {
    
    final WireModel wire;

    WireToggleEdit (WireModel wire) {
        super();
        this.wire = wire;
    }

    public void undo () {
        super.undo();
        wire.moveDown();
    }
    
    public void redo () {
        super.redo();
        wire.moveUp();
    }

}
