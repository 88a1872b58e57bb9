package wobs.java;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class CustomCodePropertiesPanel$5
  implements ListSelectionListener
{
  final CustomCodePropertiesPanel panel;

  CustomCodePropertiesPanel$5(CustomCodePropertiesPanel panel)
  {
    this.panel = panel;
  }

  public void valueChanged(ListSelectionEvent e)
  {
    if (e.getValueIsAdjusting())
    {
      return;
    }
    CustomCodePropertiesPanel$ErrorMessage error = (CustomCodePropertiesPanel$ErrorMessage) this.panel.errorList.getSelectedValue();
    if (error != null)
    {
      error.show();
    }
  }
}
