/*
 * Edits a key/value string pair for a wob in the editor. It saves the pair through Externalizable,
 * writes it to a data stream for the player, and exposes it as two string property editors. Each
 * setter records an undo edit and fires a property change. Editor input returns to the same
 * setters through the listener classes, and the edit classes call them again.
 */
package wobs.thiddenvalue;

import com.galnotec.project.WobProperties;
import com.galnotec.propertyeditor.PropertyEditorCollection;
import com.galnotec.propertyeditor.PropertyEditorCollectionFactory;
import com.galnotec.propertyeditor.StringPropertyEditor;
import com.galnotec.undo.UndoableStringEdit;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class HiddenValueProperties extends WobProperties
		implements Externalizable, PropertyEditorCollectionFactory {

	static final long serialVersionUID = 8445124125050511954L;

	// for serialization
	private String key = decode("");
	private String value = decode("");

	/**
	 * The cast expects an ObjectOutputStream. Any failure, including a failed cast, is printed and
	 * rethrown as an IOException. The key and then the value are written after the superclass
	 * state, and readExternal must read them in that order.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		try {
			ObjectOutputStream objStream = ((ObjectOutputStream) out);
			super.writeExternal(objStream);

			objStream.writeUTF(key);
			objStream.writeUTF(value);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e);
		}
	}

	/**
	 * Reads in the same order as writeExternal. A failure is printed and swallowed, so only the
	 * fields read before it change.
	 */
	public void readExternal(ObjectInput in) {
		try {
			ObjectInputStream objStream = ((ObjectInputStream) in);
			super.readExternal(objStream);

			key = objStream.readUTF();
			value = objStream.readUTF();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String toString() {
		return key + "" + value;
	}

	public void setKey(String key) {
		if (this.key != key) {
			// The edit captures the old and new key before the field changes. The event then
			// carries null as the old value and a copy of the new key.
			KeyEdit edit = new KeyEdit(this, this.key, key);
			getUndoManager().addEdit(edit);
			this.key = key;
			firePropertyChange(decode(""), null, new String(key));
		}
	}

	public String getKey() {
		return this.key;
	}

	public void setValue(String value) {
		if (this.value != value) {
			ValueEdit edit = new ValueEdit(this, this.value, value);
			getUndoManager().addEdit(edit);
			this.value = value;
			firePropertyChange(decode(""), null, new String(value));
		}
	}

	public String getValue() {
		return this.value;
	}

	/**
	 * Builds one editor per field, each seeded with a copy of the current string, and routes user
	 * input back into setKey or setValue. The collection is registered as a listener last, so it
	 * receives the change events that the setters fire.
	 */
	public PropertyEditorCollection createPropertyEditorCollection() {
		PropertyEditorCollection collection = new PropertyEditorCollection(this);
		StringPropertyEditor key = new StringPropertyEditor(decode(""),
				Messages.getString(decode("")),
				new String(getKey()));
		key.addPropertyChangeListener(new KeyChangeListener(this));
		collection.addPropertyEditor(key);

		StringPropertyEditor value = new StringPropertyEditor(
				decode(""),
				Messages.getString(decode("")),
				new String(getValue()));
		value.addPropertyChangeListener(new ValueChangeListener(this));
		collection.addPropertyEditor(value);

		addPropertyChangeListener(collection);
		return collection;
	}

	/**
	 * Writes the key and then the value, the order in which HiddenValueWob.readData reads them. An
	 * IOException is printed and any remaining write is skipped.
	 */
	public void writeData(DataOutputStream dout) {
		try {

			dout.writeUTF(getKey());
			dout.writeUTF(getValue());

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/*
	* Reverses the XOR obfuscation of a string literal
	*/
	private static String decode(String crypted) {
		char decrypted[] = crypted.toCharArray();
		int len = crypted.length();
		int c;
		for (int i = 0; i < len; i++) {
			// Each character is XORed with a key chosen by its index mod 5, so index 7 uses 81.
			c = i % 5;
			switch (c) {
				case 1:
					c = 23;
					break;
				case 2:
					c = 81;
					break;
				case 3:
					c = 107;
					break;
				case 4:
					c = 7;
					break;
				case 0:
					c = 127;
					break;
			}
			decrypted[i] = (char) (decrypted[i] ^ c);
		}
		return new String(decrypted);
	}

	/**
	 * setValue forwards the string to setKey. Applying this edit therefore records a new edit and
	 * fires a change, just as user input does.
	 */
	private static final class KeyEdit
		extends UndoableStringEdit
	{
		KeyEdit(HiddenValueProperties parent, String oldKey, final String key)
		{
			super(oldKey, key);
			owner = parent;
		}

		final HiddenValueProperties owner;
	
		public void setValue(String v) {
			owner.setKey(v);
		}
	}

	private static final class ValueEdit
		extends UndoableStringEdit
	{
		ValueEdit(HiddenValueProperties parent, String oldValue, final String value)
		{
			super(oldValue, value);
			owner = parent;
		}

		final HiddenValueProperties owner;
	
		public void setValue(String v) {
			owner.setValue(v);
		}
	}

	private static final class KeyChangeListener implements PropertyChangeListener
	{
		KeyChangeListener(HiddenValueProperties parent)
		{
			owner = parent;
		}

		final HiddenValueProperties owner;
	
		public void propertyChange(PropertyChangeEvent evt) {
			// The cast requires the event's new value to be a String or null.
			String newKey = (String) evt.getNewValue();
			owner.setKey(newKey);
		}
	}

	private static final class ValueChangeListener implements PropertyChangeListener
	{
		ValueChangeListener(HiddenValueProperties parent)
		{
			owner = parent;
		}

		// reference to parent object
		final HiddenValueProperties owner;
	
		public void propertyChange(PropertyChangeEvent evt) {
			String newValue = (String) evt.getNewValue();
			owner.setValue(newValue);
		}
	}
}
