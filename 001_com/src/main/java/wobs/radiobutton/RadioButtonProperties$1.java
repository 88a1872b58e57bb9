package wobs.radiobutton;

import com.galnotec.undo.UndoableStringEdit;

final class RadioButtonProperties$1 extends UndoableStringEdit {

	final RadioButtonProperties properties;

	RadioButtonProperties$1(RadioButtonProperties radiobuttonproperties, String oldValue, String newValue) {
		properties = radiobuttonproperties;
		super(oldValue, newValue);
	}

	@Override
	public void setValue(String value) {
		properties.setGroup(value);
	}

}
