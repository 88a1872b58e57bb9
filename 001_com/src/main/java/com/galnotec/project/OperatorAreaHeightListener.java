/*
 * Turns an integer height from a property change event into a new operator area for the model,
 * keeping the area's current position and width.
 */
package com.galnotec.project;

import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 *  A listener that passes a new height to the operator area model
 */
final class OperatorAreaHeightListener implements PropertyChangeListener 
{

    final OperatorAreaModel model;

    OperatorAreaHeightListener(OperatorAreaModel model)
    {
        this.model = model;
    }

    public void propertyChange(PropertyChangeEvent pe)
    {
        // The event's new value must be an Integer: another type throws ClassCastException, and
        // null throws NullPointerException.
        int newValue = ((Integer)pe.getNewValue()).intValue();
        // Copies x, y and width from the current area, so only the height changes.
        model.setOperatorArea(new Rectangle(model.operatorArea.x, model.operatorArea.y, model.operatorArea.width, newValue));
    }


}
