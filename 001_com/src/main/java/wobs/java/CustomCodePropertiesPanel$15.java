package wobs.java;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class CustomCodePropertiesPanel$15
  implements DocumentListener
{
  final CustomCodePropertiesPanel panel;

  CustomCodePropertiesPanel$15(CustomCodePropertiesPanel panel)
  {
    this.panel = panel;
  }

  public void insertUpdate(DocumentEvent e)
  {
    this.panel.modified = true;
  }

  public void removeUpdate(DocumentEvent e)
  {
    this.panel.modified = true;
  }

  // attribute changes come from the syntax colouring only
  public void changedUpdate(DocumentEvent e)
  {
  }
}
