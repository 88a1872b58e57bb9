package wobs.bool;

import com.galnotec.undo.UndoableBooleanEdit;

final class BooleanProperties$2 extends UndoableBooleanEdit {

	final BooleanProperties owner;

	BooleanProperties$2(BooleanProperties owner, boolean startupPush, boolean property) {

		super(startupPush, property);

		this.owner = owner;
	}

	public void setValue(boolean newValue) {

		owner.setStartupPush(newValue);
	}
}
