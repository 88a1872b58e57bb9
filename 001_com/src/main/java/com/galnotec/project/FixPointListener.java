package com.galnotec.project;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 *  A listener that passes a new fix point to the operator area model
 */
final class FixPointListener implements PropertyChangeListener 
{

    final OperatorAreaModel model;

    FixPointListener(OperatorAreaModel model)
    {
        this.model = model;
    }

    public void propertyChange(PropertyChangeEvent pe)
    {
        int newValue = ((Integer)pe.getNewValue()).intValue();
        model.setFixPoint(newValue);
    }


}
