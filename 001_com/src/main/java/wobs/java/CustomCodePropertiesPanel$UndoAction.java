/*
 * Undoes the last edit through the panel's undo handler; it starts disabled, and after each undo
 * it refreshes itself and the redo action, because an undo makes redo possible.
 */
package wobs.java;

import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFStrings;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.undo.CannotUndoException;

final class CustomCodePropertiesPanel$UndoAction
  extends AbstractAction
{
  final CustomCodePropertiesPanel panel;

  CustomCodePropertiesPanel$UndoAction(CustomCodePropertiesPanel panel)
  {
    super(WFStrings.UNDO_MENUITEM_STRING);
    this.panel = panel;
    putValue(ACCELERATOR_KEY, WFConstants.getUndoKeyStroke());
    setEnabled(false);
  }

  public void actionPerformed(ActionEvent e)
  {
    try
    {
      this.panel.undoHandler.undo();
    }
    catch (CannotUndoException ex)
    {
      // A failed undo is only printed; both states are still refreshed below.
      ex.printStackTrace();
    }
    updateState();
    this.panel.redoAction.updateState();
  }

  void updateState()
  {
    setEnabled(this.panel.undoHandler.canUndo());
  }
}
