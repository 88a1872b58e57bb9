/*
 * Holds a brightness adjustment as a double (default 50), with undo support, Java object
 * serialization and a binary export. The editor from createPropertyEditorCollection is a number
 * field given a minimum of −100 and a maximum of 100. Its changes return through
 * BrightnessValueListener, and undo or redo goes through BrightnessValueEdit. Both call
 * setBrightnessValue, which records an edit and fires a change event with the new value.
 */
package wobs.brightness;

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
import java.io.ObjectOutput;

public class BrightnessProperties extends WobProperties implements Externalizable, PropertyEditorCollectionFactory {
	static final long serialVersionUID = -7526946427652251629L;
	private double brightnessValue = 50;
	
	public void setBrightnessValue(double value) {
		// This is an exact double comparison, so an equal value adds no edit and fires no event.
		// There is no range check here, so values outside the editor bounds are stored as given.
		if (this.brightnessValue != value) {
			BrightnessValueEdit edit = new BrightnessValueEdit(this, this.brightnessValue, value);
			this.getUndoManager().addEdit(edit);
			this.brightnessValue = value;
			this.firePropertyChange(decode(""), //$NON-NLS-1$
					null, new Double(value));
		}
	}

	public double getBrightnessValue() {
		return brightnessValue;
	}

	public PropertyEditorCollection createPropertyEditorCollection() {
		PropertyEditorCollection props = new PropertyEditorCollection(this);
		NumberPropertyEditor editor = new NumberPropertyEditor(decode(""), Messages.getString(decode("")), new Double(getBrightnessValue())); //$NON-NLS-1$ //$NON-NLS-2$
		editor.setMin(new Double(-100));
		editor.setMax(new Double(100));
		editor.addPropertyChangeListener(new BrightnessValueListener(this));
		props.addPropertyEditor(editor);
		// The collection listens to this object, so undo and other programmatic changes reach the
		// editor.
		this.addPropertyChangeListener(props);
		return props;
	}

	/**
	 * Superclass state is written first and the double second, and readExternal must read in the
	 * same order.
	 */
	public void writeExternal(ObjectOutput stream) throws IOException {
		try {
			super.writeExternal(stream);
			stream.writeDouble(brightnessValue);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e);
		}
	}

	/**
	 * Failures are printed and not rethrown, so the value stays as it was, which is 50 on a fresh
	 * object.
	 */
	public void readExternal(ObjectInput in) {
		try {
			super.readExternal(in);
			brightnessValue = in.readDouble();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void writeData(DataOutputStream dos) {
		try {
			// The value is narrowed to float, so precision drops: 33.333333333333336 is written as
			// about 33.333332.
			dos.writeFloat((float) brightnessValue);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each character is XORed with one of five constants chosen by its index modulo 5, and a new
	 * string is returned.
	 */
	private static String decode(final String s) 
	{
	    final char[] chars = s.toCharArray();
	    final int l = chars.length;
	    for(int i = 0; i < l; i++)
	        switch(i % 5){
	    case 0: chars[i] ^= '3'; break;
	    case 1: chars[i] ^= '|'; break;
	    case 2: chars[i] ^= '}'; break;
	    case 3: chars[i] ^= 67; break;
	    default: chars[i] ^= 63;
	        }
	    return new String(chars);
	}

	private static final class BrightnessValueEdit extends UndoableDoubleEdit 
	{
		final BrightnessProperties	owner;

		BrightnessValueEdit(final BrightnessProperties owner, final double n, final double n2) {
			super(n, n2);
			this.owner = owner;
		}

		public void setValue(final double n) {
			this.owner.setBrightnessValue(n);
		}
	}

	private static final class BrightnessValueListener implements PropertyChangeListener {
		final BrightnessProperties	owner;
	
		BrightnessValueListener(final BrightnessProperties owner) {
			super();
			this.owner = owner;
		}
	
		public void propertyChange(final PropertyChangeEvent propertyChangeEvent) {
			// The cast throws if the event value is not a Double.
			final double value = (Double) propertyChangeEvent.getNewValue();
			this.owner.setBrightnessValue(value);
		}
	}
}
