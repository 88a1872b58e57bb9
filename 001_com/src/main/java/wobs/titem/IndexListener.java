/*
 * Passes a property editor's new value, which must be an Integer, to the owner's index setter.
 */
package wobs.titem;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class IndexListener implements PropertyChangeListener {

	final TItemProperties owner;

	IndexListener(TItemProperties owner) {
		this.owner = owner;
	}

	public void propertyChange(PropertyChangeEvent event) {
		int val = ((Integer)event.getNewValue()).intValue();
		owner.setIndexProp(val);		
	}

}
