/*
 * Undo entry for the index property; applying a value passes it back to the owner's setter.
 */
package wobs.titem;

import com.galnotec.undo.UndoableIntegerEdit;

final class IndexEdit extends UndoableIntegerEdit {
	
	final TItemProperties owner;

	IndexEdit(TItemProperties owner, int oldValue, int newValue) {
		super(oldValue, newValue);
		this.owner = owner;
	}

	public void setValue(int val)
	{
		owner.setIndexProp(val);	
	}

}
