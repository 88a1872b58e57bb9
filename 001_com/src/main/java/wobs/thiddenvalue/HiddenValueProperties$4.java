package wobs.thiddenvalue;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class HiddenValueProperties$4 implements PropertyChangeListener
{
	HiddenValueProperties$4(HiddenValueProperties parent)
	{
		owner = parent;
	}

	// reference to parent object
	final HiddenValueProperties owner;
	
	public void propertyChange(PropertyChangeEvent evt) {
		String newValue = (String) evt.getNewValue();
		owner.setValue(newValue);
	}
}
