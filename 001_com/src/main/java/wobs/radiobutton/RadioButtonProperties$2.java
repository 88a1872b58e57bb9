package wobs.radiobutton;

import com.galnotec.undo.UndoableStringEdit;

final class RadioButtonProperties$2 extends UndoableStringEdit {

	final RadioButtonProperties properties;

	RadioButtonProperties$2(RadioButtonProperties radiobuttonproperties, String oldValue, String newValue) {
		super(oldValue, newValue);
		properties = radiobuttonproperties;
	}

	@Override
	public void setValue(String value) {
		properties.setSubmitKeyProp(value);
	}

}
