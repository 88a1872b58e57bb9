package wobs.mosaic;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class MosaicProperties$2 implements PropertyChangeListener {
    final MosaicProperties properties;
    
    MosaicProperties$2(MosaicProperties properties) {
        this.properties = properties;
    }
    
    public void propertyChange(PropertyChangeEvent event) {
        int v = ((Integer)event.getNewValue()).intValue();
        properties.setPixelSize(v);
    }
}
