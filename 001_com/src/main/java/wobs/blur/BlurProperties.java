/*
 * Holds the editable blur amount for a blur element, starting at 5, and connects it to an editor,
 * the undo history and serialization. A change made in the number editor passes through
 * BlurValueListener into setBlurValue. setBlurValue records an undoable edit, stores the value and
 * fires a property change that the editor collection also receives. BlurValueEdit sends any value
 * it is given back into setBlurValue. writeExternal saves the amount at full precision and
 * writeData saves it as a truncated short.
 */
package wobs.blur;

import com.galnotec.project.WobProperties;
import com.galnotec.propertyeditor.NumberPropertyEditor;
import com.galnotec.propertyeditor.PropertyEditorCollection;
import com.galnotec.propertyeditor.PropertyEditorCollectionFactory;
import com.galnotec.undo.UndoableDoubleEdit;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class BlurProperties extends WobProperties implements Externalizable, PropertyEditorCollectionFactory {

	static final long serialVersionUID = -6164940762967635908L;
	/**
	 * Starts at 5; the editor built in createPropertyEditorCollection limits user input to 0
	 * through 30.
	 */
	private double blurValue = 5f;

	public void setBlurValue(double alpha) {

		// Equal values return early, so setting the current value again records no undo edit and
		// fires no event.
		if (blurValue != alpha) {

			// The edit is built from the old value before the field is overwritten below;
			// reversing the order would store the new value twice.
			BlurValueEdit ube = new BlurValueEdit(this, blurValue, alpha);

			getUndoManager().addEdit(ube);

			blurValue = alpha;
			// The editor collection registered in createPropertyEditorCollection is among the
			// listeners that get this change.
			firePropertyChange(decode(""), null, new Double(alpha));
		}
	}

	public double getBlurValue() {

		return blurValue;
	}

	public PropertyEditorCollection createPropertyEditorCollection() {

		PropertyEditorCollection pec = new PropertyEditorCollection(this);

		NumberPropertyEditor alphaEdit = new NumberPropertyEditor(decode(""),
				Messages.getString(decode("")), new Double(getBlurValue()));
		alphaEdit.setMin(new Double(0));
		alphaEdit.setMax(new Double(30));
		alphaEdit.addPropertyChangeListener(new BlurValueListener(this));
		pec.addPropertyEditor(alphaEdit);

		// Registering the collection here means it receives later property changes from this
		// object, including ones that do not come from its own editor.
		addPropertyChangeListener(pec);

		return pec;
	}

	public void writeExternal(ObjectOutput out) throws IOException {

		try {

			// A stream that is not an ObjectOutputStream makes this cast fail; the exception is
			// caught below and rethrown as an IOException.
			ObjectOutputStream stream = (ObjectOutputStream) out;

			super.writeExternal(stream);
			// The field order must match readExternal: superclass state first, then this double.
			stream.writeDouble(blurValue);

		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e);
		}
	}

	public void readExternal(ObjectInput in) {

		try {

			ObjectInputStream stream = (ObjectInputStream) in;

			super.readExternal(stream);
			// Reads in the same order as writeExternal; on any failure the exception is printed
			// and blurValue keeps its current value.
			blurValue = stream.readDouble();

		} catch (Exception e) {

			e.printStackTrace();

			if (!decode("").equals(e.getMessage()))
				e.printStackTrace();
		}
	}

	public void writeData(DataOutputStream dataOut) {

		try {

			// The cast truncates toward zero, so 5.7 is written as 5; BlurWob.readData reads a
			// short from the stream into its radius.
			dataOut.writeShort((short) blurValue);

		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	// reverses the XOR masking applied to string literals
	private static String decode(String s) {

		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {

			int key;
			// The key repeats with a period of five character positions.
			switch (i % 5) {
			case 0:
				key = 5;
				break;
			case 1:
				key = 124;
				break;
			case 2:
				key = 86;
				break;
			case 3:
				key = 73;
				break;
			default:
				key = 13;
				break;
			}
			// XOR with the same key undoes itself, so one routine both masks and unmasks.
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}

	private static final class BlurValueEdit extends UndoableDoubleEdit {

		final BlurProperties owner;

		BlurValueEdit(BlurProperties owner, double value, double property) {

			super(value, property);

			this.owner = owner;
		}

		public void setValue(double value) {

			// Goes through the normal setter, so its equality guard and change event apply.
			owner.setBlurValue(value);
		}
	}

	private static final class BlurValueListener implements PropertyChangeListener {

		final BlurProperties owner;

		BlurValueListener(BlurProperties owner) {

			this.owner = owner;
		}

		public void propertyChange(PropertyChangeEvent evt) {

			// A new value that is not a Double throws ClassCastException here.
			double value = ((Double) evt.getNewValue()).doubleValue();
			owner.setBlurValue(value);
		}
	}

}
