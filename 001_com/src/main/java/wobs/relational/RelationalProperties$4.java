package wobs.relational;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class RelationalProperties$4 implements PropertyChangeListener
{
  final RelationalProperties owner;

  RelationalProperties$4(RelationalProperties properties)
  {
    owner = properties;
  }

  public void propertyChange(PropertyChangeEvent evt)
  {
    double v = ((Double) evt.getNewValue()).doubleValue();
    owner.setScale(v);
  }
}
