/*
 * Holds one integer property, selected, for an editor. Changes go through setSelected, which
 * records an undo step and fires a property change. The property editor built here writes its
 * edits back through the same setter. The value is saved by Java externalization and written one
 * higher by writeData.
 */
package wobs.treenode;

import com.galnotec.project.WobProperties;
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
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class MenuItemProperties extends WobProperties implements Externalizable, PropertyEditorCollectionFactory 
{
	static final long serialVersionUID = -3102874462389849967L;

	private int selected=0;
	
	public void setSelected(int selected)
	{
		// Equal values are ignored, so a no-op produces no undo step and no property event.
		if(this.selected != selected)
		{
			// The edit carries the old and new values, and its setValue routes a value back
			// through setSelected.
			UndoableIntegerEdit ue = new UndoableIntegerEdit(this.selected, selected)
							 {
								public void setValue(int value){ setSelected(value);  }
							 };							
			getUndoManager().addEdit(ue);
			this.selected=selected;
			// Listeners, such as the editor collection registered in
			// createPropertyEditorCollection, are told the new value.
			firePropertyChange(decodeString(""), null, new Integer(selected));
		}
	}

	public int getSelected()
	{
		return selected;
	}

	public PropertyEditorCollection createPropertyEditorCollection()
	{
		PropertyEditorCollection propertyCollection = new PropertyEditorCollection(this);
		NumberPropertyEditor numberPropertyEditor = new NumberPropertyEditor(decodeString(""), Messages.getString(decodeString("")), new Integer(getSelected()));
	    // The editor limits entries to the range 0 through 1000000.
	    numberPropertyEditor.setMin(new Integer(0));
	    numberPropertyEditor.setMax(new Integer(1000000));	 
	  
	    // Values typed into the editor are pushed back through setSelected, so they also get undo
	    // steps and change events.
	    numberPropertyEditor.addPropertyChangeListener(new PropertyChangeListener() 
		{
			public void propertyChange(PropertyChangeEvent evt) 
            {
                int selected = ((Integer)evt.getNewValue()).intValue();
                setSelected(selected);
            }
		});
		propertyCollection.addPropertyEditor(numberPropertyEditor);
		// Registering the collection as a listener lets it see changes that reach setSelected from
		// other callers.
		addPropertyChangeListener(propertyCollection);
		return propertyCollection;
	}
	
	public void writeExternal(ObjectOutput out) throws IOException 
	{
		try
		{	
			ObjectOutputStream s = (ObjectOutputStream)out;
			// Superclass fields are written first and selected after, and readExternal must read
			// them in the same order.
			super.writeExternal(s);
			
			s.writeInt(selected);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// The failure is logged, then rethrown as an IOException so the caller sees that the
			// write failed.
			throw new IOException(e);
		}
	} 

	public void readExternal(ObjectInput in) 
	{
		try
		{	
			ObjectInputStream s = (ObjectInputStream)in;
			super.readExternal(s);			
			
			selected = s.readInt();
		}
		catch(Exception e)
		{
			// Read errors are only logged, so selected keeps whatever value it had before.
			e.printStackTrace();
		}
	} 
	
	public void writeData(DataOutputStream s) 
	{
		try
		{
			// The value is written one higher than it is stored, so a selected of 0 is written as
			// 1.
			s.writeInt(selected+1);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	private static String decodeString(String input) {
		char [] converted = input.toCharArray();
		int n = converted.length;
		
		for (int i = 0; i < n; i++) {
			switch (i % 5) {
				case 0:	converted[i] = (char)(converted[i] ^ 70);
						break;
				case 1:	converted[i] = (char)(converted[i] ^ 40);
						break;
				case 2:	converted[i] = (char)(converted[i] ^ 22);
						break;
				case 3:	converted[i] = (char)(converted[i] ^ 105);
						break;
				default:	converted[i] = (char)(converted[i] ^ 12);
						break;
			}
		}
		
		return new String (converted);
	}

}
