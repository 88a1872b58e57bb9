/*
 * Applies a new y from an Integer property change. It builds a fresh rectangle that keeps the
 * operator area's current x, width and height, then passes it to setOperatorArea.
 */
package com.galnotec.project;

import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class OperatorAreaYListener implements PropertyChangeListener {
    final OperatorAreaModel model;

    OperatorAreaYListener(OperatorAreaModel model) {
        this.model = model;
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
        int value = (Integer) e.getNewValue();
        model.setOperatorArea(new Rectangle(model.operatorArea.x, value, model.operatorArea.width, model.operatorArea.height));
}
}
