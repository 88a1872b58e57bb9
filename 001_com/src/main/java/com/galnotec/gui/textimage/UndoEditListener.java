/*
 * Passes each undoable edit to the dialog's undo manager, then refreshes the undo and redo actions
 * so their state matches the new history.
 */
package com.galnotec.gui.textimage;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

public class UndoEditListener implements UndoableEditListener {
  
  final TextImageDialog editor;
  
  protected UndoEditListener(TextImageDialog editor) {
    this.editor = editor;
  }

  public void undoableEditHappened(UndoableEditEvent e) {
      editor.undoManager.addEdit(e.getEdit());
      // The refresh must come after addEdit so that both actions see the newly added edit.
      editor.undoAction.refreshState();
      editor.redoAction.refreshState();
  }
  
}
