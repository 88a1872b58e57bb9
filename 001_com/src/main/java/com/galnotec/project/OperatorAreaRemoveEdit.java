/*
 * Undoable edit tied to a wob and one operator area: undo calls removeOperatorAreaModel on the
 * wob, and redo attaches the stored area through setOperatorAreaModel(area, true).
 */
package com.galnotec.project;

import javax.swing.undo.AbstractUndoableEdit;

final class OperatorAreaRemoveEdit extends AbstractUndoableEdit {
        
    final WobModel wob;
    final OperatorAreaModel area;

    OperatorAreaRemoveEdit (WobModel wob, OperatorAreaModel area) {
        super();
        this.wob = wob;
        this.area = area;
    }
    
    public void undo () {
        super.undo();
        wob.removeOperatorAreaModel();
    }
            
    public void redo () {
        super.redo();
        wob.setOperatorAreaModel(area, true);
    }

}
