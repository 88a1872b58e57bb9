package wobs.relational;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class RelationalProperties$3 implements PropertyChangeListener
{
  final RelationalProperties owner;

  RelationalProperties$3(RelationalProperties properties)
  {
    owner = properties;
  }

  public void propertyChange(PropertyChangeEvent evt)
  {
    int v = ((Integer) evt.getNewValue()).intValue();
    owner.setOutputIndex(owner.toOutputIndex(v));
  }
}
