package wobs.flash;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class FlashPlayerProperties$4 implements PropertyChangeListener {
        final FlashPlayerProperties properties;

        FlashPlayerProperties$4(FlashPlayerProperties properties) {
            this.properties = properties;
        }
        public void propertyChange(PropertyChangeEvent evt) {
            boolean transparent = ((Boolean)evt.getNewValue()).booleanValue();
            properties.setTransparentBg(transparent);
        }
    }
