package wobs.flash;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

final class FlashPlayerProperties$1 implements PropertyChangeListener {
        final FlashPlayerProperties properties;

        FlashPlayerProperties$1(FlashPlayerProperties properties) {
            this.properties = properties;
        }
        public void propertyChange(PropertyChangeEvent evt) {
            File file = (File)evt.getNewValue();
            properties.loadFile(file, false);
        }
    }
