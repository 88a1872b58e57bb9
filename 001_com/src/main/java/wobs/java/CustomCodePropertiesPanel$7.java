package wobs.java;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

final class CustomCodePropertiesPanel$7
  extends AbstractAction
{
  final CustomCodePropertiesPanel panel;

  CustomCodePropertiesPanel$7(CustomCodePropertiesPanel panel, String name, Icon icon)
  {
    super(name, icon);
    this.panel = panel;
  }

  public void actionPerformed(ActionEvent e)
  {
    if (this.panel.findDialog == null)
    {
      this.panel.findDialog = new FindDialog(this.panel);
    }
    this.panel.findDialog.showDialog((String) getValue(NAME), (Icon) getValue(SMALL_ICON), true);
  }
}
