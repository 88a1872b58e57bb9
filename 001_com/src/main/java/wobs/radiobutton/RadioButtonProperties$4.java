package wobs.radiobutton;

import com.galnotec.undo.UndoableBooleanEdit;

final class RadioButtonProperties$4 extends UndoableBooleanEdit {

	final RadioButtonProperties properties;

	RadioButtonProperties$4(RadioButtonProperties radiobuttonproperties, boolean oldValue, boolean newValue) {
		super(oldValue, newValue);
		properties = radiobuttonproperties;
	}

	@Override
	public void setValue(boolean value) {
		properties.setSelected(value);
	}

}
