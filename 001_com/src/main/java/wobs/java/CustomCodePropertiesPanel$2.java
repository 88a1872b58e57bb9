package wobs.java;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class CustomCodePropertiesPanel$2
  implements FocusListener
{
  final CustomCodePropertiesPanel panel;

  CustomCodePropertiesPanel$2(CustomCodePropertiesPanel panel)
  {
    this.panel = panel;
  }

  public void focusGained(FocusEvent e)
  {
    this.panel.textPane.getCaret().setSelectionVisible(true);
  }

  // keeps the selection shown while the find dialog has the focus
  public void focusLost(FocusEvent e)
  {
    this.panel.selectionStart = this.panel.textPane.getSelectionStart();
    this.panel.selectionEnd = this.panel.textPane.getSelectionEnd();
    this.panel.textPane.getCaret().setSelectionVisible(true);
  }
}
