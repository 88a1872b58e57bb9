package wobs.java;

import java.awt.event.MouseEvent;

import javax.swing.JList;

final class CustomCodePropertiesPanel$3
  extends JList
{
  final CustomCodePropertiesPanel panel;

  CustomCodePropertiesPanel$3(CustomCodePropertiesPanel panel)
  {
    this.panel = panel;
  }

  @Override
  public String getToolTipText(MouseEvent e)
  {
    int index = locationToIndex(e.getPoint());
    if (index < 0)
    {
      return null;
    }
    return ((CustomCodePropertiesPanel$ErrorMessage) getModel().getElementAt(index)).getFullText();
  }
}
