/*
 * Undoable move of a port that involves a bundle's original port vector and one other port vector.
 * Redo removes the port from both vectors, while undo appends it only to the other vector.
 */
package com.galnotec.project;

import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;

//package protected
//final
final class PortBundleMoveEdit extends AbstractUndoableEdit {

    final PortBundle bundle;

    final Vector ports;
    final Port port;
    
    PortBundleMoveEdit (PortBundle bundle, Vector ports, Port port) {
        super();
        this.bundle = bundle;
        this.ports = ports;
        this.port = port;
    }

    public void undo () {
        super.undo();
        ports.addElement(this.port);
    }
    
    public void redo () {
        super.redo();
        bundle.originalPortVector.removeElement(port);
        ports.removeElement(port);
    }

}
