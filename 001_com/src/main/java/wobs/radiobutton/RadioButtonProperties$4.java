package wobs.radiobutton;

import com.galnotec.undo.UndoableBooleanEdit;

final class RadioButtonProperties$4 extends UndoableBooleanEdit {

	final RadioButtonProperties properties;

	RadioButtonProperties$4(RadioButtonProperties radiobuttonproperties, boolean oldValue, boolean newValue) {
		properties = radiobuttonproperties;
		super(oldValue, newValue);
	}

	@Override
	public void setValue(boolean value) {
		properties.setSelected(value);
	}

}
