package wobs.flash;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class FlashPlayerProperties$2 implements PropertyChangeListener {
        final FlashPlayerProperties properties;

        FlashPlayerProperties$2(FlashPlayerProperties properties) {
            this.properties = properties;
        }
        public void propertyChange(PropertyChangeEvent evt) {
            int mode = ((Integer)evt.getNewValue()).intValue();
            properties.setStartupMode(mode);
        }
    }
