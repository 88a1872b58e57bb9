/*
 * Unboxes the Double carried by a property change and stores it in a numeric wire parameter
 * through setValue.
 */
package com.galnotec.project;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class NumberParameterListener implements PropertyChangeListener{
	final WireParameter$NumberParameter parameter;

	NumberParameterListener(WireParameter$NumberParameter param) {
		this.parameter = param;
	}

	public void propertyChange(PropertyChangeEvent pce){
		// A null or non-Double new value throws here and leaves the parameter unchanged.
		double novo = ((Double)pce.getNewValue()).doubleValue();
		parameter.setValue(novo);
	}
}
