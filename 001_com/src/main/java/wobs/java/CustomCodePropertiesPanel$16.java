package wobs.java;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.Element;

final class CustomCodePropertiesPanel$16
  implements CaretListener
{
  final CustomCodePropertiesPanel panel;

  CustomCodePropertiesPanel$16(CustomCodePropertiesPanel panel)
  {
    this.panel = panel;
  }

  public void caretUpdate(CaretEvent e)
  {
    Element root = this.panel.getDocument().getDefaultRootElement();
    int line = root.getElementIndex(e.getDot());
    int column = e.getDot() - root.getElement(line).getStartOffset();
    this.panel.statusBar.setPosition(line + 1, column + 1);
  }
}
