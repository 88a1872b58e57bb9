package com.galnotec.project;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * A listener that passes a new cursor type to the operator area model
 */
final class CursorTypeListener implements PropertyChangeListener 
{

    final OperatorAreaModel model;

    CursorTypeListener(OperatorAreaModel model)
    {
        this.model = model;
    }

    public void propertyChange(PropertyChangeEvent pe)
    {
        int newValue = ((Integer)pe.getNewValue()).intValue();
        model.setCursorType(newValue);
    }


}
