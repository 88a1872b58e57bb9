package wobs.tpanel;

import com.galnotec.undo.UndoableBooleanEdit;

final class TPanelProperties$1 extends UndoableBooleanEdit{
	final TPanelProperties properties;
	
	TPanelProperties$1(TPanelProperties properties, boolean oldVal,	boolean newVal){
		super(oldVal, newVal);
		this.properties = properties;
	}

	@Override
	public void setValue(boolean value) {
		properties.setUseThemeColor(value);
	}
}
