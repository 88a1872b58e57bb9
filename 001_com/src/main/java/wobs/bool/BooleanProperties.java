/*
 * Holds two boolean settings for a boolean element: a value that starts true and a startup push
 * flag that starts false. Each has its own editor, undo edits and serialization. An editor change
 * passes through a listener into the matching setter, which records an undoable edit, updates the
 * field and fires a property change that the editor collection also receives. toString shows a
 * localized label chosen by the value. writeExternal always writes both flags, but readExternal
 * reads the second one only for file format 12 or later.
 */
package wobs.bool;

import com.galnotec.project.Project;
import com.galnotec.project.WobProperties;
import com.galnotec.propertyeditor.BooleanPropertyEditor;
import com.galnotec.propertyeditor.PropertyEditorCollection;
import com.galnotec.propertyeditor.PropertyEditorCollectionFactory;
import com.galnotec.undo.UndoableBooleanEdit;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class BooleanProperties extends WobProperties implements Externalizable, PropertyEditorCollectionFactory {

	static final long serialVersionUID = 3392609606122409387L;
	private boolean value = true;
	private boolean startupPush;

	/**
	 * The label depends on value only; startupPush does not affect it.
	 */
	public String toString() {

		if (value)
			return Messages.getString(decode(""));
		else
			return Messages.getString(decode(""));
	}

	public void writeExternal(ObjectOutput out) throws IOException {

		try {

			// A stream that is not an ObjectOutputStream fails this cast; the exception is logged
			// and rethrown as an IOException.
			ObjectOutputStream stream = (ObjectOutputStream) out;

			super.writeExternal(stream);
			stream.writeBoolean(value);
			// Both flags are always written, so saved data has the layout that readExternal
			// expects from format 12 onward.
			stream.writeBoolean(startupPush);

		} catch (Exception e) {
			System.out.println(decode("") + e);
			throw new IOException(e);
		}
	}

	public void readExternal(ObjectInput in) {

		try {

			ObjectInputStream stream = (ObjectInputStream) in;

			super.readExternal(stream);
			value = stream.readBoolean();

			// Files older than format 12 lack the second flag, so startupPush keeps its current
			// value, which is false for a new object.
			if (Project.fileFormatVersion >= 12)
				startupPush = stream.readBoolean();

		} catch (Exception e) {

			// Any failure is logged and swallowed, and fields not yet read keep their previous
			// values.
			System.out.println(decode("") + e);

			if (!decode("").equals(e.getMessage()))
				e.printStackTrace();
		}
	}

	public void setValue(boolean aValue) {

		// Equal values return early, so setting the current value produces no undo edit and no
		// event.
		if (value != aValue) {

			// The edit is built from the old value before the field is assigned.
			ValueEdit ube = new ValueEdit(this, value, aValue);

			getUndoManager().addEdit(ube);

			value = aValue;
			firePropertyChange(decode(""), null, new Boolean(value));
		}
	}

	public boolean getValue() {

		return value;
	}

	public void setStartupPush(boolean aValue) {

		// Same guard as setValue, applied to the startup flag.
		if (startupPush != aValue) {

			StartupPushEdit ube = new StartupPushEdit(this, startupPush, aValue);

			getUndoManager().addEdit(ube);

			startupPush = aValue;
			firePropertyChange(decode(""), null, new Boolean(startupPush));
		}
	}

	public boolean getStartupPush() {

		return startupPush;
	}

	public PropertyEditorCollection createPropertyEditorCollection() {

		PropertyEditorCollection pec = new PropertyEditorCollection(this);

		// Each editor has its own listener, so editing one flag never changes the other.
		BooleanPropertyEditor visEditor = new BooleanPropertyEditor(
				decode(""), Messages.getString(decode("")), getValue());
		visEditor.addPropertyChangeListener(new ValueListener(this));
		pec.addPropertyEditor(visEditor);

		BooleanPropertyEditor visEditor1 = new BooleanPropertyEditor(
				decode(""), Messages.getString(decode("")), getStartupPush());
		visEditor1.addPropertyChangeListener(new StartupPushListener(this));
		pec.addPropertyEditor(visEditor1);

		// The collection receives this object's later property changes.
		addPropertyChangeListener(pec);

		return pec;
	}

	public void writeData(DataOutputStream dataOut) {

		try {

			dataOut.writeBoolean(value);
			// Written in the same order as writeExternal, value and then startupPush, one byte
			// each.
			dataOut.writeBoolean(startupPush);

		} catch (IOException e) {

			System.out.println(e);
		}
	}

	// reverses the XOR masking applied to string literals
	private static String decode(String s) {

		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {

			int key;
			// The key is chosen by position modulo five, so the pattern repeats every five
			// characters.
			switch (i % 5) {
			case 0:
				key = 43;
				break;
			case 1:
				key = 24;
				break;
			case 2:
				key = 25;
				break;
			case 3:
				key = 114;
				break;
			default:
				key = 79;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}

	private static final class ValueEdit extends UndoableBooleanEdit {

		final BooleanProperties owner;

		ValueEdit(BooleanProperties owner, boolean value, boolean property) {

			super(value, property);

			this.owner = owner;
		}

		public void setValue(boolean value) {

			// Goes through the setter so its guard, undo edit and event apply.
			owner.setValue(value);
		}
	}

	private static final class StartupPushEdit extends UndoableBooleanEdit {

		final BooleanProperties owner;

		StartupPushEdit(BooleanProperties owner, boolean startupPush, boolean property) {

			super(startupPush, property);

			this.owner = owner;
		}

		public void setValue(boolean newValue) {

			// Goes through setStartupPush so its guard and event apply to undone values too.
			owner.setStartupPush(newValue);
		}
	}

	private static final class ValueListener implements PropertyChangeListener {

		final BooleanProperties owner;

		ValueListener(BooleanProperties owner) {

			this.owner = owner;
		}

		public void propertyChange(PropertyChangeEvent evt) {

			// A new value that is not a Boolean throws ClassCastException.
			boolean aValue = ((Boolean) evt.getNewValue()).booleanValue();
			owner.setValue(aValue);
		}
	}

	private static final class StartupPushListener implements PropertyChangeListener {

		final BooleanProperties owner;

		StartupPushListener(BooleanProperties owner) {

			this.owner = owner;
		}

		public void propertyChange(PropertyChangeEvent evt) {

			boolean aValue = ((Boolean) evt.getNewValue()).booleanValue();
			owner.setStartupPush(aValue);
		}
	}
}
