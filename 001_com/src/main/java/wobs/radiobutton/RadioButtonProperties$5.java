package wobs.radiobutton;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class RadioButtonProperties$5 implements PropertyChangeListener {

	final RadioButtonProperties properties;

	RadioButtonProperties$5(RadioButtonProperties radiobuttonproperties) {
		properties = radiobuttonproperties;

	}

	public void propertyChange(PropertyChangeEvent event) {
		boolean value = ((Boolean)event.getNewValue()).booleanValue();
		properties.setSelected(value);
	}

}
