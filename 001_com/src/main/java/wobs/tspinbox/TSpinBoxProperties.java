package wobs.tspinbox;

import com.galnotec.propertyeditor.NumberPropertyEditor;
import com.galnotec.propertyeditor.PropertyEditorCollection;
import com.galnotec.propertyeditor.PropertyEditorCollectionFactory;
import com.galnotec.undo.UndoableIntegerEdit;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wobs.tcomponent.TComponentProperties;

public class TSpinBoxProperties extends TComponentProperties implements Externalizable, PropertyEditorCollectionFactory {

	static final long serialVersionUID = -238705178014051L;
	
	protected int stepProp = 1;
	
	/**
	 * Create new TSpinBox properties.
	 */
	public TSpinBoxProperties() {
		super(s(""));
		textProp = "";
		textPropIsInteger = true;
		setEnabledSupported(true);
		setTextSupported(true);
		setHAlignSupported(true);
		setVAlignSupported(true);
		setMinimumSupported(true);
		setMaximumSupported(true);
		setEditableSupported(true);
		setSubmitKeySupported(true);
	}
	
	public int getStepProp() {
		return stepProp;
	}
	
	public void setStepProp(int step) {
		if (stepProp != step) {
			UndoableIntegerEdit undoableEdit = new UndoableIntegerEdit(stepProp, step) {
				public void setValue(int newValue) {
					setStepProp(newValue);
				}
			};
			getUndoManager().addEdit(undoableEdit);
			stepProp = step;
			firePropertyChange(s(""), null, new Integer(step));
		}
	}

	public PropertyEditorCollection createPropertyEditorCollection() {
		PropertyEditorCollection peColl = super.createPropertyEditorCollection();
		
		NumberPropertyEditor pe = new NumberPropertyEditor(s(""), Messages.getString(s("")), new Integer(stepProp));
		pe.setMin(new Integer(0));
		pe.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				int newValue = (Integer) e.getNewValue();
				setStepProp(newValue);
			}});
		peColl.addPropertyEditor(pe);
		
		return peColl;
	}

	/**
	 * Called when a serialized object is written to a stream.
	 * Write out the step property.
	 * @param out The stream to write data to.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		try {
			super.writeExternal(out);
			out.writeInt(stepProp);
		} catch(Exception e) {
			e.printStackTrace();
			throw new IOException(e);
		}
	}

	/** 
	 * Read in a serialized object from an input stream.
	 * @param in The stream to read from.
	 */
	public void readExternal(ObjectInput in) {
		try {
			super.readExternal(in);
			stepProp = in.readInt();
		} catch(Exception e) {
			// one expected message is not reported
			if (!s("").equals(e.getMessage())) e.printStackTrace();
		}
	}
	
	/**
	 * Called to write out data for execution.
	 * @param out The stream to write data to.
	 */
	public void writeData(DataOutputStream out) {
		try {
			super.writeData(out);
			out.writeInt(stepProp);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private static String s(String javaString) {
		char[] chars = javaString.toCharArray();
		int length = chars.length;
		for (int i = 0; i < length; i++) {
			char c = chars[i];
			int ix = i % 5;
			chars[i] = (char)(c ^
					(ix == 0 ? 19 :
					ix == 1 ? 108 :
					ix == 2 ? 31 :
					ix == 3 ? 107 :
					25));
		}
		return new String(chars);
	}
}
