/*
 * Stores the String carried by a property change in a text wire parameter; a non-String new value
 * fails the cast.
 */
package com.galnotec.project;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class TextParameterListener implements PropertyChangeListener{
	final WireParameter$TextParameter parameter;

	TextParameterListener(WireParameter$TextParameter param){
		this.parameter = param;
	}

	public void propertyChange(PropertyChangeEvent pce) {
		String novo = (String)pce.getNewValue();
		this.parameter.setValue(novo);
	}
}
