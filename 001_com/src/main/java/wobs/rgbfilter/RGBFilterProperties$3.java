package wobs.rgbfilter;

import com.galnotec.undo.UndoableIntegerEdit;

final class RGBFilterProperties$3 extends UndoableIntegerEdit {
	final RGBFilterProperties owner;

	RGBFilterProperties$3(RGBFilterProperties owner, int oval, int val) {
		super(oval, val);
		this.owner = owner;
	}

	@Override
	public void setValue(int v) {
		owner.setBlueLevel(v);
	}
}
