package wobs.brightness;

import com.galnotec.undo.UndoableDoubleEdit;

final class BrightnessProperties$1 extends UndoableDoubleEdit 
{
	final BrightnessProperties	owner;

	BrightnessProperties$1(final BrightnessProperties owner, final double n, final double n2) {
		super(n, n2);
		this.owner = owner;
	}

	public void setValue(final double n) {
		this.owner.setBrightnessValue(n);
	}
}
