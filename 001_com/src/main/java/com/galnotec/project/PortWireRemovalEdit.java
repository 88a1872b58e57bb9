/*
 * Undoable removal of a wire from a port's original wire list. The wire's former index is kept so
 * undo can put it back in place, while redo removes it by identity; both then repaint the
 * child-port wobs.
 */
package com.galnotec.project;

import javax.swing.undo.AbstractUndoableEdit;

// package protected
// final
final class PortWireRemovalEdit extends AbstractUndoableEdit {
    
    final WireModel wire;
    final int index;
    final Port port;

    PortWireRemovalEdit (Port port, WireModel wire, int index) {
        super();
        this.port = port;
        this.wire = wire;
        this.index = index;
    }

    public void undo () {
        super.undo();
        // The index must be at most the current list size, or Vector throws
        // ArrayIndexOutOfBoundsException.
        port.original.wires.insertElementAt(wire, index);
        port.repaintWobsOfChildPorts();
    }

    public void redo () {
        super.redo();
        port.original.wires.removeElement(wire);
        port.repaintWobsOfChildPorts();
    }

}
