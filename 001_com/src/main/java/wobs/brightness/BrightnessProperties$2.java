package wobs.brightness;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class BrightnessProperties$2 implements PropertyChangeListener {
	final BrightnessProperties	owner;
	
	BrightnessProperties$2(final BrightnessProperties owner) {
		super();
		this.owner = owner;
	}
	
	public void propertyChange(final PropertyChangeEvent propertyChangeEvent) {
		final double value = (Double) propertyChangeEvent.getNewValue();
		this.owner.setBrightnessValue(value);
	}
}
