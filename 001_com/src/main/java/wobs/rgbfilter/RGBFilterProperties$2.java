package wobs.rgbfilter;

import com.galnotec.undo.UndoableIntegerEdit;

final class RGBFilterProperties$2 extends UndoableIntegerEdit {
	final RGBFilterProperties owner;

	RGBFilterProperties$2(RGBFilterProperties owner, int oval, int val) {
		super(oval, val);
		this.owner = owner;
	}

	@Override
	public void setValue(int v) {
		owner.setGreenLevel(v);
	}
}
