package wobs.radiobutton;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class RadioButtonProperties$7 implements PropertyChangeListener {

	final RadioButtonProperties properties;

	RadioButtonProperties$7(RadioButtonProperties radiobuttonproperties) {
		properties = radiobuttonproperties;

	}

	public void propertyChange(PropertyChangeEvent event) {
		String value = (String)event.getNewValue();
		properties.setSubmitKeyProp(value);
	}

}
