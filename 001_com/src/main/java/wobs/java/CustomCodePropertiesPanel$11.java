package wobs.java;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

final class CustomCodePropertiesPanel$11
  extends AbstractAction
{
  final CustomCodePropertiesPanel panel;

  CustomCodePropertiesPanel$11(CustomCodePropertiesPanel panel, String name, Icon icon)
  {
    super(name, icon);
    this.panel = panel;
  }

  public void actionPerformed(ActionEvent e)
  {
    this.panel.openOutportInsertDialog();
  }
}
