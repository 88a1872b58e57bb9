package wobs.radiobutton;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class RadioButtonProperties$8 implements PropertyChangeListener {

	final RadioButtonProperties properties;

	RadioButtonProperties$8(RadioButtonProperties radiobuttonproperties) {
		properties = radiobuttonproperties;

	}

	public void propertyChange(PropertyChangeEvent event) {
		String value = (String)event.getNewValue();
		properties.setSubmitValueProp(value);
	}

}
