/*
 * Copies a Boolean property change into the operator area model's visible-on-stage setting. A null
 * or non-Boolean new value makes the cast fail.
 */
package com.galnotec.project;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class VisibleOnStageListener implements PropertyChangeListener {
    final OperatorAreaModel model;

    VisibleOnStageListener(OperatorAreaModel model) {
        this.model = model;
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
        boolean value = (Boolean) e.getNewValue();
        model.setVisibleOnStage(value);
}
}
