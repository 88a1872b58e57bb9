package wobs.thiddenvalue;

import com.galnotec.undo.UndoableStringEdit;

final class HiddenValueProperties$1
	extends UndoableStringEdit
{
	HiddenValueProperties$1(HiddenValueProperties parent, String oldKey, final String key)
	{
		super(oldKey, key);
		owner = parent;
	}

	final HiddenValueProperties owner;
	
	public void setValue(String v) {
		owner.setKey(v);
	}
}
