/*
 * Undo entry for the push-at-startup flag; applying a value passes it back to the owner's setter.
 */
package wobs.titem;

import com.galnotec.undo.UndoableBooleanEdit;

final class PushAtStartupEdit extends UndoableBooleanEdit {
	
	final TItemProperties owner;

	PushAtStartupEdit(TItemProperties owner, boolean oldValue, boolean newValue) {
		super(oldValue, newValue);
		this.owner = owner;
	}

	public void setValue(boolean val)
	{
		owner.setPushAtStartupProp(val);	
	}

}
