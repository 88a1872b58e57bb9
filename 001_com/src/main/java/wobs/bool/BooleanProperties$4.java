package wobs.bool;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class BooleanProperties$4 implements PropertyChangeListener {

	final BooleanProperties owner;

	BooleanProperties$4(BooleanProperties owner) {

		this.owner = owner;
	}

	public void propertyChange(PropertyChangeEvent evt) {

		boolean aValue = ((Boolean) evt.getNewValue()).booleanValue();
		owner.setStartupPush(aValue);
	}
}
