/*
 * Records each undoable edit of the panel's document, then refreshes the enabled state of both the
 * undo and the redo action.
 */
package wobs.java;

import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.UndoManager;

final class CustomCodePropertiesPanel$UndoHandler
  extends UndoManager
{
  final CustomCodePropertiesPanel panel;

  CustomCodePropertiesPanel$UndoHandler(CustomCodePropertiesPanel panel)
  {
    this.panel = panel;
  }

  @Override
  public void undoableEditHappened(UndoableEditEvent e)
  {
    addEdit(e.getEdit());
    this.panel.undoAction.updateState();
    this.panel.redoAction.updateState();
  }
}
