/*
 * Undoable edit between a wob and one wire: undo calls removeWireModel and redo calls
 * addWireModel, the reverse of WobWireAddEdit.
 */
package com.galnotec.project;

import javax.swing.undo.AbstractUndoableEdit;

//package protected
//final
final class WobWireRemoveEdit extends AbstractUndoableEdit {

    final WobModel wob;
    final WireModel wire;

    WobWireRemoveEdit (WobModel wob, WireModel wire) {
        super();
        this.wob = wob;
        this.wire = wire;
    }

    public void undo () {
        super.undo();
        wob.removeWireModel(wire);
    }
    
    public void redo () {
        super.redo();
        wob.addWireModel(wire);
    }

}
