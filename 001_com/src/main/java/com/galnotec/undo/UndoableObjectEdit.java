/*
 * Undoable edit for any object value, with a label given by the caller; undo and redo hand the
 * stored before or after value to setValue. After setAllowAdd, an edit that follows with the
 * identical merge key and an equal merge label is absorbed, so a run of repeated changes becomes a
 * single undo step.
 */
package com.galnotec.undo;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.UndoableEdit;

public abstract class UndoableObjectEdit extends AbstractUndoableEdit {
    private Object undoValue, redoValue, mergeKey;
    private boolean addAllowed = false;
    private String mergeLabel;
    private String presentationName;

    public UndoableObjectEdit(Object undoValue, Object redoValue,
            String presentationName) {
        this.undoValue = undoValue;
        this.redoValue = redoValue;
        this.presentationName = presentationName;
    }

    @Override
    public String getPresentationName() {
        return presentationName;
    }

    /**
     * Until this is called, addEdit refuses every edit, so each change stays a separate undo step.
     */
    public void setAllowAdd(Object mergeKey, String mergeLabel) {
        addAllowed = true;
        this.mergeKey = mergeKey;
        this.mergeLabel = mergeLabel;
    }

    public abstract void setValue(Object value);

    public void undo() {
        super.undo();
        setValue(undoValue);
    }

    public void redo() {
        super.redo();
        setValue(redoValue);
    }

    public boolean addEdit(UndoableEdit anEdit) {
        if (addAllowed && anEdit instanceof UndoableObjectEdit) {
            UndoableObjectEdit e = (UndoableObjectEdit) anEdit;
            // The merge key is compared by identity, not equals, and e.mergeLabel must not be
            // null; on a match only the newer after-value is kept, so undo still restores the
            // value from before the first merged edit.
            if (e.addAllowed && e.mergeKey == mergeKey
                    && e.mergeLabel.equals(mergeLabel)) {
                redoValue = e.redoValue;
                return true;
            }
        }
        return false;
    }
}
