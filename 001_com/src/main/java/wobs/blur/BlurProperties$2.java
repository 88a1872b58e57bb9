package wobs.blur;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class BlurProperties$2 implements PropertyChangeListener {

	final BlurProperties owner;

	BlurProperties$2(BlurProperties owner) {

		this.owner = owner;
	}

	public void propertyChange(PropertyChangeEvent evt) {

		double value = ((Double) evt.getNewValue()).doubleValue();
		owner.setBlurValue(value);
	}
}
