package wobs.rgbfilter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class RGBFilterProperties$5
  implements PropertyChangeListener {
  final RGBFilterProperties owner;

  RGBFilterProperties$5(RGBFilterProperties owner) {
    this.owner = owner;
  }

  public void propertyChange(PropertyChangeEvent evt) {
    Integer val = (Integer) evt.getNewValue();
    this.owner.setGreenLevel(val.intValue());
  }
}
