package wobs.tpanel;

import com.galnotec.undo.UndoableColorEdit;

import java.awt.Color;

final class TPanelProperties$2 extends UndoableColorEdit{
	final TPanelProperties properties;
	
	TPanelProperties$2(TPanelProperties properties, Color oldVal, Color newVal){
		super(oldVal, newVal);
		this.properties = properties;
	}

	@Override
	public void setValue(Color value) {
		properties.setColorProp(value);
	}
}
