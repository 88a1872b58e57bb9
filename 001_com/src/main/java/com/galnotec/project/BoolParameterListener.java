/*
 * Pushes a Boolean property change into a wire parameter by unboxing the event's new value and
 * passing it to setValue.
 */
package com.galnotec.project;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class BoolParameterListener implements PropertyChangeListener {
	final WireParameter$BoolParameter parameter;

	BoolParameterListener(WireParameter$BoolParameter param) {
		this.parameter = param;
	}

	public void propertyChange(PropertyChangeEvent pce){
		// A null or non-Boolean new value throws here, so the parameter is never updated.
		boolean nova = ((Boolean)pce.getNewValue()).booleanValue();
		parameter.setValue(nova);
	}
}
