package wobs.java;

import java.awt.Dimension;

import javax.swing.JTextPane;

final class CustomCodePropertiesPanel$1
  extends JTextPane
{
  final CustomCodePropertiesPanel panel;

  CustomCodePropertiesPanel$1(CustomCodePropertiesPanel panel)
  {
    this.panel = panel;
  }
  
  @Override
  public boolean getScrollableTracksViewportWidth()
  {
    return getSize().width < getParent().getSize().width;
  }
  
  @Override
  public Dimension getPreferredSize()
  {
    return new Dimension(5000, super.getPreferredSize().height);
  }
  
  @Override
  public void setSize(Dimension d)
  {
    if (d.width < getParent().getSize().width)
    {
      d.width = getParent().getSize().width;
    }
    super.setSize(d);
  }
}
