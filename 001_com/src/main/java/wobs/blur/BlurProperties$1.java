package wobs.blur;

import com.galnotec.undo.UndoableDoubleEdit;

final class BlurProperties$1 extends UndoableDoubleEdit {

	final BlurProperties owner;

	BlurProperties$1(BlurProperties owner, double value, double property) {

		super(value, property);

		this.owner = owner;
	}

	public void setValue(double value) {

		owner.setBlurValue(value);
	}
}
