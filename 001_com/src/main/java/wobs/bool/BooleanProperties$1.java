package wobs.bool;

import com.galnotec.undo.UndoableBooleanEdit;

final class BooleanProperties$1 extends UndoableBooleanEdit {

	final BooleanProperties owner;

	BooleanProperties$1(BooleanProperties owner, boolean value, boolean property) {

		super(value, property);

		this.owner = owner;
	}

	public void setValue(boolean value) {

		owner.setValue(value);
	}
}
