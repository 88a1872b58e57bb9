package wobs.flash;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class FlashPlayerProperties$3 implements PropertyChangeListener {
        final FlashPlayerProperties properties;

        FlashPlayerProperties$3(FlashPlayerProperties properties) {
            this.properties = properties;
        }
        public void propertyChange(PropertyChangeEvent evt) {
            int quality = ((Integer)evt.getNewValue()).intValue();
            properties.setFlashQuality(quality);
        }
    }
