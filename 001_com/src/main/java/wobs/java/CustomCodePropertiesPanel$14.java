package wobs.java;

import com.galnotec.WobHandler;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

final class CustomCodePropertiesPanel$14
  extends AbstractAction
{
  final CustomCodePropertiesPanel panel;

  CustomCodePropertiesPanel$14(CustomCodePropertiesPanel panel, String name, Icon icon)
  {
    super(name, icon);
    this.panel = panel;
  }

  public void actionPerformed(ActionEvent e)
  {
    WobHandler.getHelpAction().actionPerformed(e);
  }
}
