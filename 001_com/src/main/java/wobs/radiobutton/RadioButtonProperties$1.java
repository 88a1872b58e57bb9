package wobs.radiobutton;

import com.galnotec.undo.UndoableStringEdit;

final class RadioButtonProperties$1 extends UndoableStringEdit {

	final RadioButtonProperties properties;

	RadioButtonProperties$1(RadioButtonProperties radiobuttonproperties, String oldValue, String newValue) {
		super(oldValue, newValue);
		properties = radiobuttonproperties;
	}

	@Override
	public void setValue(String value) {
		properties.setGroup(value);
	}

}
