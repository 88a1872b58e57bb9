package com.galnotec.project;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Sets the name of the model to the new value of a property change.
 */
final class WobNameListener implements PropertyChangeListener {
	final WobModel model;

	WobNameListener(final WobModel model) {
		this.model = model;
	}

	public void propertyChange(final PropertyChangeEvent propertyChangeEvent) {
		model.setName((String) propertyChangeEvent.getNewValue());
	}
}
