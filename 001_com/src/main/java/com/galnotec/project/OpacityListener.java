package com.galnotec.project;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 *  A listener that passes a new opacity to the operator area model
 */
final class OpacityListener implements PropertyChangeListener 
{

    final OperatorAreaModel model;

    OpacityListener(OperatorAreaModel model)
    {
        this.model = model;
    }

    public void propertyChange(PropertyChangeEvent pe)
    {
        double newValue = ((Double)pe.getNewValue()).doubleValue();
        model.setOpacity(newValue);
    }


}
