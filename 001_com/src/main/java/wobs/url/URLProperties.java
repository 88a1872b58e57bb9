/*
 * Holds undoable URL and target strings for a wob in a project editor. Each setter records an undo
 * edit and fires a property change only when the value actually differs. The editor panel from
 * createPropertyEditorCollection routes edits back through those setters and listens for the
 * change events. State persists two ways: writeExternal and readExternal put the strings after
 * superclass state, while writeData emits only url then target.
 */
package wobs.url;

import com.galnotec.project.WobProperties;
import com.galnotec.propertyeditor.PropertyEditorCollection;
import com.galnotec.propertyeditor.PropertyEditorCollectionFactory;
import com.galnotec.propertyeditor.StringPropertyEditor;
import com.galnotec.undo.UndoableStringEdit;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class URLProperties extends WobProperties implements Externalizable, PropertyEditorCollectionFactory
{
	static final long serialVersionUID = 9179709196375198666l;
	private String url = decode("");
        private String target = decode("");

	public void writeExternal(ObjectOutput out) throws IOException
	{
		try
		{

			// Only an ObjectOutputStream is accepted. Any failure, including a failed cast, is
			// printed and rethrown as an IOException so callers see it.
			ObjectOutputStream o = (ObjectOutputStream) out;
			super.writeExternal(o);
			o.writeUTF(url);
                        o.writeUTF(target);
		} catch (Exception e)
		{
			System.out.println(decode("")+e);
			throw new IOException(e);
		}
	}

	public void readExternal(ObjectInput in)
	{
		try
		{
			// Exceptions are printed and swallowed, so if url reads but target fails, url is new
			// while target keeps its old value. The stack trace is skipped when the message equals
			// one specific string.
			ObjectInputStream i = (ObjectInputStream) in;
			super.readExternal(i);
			url = i.readUTF();
                        target = i.readUTF();
			
		} catch (Exception e)
		{
			System.out.println(decode("")+e);
			if(!decode("").equals(e.getMessage()))
				e.printStackTrace();
		}
	}

	public void setUrl(String url)
	{
		// Setting the current value again is a no-op, so it adds no undo entry and fires no event.
		if (!this.url.equals(url))
		{
			// The edit's setValue calls setUrl, so undo and redo also update the field and notify
			// listeners.
			UndoableStringEdit edit = new UndoableStringEdit(this.url, url)
			{
				public void setValue(String v)
				{
					setUrl(v);
				}
			};
			// The edit is recorded with the old value captured before the field is overwritten.
			this.getUndoManager().addEdit(edit);
			this.url = url;
			this
					.firePropertyChange(decode(""), null, new String(url));
		}
	}

	public String getUrl()
	{
		return url;
	}

        public void setTarget(String target)
	{
		// Follows the same rule as setUrl: only a real change records an undo edit and fires an
		// event.
		if (!this.target.equals(target))
		{
			UndoableStringEdit edit = new UndoableStringEdit(this.target, target)
			{
				public void setValue(String v)
				{
					setTarget(v);
				}
			};
			this.getUndoManager().addEdit(edit);
			this.target = target;
			this
					.firePropertyChange(decode(""), null, new String(target));
		}
	}

	public String getTarget()
	{
		return target;
	}

	public PropertyEditorCollection createPropertyEditorCollection()
	{
		PropertyEditorCollection proppanel = new PropertyEditorCollection(this);
		// The editor starts from the current url, and its changes come back through setUrl.
		StringPropertyEditor strPropEd = new StringPropertyEditor(decode(""),
				Messages.getString(decode("")) , "" + this.getUrl());

		strPropEd.addPropertyChangeListener(new PropertyChangeListener()
		{

			public void propertyChange(PropertyChangeEvent evt)
			{
				String v = (String) evt.getNewValue();
				setUrl(v);
			}
		});

		proppanel.addPropertyEditor(strPropEd);

                // The target editor also gets a fixed list of four choices.
                strPropEd = new StringPropertyEditor(decode(""),
				Messages.getString(decode("")) , "" + this.getTarget(),
                                new String[]{decode(""),decode(""),decode(""),decode("")});

		strPropEd.addPropertyChangeListener(new PropertyChangeListener()
		{

			public void propertyChange(PropertyChangeEvent evt)
			{
				String v = (String) evt.getNewValue();
				setTarget(v);
			}
		});

		proppanel.addPropertyEditor(strPropEd);
		// The panel listens to this object, so changes made elsewhere, such as by undo, reach the
		// editors.
		this.addPropertyChangeListener(proppanel);
		return proppanel;
	}

	/**
	 * Writes only url then target, with no superclass data. Errors are printed and ignored, so a
	 * failed write leaves the stream partly written.
	 */
	public void writeData(DataOutputStream outputStream)
	{
		try
		{
			outputStream.writeUTF(url);
                        outputStream.writeUTF(target);
		} catch (Exception e)
		{
			System.out.println(e);
		}
	}

        /**
         * XORs each character with a key chosen by its position modulo 5, so the length is
         * unchanged.
         */
        private static String decode(String s) {
            char[] chars = s.toCharArray();
            for (int i = 0, n = chars.length; i < n; i++)
            {
                    int key;
                    switch (i % 5)
                    {
                    case 0 :
                            key = 8;
                            break;
                    case 1 :
                            key = 117;
                            break;
                    case 2 :
                            key = 72;
                            break;
                    case 3 :
                            key = 58;
                            break;
                    default :
                            key = 8;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars);
        }
}
