package wobs.radiobutton;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class RadioButtonProperties$6 implements PropertyChangeListener {

	final RadioButtonProperties properties;

	RadioButtonProperties$6(RadioButtonProperties radiobuttonproperties) {
		properties = radiobuttonproperties;

	}

	public void propertyChange(PropertyChangeEvent event) {
		String s = (String)event.getNewValue();
		properties.setGroup(s);
	}

}
