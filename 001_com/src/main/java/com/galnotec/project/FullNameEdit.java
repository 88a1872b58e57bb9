/*
 * Undoable edit of a port's full name; setValue writes the given string through setFullName.
 */
package com.galnotec.project;

import com.galnotec.undo.UndoableStringEdit;

final class FullNameEdit extends UndoableStringEdit {
    
    final Port port;
    
    FullNameEdit (Port port, String undo, String redo) {
        super(undo, redo);
        this.port = port;
    }

    public void setValue (String value) {
        port.setFullName(value);
    }

}
