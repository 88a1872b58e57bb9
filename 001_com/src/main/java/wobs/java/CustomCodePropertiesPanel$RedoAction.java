/*
 * Redoes the last undone edit through the panel's undo handler; it starts disabled, and after each
 * redo it refreshes itself and the undo action, because a redo makes undo possible again.
 */
package wobs.java;

import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFStrings;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.undo.CannotRedoException;

final class CustomCodePropertiesPanel$RedoAction
  extends AbstractAction
{
  final CustomCodePropertiesPanel panel;

  CustomCodePropertiesPanel$RedoAction(CustomCodePropertiesPanel panel)
  {
    super(WFStrings.REDO_MENUITEM_STRING);
    this.panel = panel;
    putValue(ACCELERATOR_KEY, WFConstants.getRedoKeyStroke());
    setEnabled(false);
  }

  public void actionPerformed(ActionEvent e)
  {
    try
    {
      this.panel.undoHandler.redo();
    }
    catch (CannotRedoException ex)
    {
      // A failed redo is only printed; both states are still refreshed below.
      ex.printStackTrace();
    }
    updateState();
    this.panel.undoAction.updateState();
  }

  void updateState()
  {
    setEnabled(this.panel.undoHandler.canRedo());
  }
}
