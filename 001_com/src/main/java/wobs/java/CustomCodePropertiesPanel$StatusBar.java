/*
 * A right-aligned bar that shows the caret position as "line : column", starting at 1 : 1 until
 * the panel sets another.
 */
package wobs.java;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

final class CustomCodePropertiesPanel$StatusBar
  extends JPanel
{
  final CustomCodePropertiesPanel panel;
  private JLabel positionLabel = new JLabel();

  CustomCodePropertiesPanel$StatusBar(CustomCodePropertiesPanel panel)
  {
    this.panel = panel;
    setLayout(new FlowLayout(FlowLayout.RIGHT));
    add(positionLabel);
    setPosition(1, 1);
  }

  // line and column of the caret, both counted from 1
  void setPosition(int line, int column)
  {
    positionLabel.setText(line + " : " + column);
  }
}
