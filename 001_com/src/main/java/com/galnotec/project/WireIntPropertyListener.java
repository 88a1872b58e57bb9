/*
 * Takes the Integer new value of a property change and applies it as the wire's color index; null
 * or non-Integer values throw.
 */
package com.galnotec.project;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class WireIntPropertyListener implements PropertyChangeListener {
	final WireModel wire;

	WireIntPropertyListener(WireModel wire) {
		this.wire = wire;
	}

	public void propertyChange(PropertyChangeEvent pce) {
		int nova = ((Integer)pce.getNewValue()).intValue();
		wire.setColorIndex(nova);
	}
}
