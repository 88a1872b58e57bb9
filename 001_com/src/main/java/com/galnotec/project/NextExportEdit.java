/*
 * Undoable change of a port's next export link; setValue casts the stored Object to Port, so each
 * value must be a Port or null.
 */
package com.galnotec.project;

import com.galnotec.undo.UndoableObjectEdit;

final class NextExportEdit extends UndoableObjectEdit {
    
    final Port port;
    
    NextExportEdit (Port port, Object undo, Object redo, String eventID) {
        super(undo, redo, eventID);
        this.port = port;
    }

    public void setValue (Object value) {
        port.setNextExport((Port)value);
    }

}
