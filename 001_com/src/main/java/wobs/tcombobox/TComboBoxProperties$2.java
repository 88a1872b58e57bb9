package wobs.tcombobox;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class TComboBoxProperties$2 implements PropertyChangeListener {
	final TComboBoxProperties owner;
	        TComboBoxProperties$2(TComboBoxProperties object) {
			owner=object;
		}
	public void propertyChange( PropertyChangeEvent e ) {
		int selectedIndex = ( ( Integer ) e.getNewValue() ).intValue();
		owner.setSelectedIndex( selectedIndex );
	}
}
