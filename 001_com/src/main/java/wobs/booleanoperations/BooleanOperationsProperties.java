/*
 * Holds the output-mode setting of a boolean-operations node as an int (default 3), with undo
 * support, Java object serialization and a compact binary export. The combo-box editor built by
 * createPropertyEditorCollection shows the setting at a different position. toComboIndex maps the
 * stored value to an entry, and fromComboIndex maps a chosen entry back. Editor changes arrive
 * through OutputIndexListener and undo or redo goes through OutputIndexEdit. Both call
 * setOutputIndex, which records an undoable edit and fires a change event carrying the combo
 * position.
 */
package wobs.booleanoperations;

import com.galnotec.project.WobProperties;
import com.galnotec.propertyeditor.ComboBoxPropertyEditor;
import com.galnotec.propertyeditor.PropertyEditorCollection;
import com.galnotec.propertyeditor.PropertyEditorCollectionFactory;
import com.galnotec.undo.UndoableIntegerEdit;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class BooleanOperationsProperties extends WobProperties implements Externalizable, PropertyEditorCollectionFactory {
	static final long serialVersionUID = -4738282897948224029L;
	/**
	 * By toComboIndex, stored value 3 shows as combo entry 2.
	 */
	private int outputIndex = 3;

	/**
	 * Superclass state is written first and the index second, and readExternal reads in the same
	 * order, so the two must change together. A failure, including a stream that is not an
	 * ObjectOutputStream, is printed and rethrown as IOException.
	 */
	public void writeExternal(ObjectOutput stream) throws IOException {
		try {
			ObjectOutputStream out = (ObjectOutputStream) stream;
			super.writeExternal(out);
			out.writeInt(outputIndex);
		} catch (Exception e) {
			System.out.println(decode("") + e);
			throw new IOException(e);
		}
	}

	/**
	 * Any failure is printed and not rethrown, so outputIndex keeps its previous value, which is 3
	 * on a fresh object.
	 */
	public void readExternal(ObjectInput stream) {
		try {
			ObjectInputStream in = (ObjectInputStream) stream;
			super.readExternal(in);
			outputIndex = in.readInt();
		} catch (Exception e) {
			System.out.println(decode("") + e);
			if (!decode("").equals(e.getMessage())) //$NON-NLS-1$
				e.printStackTrace();
		}
	}

	public void setOutputIndex(int outputIndex) {
		// An equal value produces no undo edit and no event.
		if (this.outputIndex != outputIndex) {
			OutputIndexEdit edit = new OutputIndexEdit(this, this.outputIndex, outputIndex);
			this.getUndoManager().addEdit(edit);
			this.outputIndex = outputIndex;
			// The event carries the combo position, not the stored value: storing 0 fires 3.
			this.firePropertyChange(decode(""), //$NON-NLS-1$
					null, new Integer(toComboIndex(outputIndex)));
		}

	}

	public int getOutputIndex() {
		return outputIndex;
	}

	/**
	 * This is the inverse of toComboIndex for entries 0 to 3, and any other entry maps to 0.
	 * Example: entry 2 gives 3, and toComboIndex(3) gives 2 back.
	 */
	final int fromComboIndex(int i) {
		switch (i) {
		case 0:
			return 1;
		case 1:
			return 2;
		case 2:
			return 3;
		case 3:
		default:
			return 0;
		}
	}

	/**
	 * Values outside 0 to 3 land on entry 2, the same entry as 3.
	 */
	private int toComboIndex(int i) {
		switch (i) {
		case 0:
			return 3;
		case 1:
			return 0;
		case 2:
			return 1;
		case 3:
		default:
			return 2;
		}
	}

	public PropertyEditorCollection createPropertyEditorCollection() {
		PropertyEditorCollection props = new PropertyEditorCollection(this);
		ComboBoxPropertyEditor editor = new ComboBoxPropertyEditor(
				decode(""), Messages.getString(decode("")), new String[] { Messages.getString(decode("")), //$NON-NLS-1$
						Messages.getString(decode("")), Messages.getString(decode("")), //$NON-NLS-1$
						Messages.getString(decode("")) }, toComboIndex(outputIndex));
		// Editor selections return through OutputIndexListener. The collection listens to this
		// object, so programmatic changes such as undo reach the editor.
		editor.addPropertyChangeListener(new OutputIndexListener(this));
		props.addPropertyEditor(editor);
		this.addPropertyChangeListener(props);
		return props;
	}

	/**
	 * The raw stored index is written as one int, not the combo position. Write errors are printed
	 * and ignored.
	 */
	public void writeData(DataOutputStream dos) {
		try {
			dos.writeInt(outputIndex);
		} catch (Exception e) {
			System.out.println(e);
		}
	}
	
	/**
	 * Each character is XORed with one of five constants chosen by its index modulo 5 into a
	 * copied array, and the result is returned as a new string.
	 */
	private static String decode(final String s)  {
	    final char[] chars = s.toCharArray();
	    final int l = chars.length;
	    for(int i = 0; i < l; i++)
	        switch(i % 5){
	    case 0: chars[i] ^= 'b'; break;
	    case 1: chars[i] ^= 96; break;
	    case 2: chars[i] ^= ',' ; break;
	    case 3: chars[i] ^= 111;; break;
	    default: chars[i] ^= '\n';;
	        }
	    return new String(chars);
	}

	private static final class OutputIndexEdit extends UndoableIntegerEdit {
		final BooleanOperationsProperties	owner;
	
		OutputIndexEdit(final BooleanOperationsProperties owner, final int n, final int n2) {
			super(n, n2);
			this.owner = owner;
		}
	
		public void setValue(final int n) {
			this.owner.setOutputIndex(n);
		}
	}

	private static final class OutputIndexListener implements PropertyChangeListener {
		final BooleanOperationsProperties	owner;
	
		OutputIndexListener(final BooleanOperationsProperties owner) {
			super();
			this.owner = owner;
		}
	
		public void propertyChange(final PropertyChangeEvent propertyChangeEvent) {
			// The new value is a combo position, so it is converted before it is stored.
			final int index = (Integer) propertyChangeEvent.getNewValue();
			this.owner.setOutputIndex(this.owner.fromComboIndex(index));
		}
	}
}
