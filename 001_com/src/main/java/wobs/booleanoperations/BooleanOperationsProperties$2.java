package wobs.booleanoperations;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class BooleanOperationsProperties$2 implements PropertyChangeListener {
	final BooleanOperationsProperties	owner;
	
	BooleanOperationsProperties$2(final BooleanOperationsProperties owner) {
		super();
		this.owner = owner;
	}
	
	public void propertyChange(final PropertyChangeEvent propertyChangeEvent) {
		final int index = (Integer) propertyChangeEvent.getNewValue();
		this.owner.setOutputIndex(this.owner.fromComboIndex(index));
	}
}
