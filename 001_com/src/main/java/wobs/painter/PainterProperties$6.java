package wobs.painter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class PainterProperties$6 implements PropertyChangeListener {
    final PainterProperties owner;

    PainterProperties$6(PainterProperties painterproperties) {
        owner = painterproperties;
    }

    public void propertyChange(PropertyChangeEvent propertychangeevent) {
        boolean flag = ((Boolean) propertychangeevent.getNewValue()).booleanValue();
        owner.setUndoEnabled(flag);
    }
}
