/*
 * Copies a Boolean property change into the operator area model's active-at-startup flag. A null
 * or non-Boolean new value makes the unboxing cast throw.
 */
package com.galnotec.project;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class ActiveAtStartupListener implements PropertyChangeListener {
    final OperatorAreaModel model;

    ActiveAtStartupListener(OperatorAreaModel model) {
        this.model = model;
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
        boolean value = (Boolean) e.getNewValue();
        model.setActiveAtStartup(value);
}
}
