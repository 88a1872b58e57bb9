/*
 * Copies a Boolean property change into the operator area model's stamp-at-startup setting. A null
 * or non-Boolean new value makes the cast fail.
 */
package com.galnotec.project;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class StampAtStartupListener implements PropertyChangeListener {
    final OperatorAreaModel model;

    StampAtStartupListener(OperatorAreaModel model) {
        this.model = model;
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
        boolean value = (Boolean) e.getNewValue();
        model.setStampAtStartup(value);
}
}
