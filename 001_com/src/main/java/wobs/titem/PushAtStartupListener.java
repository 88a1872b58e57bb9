/*
 * Passes a property editor's new value, which must be a Boolean, to the owner's push-at-startup
 * setter.
 */
package wobs.titem;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class PushAtStartupListener implements PropertyChangeListener {

	final TItemProperties owner;

	PushAtStartupListener(TItemProperties owner) {
		this.owner = owner;
	}

	public void propertyChange(PropertyChangeEvent event) {
		boolean val = ((Boolean)event.getNewValue()).booleanValue();
		owner.setPushAtStartupProp(val);		
	}

}
