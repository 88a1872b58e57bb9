package wobs.painter;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class PainterProperties$5 implements PropertyChangeListener {
    final PainterProperties owner;

    PainterProperties$5(PainterProperties painterproperties) {
        owner = painterproperties;
    }

    public void propertyChange(PropertyChangeEvent propertychangeevent) {
        Color color = (Color) propertychangeevent.getNewValue();
        owner.setPenColor(color);
    }
}
