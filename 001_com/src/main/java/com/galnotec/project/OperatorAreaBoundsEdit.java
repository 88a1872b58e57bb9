/*
 * Undoable change of an operator area's bounds. The values are held as Object with an event id and
 * cast to Rectangle when applied, so each must be a Rectangle or null.
 */
package com.galnotec.project;

import com.galnotec.undo.UndoableObjectEdit;

import java.awt.Rectangle;

final class OperatorAreaBoundsEdit extends UndoableObjectEdit {
    
    final OperatorAreaModel area;
    
    OperatorAreaBoundsEdit (OperatorAreaModel area, Object undo, Object redo, String eventID) {
        super(undo, redo, eventID);
        this.area = area;
    }

    public void setValue (Object value) {
        area.setOperatorArea((Rectangle)value);
    }

}
