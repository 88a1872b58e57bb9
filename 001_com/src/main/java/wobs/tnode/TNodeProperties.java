/*
 * Holds a node component's design-time settings on top of the inherited component properties: a
 * push-at-startup flag and an integer index. Each setter records an undoable edit and fires a
 * property change only when the value differs. The property editors built for the Properties
 * section send user edits back through those setters, so editor changes are undoable too.
 * writeExternal, readExternal and writeData put the superclass data first, then the boolean, then
 * the int, and every reader must keep that order.
 */
package wobs.tnode;

import com.galnotec.propertyeditor.BooleanPropertyEditor;
import com.galnotec.propertyeditor.NumberPropertyEditor;
import com.galnotec.propertyeditor.PropertyEditorCollection;
import com.galnotec.propertyeditor.PropertyEditorCollectionFactory;
import com.galnotec.undo.UndoableBooleanEdit;
import com.galnotec.undo.UndoableIntegerEdit;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wobs.tcomponent.TComponentProperties;

public class TNodeProperties extends TComponentProperties  implements Externalizable, PropertyEditorCollectionFactory {
	static final long serialVersionUID = -2284015816007485471L;

	/**
	 * These defaults hold for new instances; readExternal overwrites both fields.
	 */
	protected boolean pushAtStartupProp = true;
	protected int indexProp=0;
	  
	public TNodeProperties()
	  {
	    super(decrypt(""));
	    setEnabledSupported(true);
	    setIconSupported(true);
	    setTextSupported(true);
	    setSubmitValueSupported(true);
	  }
	  
	public void setPushAtStartup(boolean value)
	  {
	    // The equality guard keeps unchanged values from adding undo entries or firing events.
	    if(pushAtStartupProp != value)
	    {
	        // The edit's setValue goes back through setPushAtStartup, so undo and redo also fire
	        // the change event and update the field.
	        UndoableBooleanEdit edit = new UndoableBooleanEdit(pushAtStartupProp, value)
	        {
	          public void setValue(boolean value)
	          {
	            setPushAtStartup(value);
	          }
	        };
	        getUndoManager().addEdit(edit);

	        // The field is assigned only after the edit is built, because the edit takes the old
	        // value from this field.
	        pushAtStartupProp = value;
	        firePropertyChange(decrypt(""), null, new Boolean(value));  
	    }
	  }
	  
	  public boolean isPushAtStartup()
	  {
	    return pushAtStartupProp;
	  }

	  public void setIndex(int value)
	  {
	    if(indexProp != value)
	    {
	        // Same pattern as setPushAtStartup: undo and redo call setIndex, which fires the
	        // change again.
	        UndoableIntegerEdit edit = new UndoableIntegerEdit(indexProp, value)
	        {
	          public void setValue(int value)
	          {
	            setIndex(value);
	          }
	        };
	        getUndoManager().addEdit(edit);

	        // Assigned after the edit is built so the edit captures the previous index.
	        indexProp = value;
	        firePropertyChange(decrypt(""), null, new Integer(value));  
	    }
	  }

public int getIndex(){
	return indexProp;
}
	/**
	   * Creates a PropertyEditorCollection that will be displayed in the
	   * Properties section.
	   *
	   * @return PropertyEditorCollection
	   */

	  public PropertyEditorCollection createPropertyEditorCollection()
	  {
	    PropertyEditorCollection c = super.createPropertyEditorCollection();

	    BooleanPropertyEditor editor = new BooleanPropertyEditor(decrypt(""), Messages.getString(decrypt("")), //$NON-NLS-1$ //$NON-NLS-2$
	        isPushAtStartup());
	    editor.addPropertyChangeListener(new PropertyChangeListener() {
	      
		public void propertyChange(PropertyChangeEvent evt)
	      {
	        // The editor's new value is taken to be a Boolean; routing it through the setter makes
	        // editor changes undoable.
	        boolean value = ((Boolean) evt.getNewValue()).booleanValue();
	        TNodeProperties.this.setPushAtStartup(value);
	      }
	    });
	    c.addPropertyEditor(editor);

	    NumberPropertyEditor eIndex = new NumberPropertyEditor(decrypt(""), Messages.getString(decrypt("")), //$NON-NLS-1$ //$NON-NLS-2$
	        new Integer(indexProp));
	    // The minimum of -1 allows -1, which TNodeWob treats as "append at the end" rather than
	    // sorted insertion.
	    eIndex.setMin(new Integer(-1));

	    eIndex.addPropertyChangeListener(new PropertyChangeListener()
	    {
	      public void propertyChange(PropertyChangeEvent evt)
	      {
	        // The new value is taken to be an Integer.
	        int value = ((Integer) evt.getNewValue()).intValue();
	        TNodeProperties.this.setIndex(value);
	      }
	    });
	    c.addPropertyEditor(eIndex);
	    return c;
	  }

	  public void writeExternal(ObjectOutput out) throws IOException
	  {
	    try
	    {
	      // Superclass data goes first; readExternal and writeData follow the same order.
	      super.writeExternal(out);

	      out.writeBoolean(pushAtStartupProp);
	      out.writeInt(indexProp);
	    }
	    catch(Exception e)
	    {
	      e.printStackTrace();
	      // Any failure, including one from the superclass, is printed and then rethrown wrapped
	      // in an IOException.
	      throw new IOException(e);
	    }
	  }

	  /**
	   * Failures are not rethrown; if a read fails partway, the fields keep whatever was read
	   * before the failure.
	   */
	  public void readExternal(ObjectInput in)
	  {
	    try
	    {
	      super.readExternal(in);

	      pushAtStartupProp = in.readBoolean();
	      indexProp = in.readInt();
	    }
	    catch(Exception e)
	    {
	    		// The stack trace is skipped when the exception message equals the decrypted
	    		// string.
	    		if (!decrypt("").equals(e.getMessage())){ //$NON-NLS-1$
	    			e.printStackTrace();
	    		}
	    }
	  }

	  /**
	   * Same layout as writeExternal, but failures are only printed, so the caller gets no signal
	   * that a write failed.
	   */
	  public void writeData(DataOutputStream out)
	  {
	    try
	    {
	      super.writeData(out);

	      out.writeBoolean(pushAtStartupProp);
	      out.writeInt(indexProp);
	    }
	    catch(Exception e)
	    {
	      e.printStackTrace();
	    }
	  }

	/**
	 * Same XOR scheme as in Messages, with the five-position key cycle 3, 32, 115, 97, 13.
	 */
	private static String decrypt(String name) {
	    int length;
	    char[] toyCharArray = name.toCharArray();
	    for (int i = 0, n = toyCharArray.length; i < n; i++) {
	      length = i % 5;
	      toyCharArray[i] = (char)(toyCharArray[i] ^
	          (length == 4 ? 13 : (length == 3 ? 97 : (length == 2 ? 115 : (length == 1 ? 32 : 3)))));
	    }
	    return new String(toyCharArray);
	  }
}
