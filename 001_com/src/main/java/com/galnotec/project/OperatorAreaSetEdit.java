/*
 * Mirror of the remove edit for the same pair: undo attaches the stored area to the wob with the
 * true flag, and redo calls removeOperatorAreaModel.
 */
package com.galnotec.project;

import javax.swing.undo.AbstractUndoableEdit;

final class OperatorAreaSetEdit extends AbstractUndoableEdit {
        
    final WobModel wob;
    final OperatorAreaModel area;

    OperatorAreaSetEdit (WobModel wob, OperatorAreaModel area) {
        super();
        this.wob = wob;
        this.area = area;
    }

    public void undo () {
        super.undo();
        wob.setOperatorAreaModel(area, true);
    }
    
    public void redo () {
        super.redo();
        wob.removeOperatorAreaModel();
    }

}
