/*
 * Holds the startup-push flag of a texture element, with undo support and a property editor bound
 * to it. writeExternal writes the parent's state and then the flag, and readExternal reads them
 * back in the same order; writeData writes only the flag. setStartupPush records an undoable edit
 * and fires a change event. The editor collection built in createPropertyEditorCollection is
 * registered for those events, so it learns of every change.
 */
package wobs.texture;

import com.galnotec.project.WobProperties;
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
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class TextureProperties extends WobProperties
		implements Externalizable, PropertyEditorCollectionFactory {

	static final long serialVersionUID = 2368087789097625021L;

	/**
	 * Defaults to true, so the element pushes at startup unless this is switched off.
	 */
	private boolean startupPush = true;

	public void writeExternal(ObjectOutput out) throws IOException {
		try {
			ObjectOutputStream oos = (ObjectOutputStream) out;

			super.writeExternal(oos);
			oos.writeBoolean(startupPush);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e);
		}
	}

	public void readExternal(ObjectInput in) {
		try {
			ObjectInputStream ois = (ObjectInputStream) in;

			super.readExternal(ois);
			// If reading fails before this line, the error is printed and swallowed, and
			// startupPush keeps its default of true.
			startupPush = ois.readBoolean();
		} catch (Exception e) {
			e.printStackTrace();
			if (!decodeString("").equals(e.getMessage())) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void init() {
		// Sets the argument ID of out-port 1 in this element's model to a constant.
		_getWobModel().getOutPorts().getOriginalPort(1).setArgID(
				decodeString(""));
	}

	public void setStartupPush(boolean startupPush) {
		// A call with the value already held returns without adding an edit or firing an event.
		if (this.startupPush != startupPush) {
			UndoableBooleanEdit undoable = new UndoableBooleanEdit(this.startupPush,
					startupPush) {
				public void setValue(boolean newValue) {
					setStartupPush(newValue);
				}
			};
			// The edit keeps the old and new values. When it applies a value through setValue, the
			// change goes back through this method, so the undo, the field and the change event
			// stay in step.
			getUndoManager().addEdit(undoable);
			this.startupPush = startupPush;
			firePropertyChange(decodeString(""), null, new Boolean(startupPush));
		}

	}

	public boolean getStartupPush() {
		return startupPush;
	}

	@Override
	public PropertyEditorCollection createPropertyEditorCollection() {
  	PropertyEditorCollection sequence = new PropertyEditorCollection(this);

  	BooleanPropertyEditor spe =
  	  new BooleanPropertyEditor(
  	        decodeString(""),
  	        Messages.getString(decodeString("")),
  	        getStartupPush());
  	// Changes made in the editor go through setStartupPush, so they are undoable like any other
  	// change.
  	spe.addPropertyChangeListener(new PropertyChangeListener() {
  		public void propertyChange(PropertyChangeEvent evt) {
  			boolean newValue = ((Boolean) evt.getNewValue()).booleanValue();
  			setStartupPush(newValue);
  		}
  	});
  	sequence.addPropertyEditor(spe);

  	// Registering the collection for this object's change events lets it hear about changes made
  	// elsewhere, such as by undo.
  	addPropertyChangeListener(
  	  /* PropertyChangeListener listener */
  	  sequence
  	  );
  	return sequence;
  }

	public void writeData(DataOutputStream out) {
		try {
			out.writeBoolean(startupPush);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Decodes an XOR-obfuscated string constant.
	private static String decodeString(String input) {
		char[] b = input.toCharArray();
		final int l = b.length;
		for (int i=0; i<l; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 64; break;
				case 1: key = 123; break;
				case 2: key = 110; break;
				case 3: key = 121; break;
				default: key = 123; break;
			}
			b[i] = (char)(b[i] ^ key);
		}
		return new String(b);
	}
}
