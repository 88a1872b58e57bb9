package wobs.java;

import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFStrings;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JOptionPane;

final class CustomCodePropertiesPanel$12
  extends AbstractAction
{
  final CustomCodePropertiesPanel panel;

  CustomCodePropertiesPanel$12(CustomCodePropertiesPanel panel, String name, Icon icon)
  {
    super(name, icon);
    this.panel = panel;
  }

  public void actionPerformed(ActionEvent e)
  {
    JOptionPane.showMessageDialog(this.panel.getDialog(), WFConstants.getFullGalnoTecVersion(true), WFStrings.INFORMATION_STRING, JOptionPane.INFORMATION_MESSAGE);
  }
}
