/*
 * Editor-side properties of an item, adding a push-at-startup flag and an index to the component
 * properties. Each setter records an undo edit and fires a change only when the value really
 * changes. The property editors it builds call back into those setters through listeners. All
 * three save paths write the superclass data first and then the flag and the index, in that order.
 */
package wobs.titem;

import com.galnotec.propertyeditor.BooleanPropertyEditor;
import com.galnotec.propertyeditor.NumberPropertyEditor;
import com.galnotec.propertyeditor.PropertyEditorCollection;
import com.galnotec.propertyeditor.PropertyEditorCollectionFactory;

import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wobs.tcomponent.TComponentProperties;

public class TItemProperties extends TComponentProperties implements Externalizable, PropertyEditorCollectionFactory {

	final static long serialVersionUID = -65962276180950754L;
	
	protected boolean pushAtStartupProp = true;
	protected int indexProp = 0;

	public TItemProperties()
	{
		super(convertChars(""));
		setEnabledSupported(true);
		setIconSupported(true);
		setTextSupported(true);
		setSubmitValueSupported(true);
	}
	
	public void setPushAtStartupProp(boolean val)
	{
		// Equal values return early, so no empty undo entry or change event is produced.
		if(pushAtStartupProp != val)
		{
			// The edit is built before the field is assigned so that it holds the old value.
			PushAtStartupEdit edit = new PushAtStartupEdit(this, pushAtStartupProp, val);
			getUndoManager().addEdit(edit);		
			pushAtStartupProp = val;
			firePropertyChange(convertChars(""), null, new Boolean(val));
		}		
	}

	public boolean getPushAtStartupProp()
	{
		return pushAtStartupProp;		
	}

	public void setIndexProp(int val)
	{
		if(indexProp != val)
		{
			IndexEdit edit = new IndexEdit(this, indexProp, val);
			getUndoManager().addEdit(edit);		
			indexProp = val;
			firePropertyChange(convertChars(""), null, new Integer(val));
		}		
	}

	public int getIndexProp()
	{
		return indexProp;		
	}
	
	public PropertyEditorCollection createPropertyEditorCollection()
	{
		PropertyEditorCollection col = super.createPropertyEditorCollection();
		//Push at startup
		BooleanPropertyEditor pe = new BooleanPropertyEditor(convertChars(""), Messages.getString(convertChars("")), getPushAtStartupProp());
		pe.addPropertyChangeListener(new PushAtStartupListener(this));
		col.addPropertyEditor(pe);
		//Index
		NumberPropertyEditor ne = new NumberPropertyEditor(convertChars(""), Messages.getString(convertChars("")), new Integer(indexProp));
		// The editor lets the index go down to -1.
		ne.setMin(new Integer(-1));
		ne.addPropertyChangeListener(new IndexListener(this));
		col.addPropertyEditor(ne);
		return col;
	}
	
	public void writeExternal(ObjectOutput out) throws IOException
	{
		try
		{
			super.writeExternal(out);
			out.writeBoolean(pushAtStartupProp);
			out.writeInt(indexProp);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Any failure, including a runtime one, reaches the caller as an IOException.
			throw new IOException(e);
		}
	}
	
	public void readExternal(ObjectInput in)
	{
		try
		{
			super.readExternal(in);
			pushAtStartupProp = in.readBoolean();
			// Reads must follow the same order as writeExternal: superclass data, boolean, int.
			indexProp = in.readInt();
		}
		catch(Exception e)
		{
			// Read errors are swallowed; the stack trace is printed unless the message matches one
			// set string.
			if(!convertChars("").equals(e.getMessage()))				
				e.printStackTrace();
		}	
	}
	
	public void writeData(DataOutputStream out)
	{
		try
		{
			// The player side reads these in the same order: superclass data, boolean, int.
			super.writeData(out);
			out.writeBoolean(pushAtStartupProp);
			out.writeInt(indexProp);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	
	private static String convertChars(String str)
	{
		char[] chars = str.toCharArray();
		for(int i = 0, len = chars.length; i < len; i++)
		{
			chars[i] ^=  ((i%5)==0?51:(i%5)==1?1:(i%5)==2?87:(i%5)==3?118:10);			
		}
		return new String(chars);
	}
	
}
