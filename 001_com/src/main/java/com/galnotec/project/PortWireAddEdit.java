/*
 * Undoable addition of a wire to the wire list of a port's original. Both directions edit
 * port.original.wires and then ask the port to repaint the wobs of its child ports.
 */
package com.galnotec.project;

import javax.swing.undo.AbstractUndoableEdit;

// package protected
// final
final class PortWireAddEdit extends AbstractUndoableEdit {

    final WireModel wire;
    final Port port;
    
    PortWireAddEdit (Port port, WireModel wire) {
        super();
        this.port = port;
        this.wire = wire;
    }

    public void undo () {
        super.undo();
        port.original.wires.removeElement(wire);
        port.repaintWobsOfChildPorts();
    }

    public void redo () {
        super.redo();
        // Redo appends, so the wire goes to the end of the list rather than back to a remembered
        // position.
        port.original.wires.addElement(wire);
        port.repaintWobsOfChildPorts();
    }

}
