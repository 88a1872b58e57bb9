package wobs.booleanoperations;

import com.galnotec.undo.UndoableIntegerEdit;

final class BooleanOperationsProperties$1 extends UndoableIntegerEdit {
	final BooleanOperationsProperties	owner;
	
	BooleanOperationsProperties$1(final BooleanOperationsProperties owner, final int n, final int n2) {
		super(n, n2);
		this.owner = owner;
	}
	
	public void setValue(final int n) {
		this.owner.setOutputIndex(n);
	}
}
