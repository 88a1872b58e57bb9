package wobs.painter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class PainterProperties$4 implements PropertyChangeListener {
    final PainterProperties owner;

    PainterProperties$4(PainterProperties painterproperties) {
        owner = painterproperties;
    }

    public void propertyChange(PropertyChangeEvent propertychangeevent) {
        double d = ((Double) propertychangeevent.getNewValue()).doubleValue();
        owner.setPenSize(d);
    }
}
