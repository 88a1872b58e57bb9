/*
 * Undoable record of a port added to a bundle's original ports: undo removes it from
 * originalPortVector by identity, and redo appends it again at the end.
 */
package com.galnotec.project;

import javax.swing.undo.AbstractUndoableEdit;

//package protected
//final
final class OriginalPortEdit extends AbstractUndoableEdit {

    final Port port;
    final PortBundle bundle;
    
    OriginalPortEdit (PortBundle bundle, Port port) {
        super();
        this.bundle = bundle;
        this.port = port;
    }

    public void undo () {
        super.undo();
        bundle.originalPortVector.removeElement(port);
    }

    public void redo () {
        super.redo();
        bundle.originalPortVector.addElement(port);
    }

}
