/*
 * Sets only the X coordinate of a 2D number parameter from a property change; Number2DYListener
 * handles the Y coordinate.
 */
package com.galnotec.project;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class Number2DXListener implements PropertyChangeListener {
	final WireParameter$Number2DParameter parameter;

	Number2DXListener(WireParameter$Number2DParameter param) {
		this.parameter = param;
	}

	public void propertyChange(PropertyChangeEvent pce) {
		// The new value must be a Double; null or another type throws before setX runs.
		double novo = ((Double)pce.getNewValue()).doubleValue();
		parameter.setX(novo);
	}
}
