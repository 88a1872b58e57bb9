package wobs.thiddenvalue;

import com.galnotec.undo.UndoableStringEdit;

final class HiddenValueProperties$2
	extends UndoableStringEdit
{
	HiddenValueProperties$2(HiddenValueProperties parent, String oldValue, final String value)
	{
		super(oldValue, value);
		owner = parent;
	}

	final HiddenValueProperties owner;
	
	public void setValue(String v) {
		owner.setValue(v);
	}
}
