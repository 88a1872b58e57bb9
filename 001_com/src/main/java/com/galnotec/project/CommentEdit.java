/*
 * Undoable edit of a wob's comment text; setValue routes the given string to the wob's setComment.
 */
package com.galnotec.project;

import com.galnotec.undo.UndoableStringEdit;

final class CommentEdit extends UndoableStringEdit {
    
    final WobModel wob;
    
    CommentEdit (WobModel wob, String undo, String redo) {
        super(undo, redo);
        this.wob = wob;
    }

    public void setValue (String value) {
        wob.setComment(value);
    }

}
