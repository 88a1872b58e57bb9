/*
 * Passes the Color carried by a property change event straight to the wire parameter's setValue,
 * with no conversion or checking.
 */
package com.galnotec.project;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class ColorParameterListener implements PropertyChangeListener {
	final WireParameter$ColorParameter parameter;

	ColorParameterListener(WireParameter$ColorParameter param){
		this.parameter = param;
	}

	public void propertyChange(PropertyChangeEvent pce) {
		// A new value that is not a Color fails this cast before the parameter is touched.
		Color nova = (Color)pce.getNewValue();
		parameter.setValue(nova);
	}
}
