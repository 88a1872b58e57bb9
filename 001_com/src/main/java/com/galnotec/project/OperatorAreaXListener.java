/*
 * Applies a new x from an Integer property change. It builds a fresh rectangle that keeps the
 * operator area's current y, width and height, then passes it to setOperatorArea.
 */
package com.galnotec.project;

import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class OperatorAreaXListener implements PropertyChangeListener {
    final OperatorAreaModel model;

    OperatorAreaXListener(OperatorAreaModel model) {
        this.model = model;
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
        int value = (Integer) e.getNewValue();
        model.setOperatorArea(new Rectangle(value, model.operatorArea.y, model.operatorArea.width, model.operatorArea.height));
}
}
