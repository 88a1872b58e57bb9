package wobs.java;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ToolTipManager;

final class CustomCodePropertiesPanel$4
  extends MouseAdapter
{
  final CustomCodePropertiesPanel panel;

  CustomCodePropertiesPanel$4(CustomCodePropertiesPanel panel)
  {
    this.panel = panel;
  }

  @Override
  public void mouseClicked(MouseEvent e)
  {
    if (e.getClickCount() == 2)
    {
      CustomCodePropertiesPanel$ErrorMessage error = (CustomCodePropertiesPanel$ErrorMessage) this.panel.errorList.getSelectedValue();
      if (error != null)
      {
        error.show();
        this.panel.textPane.requestFocus();
      }
    }
  }

  @Override
  public void mouseEntered(MouseEvent e)
  {
    ToolTipManager.sharedInstance().setInitialDelay(0);
  }

  @Override
  public void mouseExited(MouseEvent e)
  {
    ToolTipManager.sharedInstance().setInitialDelay(CustomCodePropertiesPanel.toolTipInitialDelay);
  }
}
