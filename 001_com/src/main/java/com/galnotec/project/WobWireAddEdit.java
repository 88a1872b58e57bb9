/*
 * Undoable edit between a wob and one wire: undo calls addWireModel and redo calls
 * removeWireModel, the reverse of WobWireRemoveEdit.
 */
package com.galnotec.project;

import javax.swing.undo.AbstractUndoableEdit;

// package protected
// final
final class WobWireAddEdit extends AbstractUndoableEdit {

    final WobModel wob;
    final WireModel wire;

    WobWireAddEdit (WobModel wob, WireModel wire) {
        super();
        this.wob = wob;
        this.wire = wire;
    }
    
    public void undo () {
        super.undo();
        wob.addWireModel(wire);
    }
            
    public void redo () {
        super.redo();
        wob.removeWireModel(wire);
    }

}
