/*
 * Holds the settings of a text item and persists them: colour, font file name, text, justification
 * flags, antialias flag, parameter name and submit key. setParameterName and setSubmitKeyProp
 * record undo edits and fire change events. The editor collection wires its string editors back
 * into those setters. writeExternal and readExternal share one field order, and readExternal reads
 * newer fields only for newer project or item versions. writeData writes a flat form.
 */
package wobs.textwindow;

import com.galnotec.LicenseManager;
import com.galnotec.project.Project;
import com.galnotec.project.WobProperties;
import com.galnotec.propertyeditor.PropertyEditorCollection;
import com.galnotec.propertyeditor.PropertyEditorCollectionFactory;
import com.galnotec.propertyeditor.StringPropertyEditor;
import com.galnotec.undo.UndoableStringEdit;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class TypeProperties extends WobProperties implements Externalizable, PropertyEditorCollectionFactory
{
  static final long serialVersionUID = -7330438127988467217L;

	public Color color = Color.black;
	public String fileName = Messages.getString(decryptString(""));
	public String initialText = Messages.getString(decryptString(""));
	/**
	 * Same bit flags as TypeOperatorArea; 9 is LEFT|TOP.
	 */
	public int adjustment = 9;
	public boolean aa = false;

	public String parameterName = "";

	protected String submitKeyProp = "";

  public TypeProperties()
	{
	  // When the default name ends in the suffix from decryptString, its last two characters are
	  // removed.
	  if(fileName.endsWith(decryptString("")))
	  {
	    fileName = fileName.substring(0,fileName.length()-2);
	  }
	}

	public void setSubmitKeyProp(final String p_keyName)
	{
    // The guard means an unchanged value records no undo edit and fires no event.
    if(!submitKeyProp.equals(p_keyName))
    {
      UndoableStringEdit edit = new UndoableStringEdit(submitKeyProp, p_keyName)
      {
        // Undo and redo call back into this setter with the stored value.
        public void setValue(String p_val)
        {
          setSubmitKeyProp(p_val);
        }
      };

      getUndoManager().addEdit(edit);

      submitKeyProp = p_keyName;

      // The old value is passed as null, so listeners get no previous value and the event is not
      // suppressed as an equal pair.
      firePropertyChange(decryptString(""), null, new String(p_keyName));
    }
	}

	public String getSubmitKeyProp()
	{
	  return submitKeyProp;
	}

	public PropertyEditorCollection createPropertyEditorCollection()
	{
		PropertyEditorCollection collection = new PropertyEditorCollection(this);

    // The parameter-name editor is added only when the license type is not 23.
    if(LicenseManager.getLicenseType() != 23)
 		{
			StringPropertyEditor fileNameEditor = new StringPropertyEditor(
				decryptString(""),
				Messages.getString(decryptString("")),

				"" + getParameterName());

	    fileNameEditor.addPropertyChangeListener(new PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent e)
				{
					String newParameterName = (String)e.getNewValue();

					setParameterName(newParameterName);
				}
			});

			collection.addPropertyEditor(fileNameEditor);
	  }

    StringPropertyEditor strKeyPropEditor = new StringPropertyEditor(
      decryptString(""),
      decryptString(""),

      "" + getSubmitKeyProp());

    strKeyPropEditor.addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent e)
			{
				String newSubmitKey = (String)e.getNewValue();

				setSubmitKeyProp(newSubmitKey);
			}
		});

		collection.addPropertyEditor(strKeyPropEditor);

		//Listen for property changes
		addPropertyChangeListener(collection);

		return collection;
	}

	public void setParameterName(final String val)
	{
	  if(!parameterName.equals(val))
	  {
	    UndoableStringEdit edit = new UndoableStringEdit(parameterName, val)
	    {
	      public void setValue(String p_val)
	      {
	        setParameterName(p_val);
	      }
	    };

	    getUndoManager().addEdit(edit);

			parameterName = val;

  		firePropertyChange(decryptString(""), null, new String(val));
	  }
	}

	public String getParameterName()
	{
		return parameterName;
	}

  /**
   * Same trimming as in TypeOperatorArea; readExternal applies it to the loaded text.
   */
  public String trimTrailing(String text)
  {
		int i = text.length();

		while(i > 0 && text.charAt(i-1)==' ')
		{
		  i--;
		}

		return i<text.length() ? text.substring(0,i) : text;
  }

	public void writeExternal(ObjectOutput out) throws IOException
	{
	  try
		{
			// Needs an ObjectOutputStream; any exception, including a failed cast, is printed and
			// rethrown as an IOException.
			ObjectOutputStream oos = (ObjectOutputStream)out;

			/****writeExternal****/
			super.writeExternal(oos);

			oos.writeBoolean(aa);
			oos.writeInt(adjustment);
			oos.writeInt(color.getRGB());

			oos.writeUTF(initialText);
			oos.writeUTF(fileName);

			/****Parameter patch*****/
			oos.writeBoolean(true);

			oos.writeUTF(parameterName);

			/**** key depend property ****/
      oos.writeUTF(submitKeyProp);
		}
		catch(Exception e)
		{
		  System.out.println(e);
		  throw new IOException(e);
		}
	}

	public void readExternal(ObjectInput in)
	{
	  // Exceptions are printed and not rethrown, so a partly read object keeps its earlier values
	  // for the fields it did not reach.
	  try
		{
			ObjectInputStream ois = (ObjectInputStream)in;

			/****readExternal****/
			super.readExternal(ois);

			aa = ois.readBoolean();

      adjustment = ois.readInt();
 		 	color = new Color(ois.readInt());

			initialText = ois.readUTF();
			initialText = trimTrailing(initialText);

			fileName=ois.readUTF();

			// Files with a format version below 25 have no parameter fields, so parameterName
			// keeps its default.
			if(Project.fileFormatVersion >= 25)
			{
				/****Parameter patch*****/
				ois.readBoolean();

				parameterName = ois.readUTF();
			}

			/**** key depend property ****/
			if(Project.getLoadingWobVersion(decryptString("")) >= 1.1)
			{
        submitKeyProp = in.readUTF();
			}
		}
		catch(Exception e)
		{
		  System.out.println(e);
		}
	}

	public void writeData(DataOutputStream out)
	{
		try
		{
		  // Writes the same fields as writeExternal, except the base class data and the boolean
		  // flag.
		  removePlayerResourceById("");

			out.writeBoolean(aa);
			out.writeInt(adjustment);
			out.writeInt(color.getRGB());

			out.writeUTF(initialText);
			out.writeUTF(fileName);

      out.writeUTF(parameterName);

      out.writeUTF(submitKeyProp);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public boolean getAntiAlias()
	{
	  return aa;
	}

  public void setAntiAlias(boolean v)
	{
	  aa = v;
	}

	public int getAdjustment()
	{
	  return adjustment;
	}

  public void setAdjustment(int v)
	{
	  adjustment = v;
	}

	public Color getColor()
	{
	  return color;
	}

  public void setColor(Color color)
	{
	  this.color = color;
	}

	public String getFileName()
	{
	  return fileName;
	}

  public void setFileName(String fileName)
	{
	  this.fileName = fileName;
	}

	public String getInitialText()
	{
	  return initialText;
	}

  public void setInitialText(String txt)
	{
	  initialText = txt;
	}

	private static String decryptString(String s)
  {
    char[] arr = s.toCharArray();

    // Same XOR scheme as in TypeOperatorArea but with a different five-position key; position 4
    // keeps '#'.
    for(int i=0,len=arr.length;i<len;i++)
    {
      int chChar='#';

      switch(i%5)
      {
        case 0:chChar=(char)'`';break;
        case 1:chChar=(char)'-';break;
        case 2:chChar=(char)'*';break;
        case 3:chChar=(char)'0';break;
      }

      arr[i]^=chChar;
    }

    return new String(arr);
  }
}
