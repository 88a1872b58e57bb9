package wobs.ttextarea;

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
import java.io.ObjectOutput;

import wobs.tcomponent.TComponentProperties;

/**
 * Properties and custom property edit GUI for TTextArea wobs.
 */
public class TTextAreaProperties extends TComponentProperties implements Externalizable, PropertyEditorCollectionFactory {

	static final long serialVersionUID = -706540187295484589L;
	
	protected boolean wrapProp;
	
	/**
	 * Create new TTextArea properties.
	 */
	public TTextAreaProperties() {
		super(s(""));
		wrapProp = false;
		textProp = "";
		columnsProp = 20;
		setEnabledSupported(true);
		setTextSupported(true);
		setColumnsSupported(true);
		setRowsSupported(true);
		setHAlignSupported(true);
		setVAlignSupported(true);
		setBorderSupported(true);
		setEditableSupported(true);
		setSubmitKeySupported(true);
	}
	
	public void setWrapProp(boolean wrap) {
		if (wrapProp != wrap) {
			UndoableBooleanEdit undoableEdit = new UndoableBooleanEdit(wrapProp, wrap) {
				public void setValue(boolean newValue) {
					setWrapProp(newValue);
				}
			};
			getUndoManager().addEdit(undoableEdit);
			wrapProp = wrap;
			firePropertyChange(s(""), null, new Boolean(wrap));
		}
	}
	
	public boolean getWrapProp() {
		return wrapProp;
	}

	public PropertyEditorCollection createPropertyEditorCollection() {
		PropertyEditorCollection peColl = super.createPropertyEditorCollection();
		
		BooleanPropertyEditor pe = new BooleanPropertyEditor(s(""), Messages.getString(s("")), getWrapProp());
		pe.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				boolean newValue = (Boolean) e.getNewValue();
				setWrapProp(newValue);
			}});
		peColl.addPropertyEditor(pe);
		
		return peColl;
	}

	/**
	 * Called when a serialized object is written to a stream.
	 * Write out the wrap property.
	 * @param out The stream to write data to.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		try {
			super.writeExternal(out);
			out.writeBoolean(wrapProp);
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
			wrapProp = in.readBoolean();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Called to write out data for execution.
	 * @param out The stream to write data to.
	 */
	public void writeData(DataOutputStream out) {
		try {
			super.writeData(out);
			out.writeBoolean(wrapProp);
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
					(ix == 0 ? 58 :
					ix == 1 ? 21 :
					ix == 2 ? 25 :
					ix == 3 ? 75 :
					37));
		}
		return new String(chars);
	}
}
