package wobs.thiddenvalue;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class HiddenValueProperties$3 implements PropertyChangeListener
{
	HiddenValueProperties$3(HiddenValueProperties parent)
	{
		owner = parent;
	}

	final HiddenValueProperties owner;
	
	public void propertyChange(PropertyChangeEvent evt) {
		String newKey = (String) evt.getNewValue();
		owner.setKey(newKey);
	}
}
