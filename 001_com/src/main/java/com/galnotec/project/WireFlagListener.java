/*
 * Forwards a Boolean property change to the wire's setBreakPoint; a null or non-Boolean new value
 * throws before the wire changes.
 */
package com.galnotec.project;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class WireFlagListener implements PropertyChangeListener {
	final WireModel wire;

	WireFlagListener(WireModel wire) {
		this.wire = wire;
	}

	public void propertyChange(PropertyChangeEvent pce){
		boolean nova = ((Boolean)pce.getNewValue()).booleanValue();
		wire.setBreakPoint(nova);
	}
}
