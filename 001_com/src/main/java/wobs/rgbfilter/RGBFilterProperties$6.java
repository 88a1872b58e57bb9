package wobs.rgbfilter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class RGBFilterProperties$6
  implements PropertyChangeListener {
  final RGBFilterProperties owner;

  RGBFilterProperties$6(RGBFilterProperties owner) {
    this.owner = owner;
  }

  public void propertyChange(PropertyChangeEvent evt) {
    Integer val = (Integer) evt.getNewValue();
    this.owner.setBlueLevel(val.intValue());
  }
}
