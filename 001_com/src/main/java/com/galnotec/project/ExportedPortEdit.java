/*
 * Undoable record of a port exported from a port bundle: undo removes it from the bundle's
 * exported port vector, and redo appends it again.
 */
package com.galnotec.project;

import javax.swing.undo.AbstractUndoableEdit;

//package protected
//final
final class ExportedPortEdit extends AbstractUndoableEdit {
    
    final Port port;
    final PortBundle bundle;
    
    ExportedPortEdit (PortBundle bundle, Port port) {
        super();
        this.bundle = bundle;
        this.port = port;
    }

    public void undo () {
        // super.undo() throws CannotUndoException when the edit cannot be undone, so the vector is
        // changed only in a valid state.
        super.undo();
        bundle.exportedPortVector.removeElement(port);
    }

    public void redo () {
        super.redo();
        bundle.exportedPortVector.addElement(port);
    }

}
