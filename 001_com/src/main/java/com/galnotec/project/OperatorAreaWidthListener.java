/*
 * Applies a new width from an Integer property change. It builds a fresh rectangle that keeps the
 * operator area's current x, y and height, then passes it to setOperatorArea.
 */
package com.galnotec.project;

import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class OperatorAreaWidthListener implements PropertyChangeListener {
    final OperatorAreaModel model;

    OperatorAreaWidthListener(OperatorAreaModel model) {
        this.model = model;
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
        int value = (Integer) e.getNewValue();
        model.setOperatorArea(new Rectangle(model.operatorArea.x, model.operatorArea.y, value, model.operatorArea.height));
}
}
