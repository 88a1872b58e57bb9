/*
 * Stores the editor-side settings of a two-number wob: an X value, a Y value and a startup-push
 * flag. Each setter records an undoable edit whose undo and redo call the same setter, and then
 * fires a property change. createPropertyEditorCollection builds editors wired to these setters
 * and registers the collection to receive those changes. The values are saved through
 * externalization and as raw data in writeData, both in the order X, Y, flag.
 */
package wobs.number2d;

import com.galnotec.project.Project;
import com.galnotec.project.WobProperties;
import com.galnotec.propertyeditor.BooleanPropertyEditor;
import com.galnotec.propertyeditor.NumberPropertyEditor;
import com.galnotec.propertyeditor.PropertyEditorCollection;
import com.galnotec.propertyeditor.PropertyEditorCollectionFactory;
import com.galnotec.undo.UndoableBooleanEdit;
import com.galnotec.undo.UndoableDoubleEdit;
import com.galnotec.utils.WFUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

/**
 * The properties of the TwoDNumber WOB
 */
public class TwoDNumberProperties extends WobProperties implements Externalizable, PropertyEditorCollectionFactory {

	static final long	serialVersionUID	= 4706859416618107347L;

	private double	valueX;
	private double	valueY;
	private boolean	startupPush;

    
	public void writeExternal(ObjectOutput out) throws IOException {
		try {
			// The cast requires the stream to be an ObjectOutputStream; any failure is printed and
			// rethrown as an IOException.
			ObjectOutputStream oos = (ObjectOutputStream)out;
			super.writeExternal(oos);
			oos.writeDouble(valueX);
			oos.writeDouble(valueY);
			oos.writeBoolean(startupPush);
		} catch (Exception e) {System.out.println(decodeString("")+e); throw new IOException(e);}
	}
	
	public void readExternal(ObjectInput in) {
		try {
			ObjectInputStream ois = (ObjectInputStream)in;
			super.readExternal(ois);
			valueX = ois.readDouble();
			valueY = ois.readDouble();
			// Data from file format versions before 12 has no flag, so there the field keeps its
			// current value.
			if (Project.fileFormatVersion>=12)
				startupPush = ois.readBoolean();
		} 
		catch (Exception e) 
		{
			// Read errors are not rethrown; the error is printed, and a stack trace follows unless
			// the message matches a decoded string.
			System.out.println(decodeString("")+e);
			if (!decodeString("").equals(e.getMessage()))
				e.printStackTrace();
		}
	}
	
    
	public String toString() {
		String x=""+valueX;
		// When the text ends with the suffix given by decodeString, its last two characters are
		// cut; Y is treated the same way below.
		if (x.endsWith(decodeString("")))
			x = x.substring(0,x.length()-2);
		
		String y=""+valueY;
		if (y.endsWith(decodeString("")))
			y = y.substring(0,y.length()-2);
		
		// Both texts fill the placeholders of a localized pattern looked up through Messages.
		return WFUtils.format(Messages.getString(decodeString("")), new Object[]{x,y});
	}
	
	
	public void setValueX(final double value) {
		
		// When the value is unchanged, nothing is recorded and no event is fired.
		if (valueX != value)
		{
			// Undo and redo go back through setValueX, so the field update and the change event
			// happen the same way as for a user edit.
			UndoableDoubleEdit edit = new UndoableDoubleEdit(valueX, value) {
				public void setValue(double v) 
				{
					setValueX(v);
				}
			};
			
			// The edit is registered before the field changes, and the event carries null as its
			// old value.
			getUndoManager().addEdit(edit);
			valueX = value;
			
			firePropertyChange(decodeString(""), null, new Double(value));
		}
	}
	
	public void setValueY(final double value) {
		
		// Works the same way as setValueX, for the Y value.
		if (valueY != value)
		{
			UndoableDoubleEdit edit = new UndoableDoubleEdit(valueY, value) {
				public void setValue(double v) 
				{
					setValueY(v);
				}
			};
			
			getUndoManager().addEdit(edit);
			valueY = value;
			
			firePropertyChange(decodeString(""), null, new Double(value));
		}
	}
	
	public void setStartupPush(final boolean value) {
		// Works the same way as the number setters, using a boolean edit and a Boolean event
		// value.
		if (startupPush != value)
		{
			UndoableBooleanEdit edit = new UndoableBooleanEdit(startupPush, value) {
				public void setValue(boolean v) 
				{
					setStartupPush(v);
				}
			};
			
			getUndoManager().addEdit(edit);
			startupPush = value;
			
			firePropertyChange(decodeString(""), null, new Boolean(value));
		}
	}
	
	public boolean isStartupPush(){
		return startupPush;
	}
	
	public double getValueX() {
		return valueX;
	}
	
	public double getValueY() {
		return valueY;
	}
	
	/**
	 * Each editor starts from the current value and calls the matching setter when the user
	 * changes it.
	 */
	public PropertyEditorCollection createPropertyEditorCollection() {
	  PropertyEditorCollection collection = new PropertyEditorCollection(this);
	  {
		  	final NumberPropertyEditor edit = new NumberPropertyEditor(decodeString(""), Messages.getString(decodeString("")), new Double(getValueX()));

			edit.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					double val = ((Double)evt.getNewValue()).doubleValue();
					setValueX(val);					
				}
			});
			collection.addPropertyEditor(edit);
	  }
	  {
		  	final NumberPropertyEditor edit = new NumberPropertyEditor(decodeString(""), Messages.getString(decodeString("")), new Double(getValueY()));

			edit.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					double val = ((Double)evt.getNewValue()).doubleValue();
					setValueY(val);					
				}
			});
			collection.addPropertyEditor(edit);
	  }

	  
	  {
		  	final BooleanPropertyEditor edit = new BooleanPropertyEditor(decodeString(""), Messages.getString(decodeString("")), isStartupPush());

		  	edit.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					boolean val = ((Boolean)evt.getNewValue()).booleanValue();
					setStartupPush(val);					
				}
			});
			collection.addPropertyEditor(edit);
	  }
	
	  // Registering the collection lets it receive the events that the setters fire, including
	  // those caused by undo.
	  addPropertyChangeListener(collection);
	  return collection;
	}
	
	 /**
	  * Writes the same three values as writeExternal, without the superclass data; a failure is
	  * only printed.
	  */
	 public void writeData(DataOutputStream out) {
			try {
				out.writeDouble(valueX);
				out.writeDouble(valueY);
				out.writeBoolean(startupPush);
			} catch (Exception e) {
				System.out.println(e);
			}
		}

		/**
		 * Works like the decoder in Messages but with its own five keys, so index 3 uses key 83.
		 */
		private static String decodeString(String s) {
			char[] chars = s.toCharArray();
			for (int i = 0, n = chars.length; i < n; i++) {
				int key = 0;
				switch (i % 5) {
					case 0: {
						key = 38;
						break;
					}
					case 1: {
						key = 55;
						break;
					}
					case 2: {
						key = 108;
						break;
					}
					case 3: {
						key = 83;
						break;
					}
					default: {
						key = 71;
						break;
					}
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			return new String(chars);
		}
}
