/*
 * Holds one color and a startup-push flag for a component, persists them through Java
 * externalization, and writes them as a raw int and boolean through writeData. Both setters skip
 * unchanged values, register an undoable edit whose callback re-enters the same setter, assign the
 * field, and then fire a property change. createPropertyEditorCollection wires a color editor and
 * a boolean editor into those setters and subscribes the collection to this object's change
 * events. readExternal reads the flag only for project file format 12 or later, so older files
 * leave it false.
 */
package wobs.color;

import com.galnotec.project.Project;
import com.galnotec.project.WobProperties;
import com.galnotec.propertyeditor.BooleanPropertyEditor;
import com.galnotec.propertyeditor.ColorPropertyEditor;
import com.galnotec.propertyeditor.PropertyEditorCollection;
import com.galnotec.propertyeditor.PropertyEditorCollectionFactory;
import com.galnotec.undo.UndoableBooleanEdit;
import com.galnotec.undo.UndoableColorEdit;
import com.galnotec.utils.WFUtils;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class ColorProperties extends WobProperties implements java.io.Externalizable, PropertyEditorCollectionFactory {
	//is auto-pushed on startup if true
	private boolean startupPush;
	static final long serialVersionUID = 6232503898946401021L;
	/**
	 * Defaults to black, so a fresh instance has a color to compare, format and write.
	 */
	private Color color = Color.black;
	/* (non-Javadoc)
	 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		try {
			// Any stream other than an ObjectOutputStream fails this cast; the catch below
			// rethrows that as an IOException.
			ObjectOutputStream dos = (ObjectOutputStream)out;
			// Superclass state goes first, and readExternal must read the fields back in this same
			// order.
			super.writeExternal(dos);
			// getRGB packs alpha and RGB into one int, but readExternal rebuilds it with new
			// Color(int), which treats the value as opaque.
			dos.writeInt(color.getRGB());
			dos.writeBoolean(startupPush);
		}
		catch(Exception e) {
			System.out.println(decryptString("") + e);
			throw new IOException(e);
		}
	}
	/* (non-Javadoc)
	 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
	 */
	public void readExternal(ObjectInput in) {
		try {
			ObjectInputStream dis = (ObjectInputStream)in;
			super.readExternal(dis);
			color = new Color(dis.readInt());
			
			// Older files have no boolean here, so the flag keeps its default of false.
			if (Project.fileFormatVersion>=12) {
				startupPush = dis.readBoolean();
			}
			
		}
		catch(Exception e) {
			// Read failures are printed, not rethrown, and the stack trace is skipped only when
			// the message equals one particular decoded string.
			System.out.println(decryptString("") + e);
			if(!decryptString("").equals(e.getMessage())) {
				e.printStackTrace();
			}
		}
	}

	public String toString() {
		return WFUtils.format(Messages.getString(decryptString("")),  //$NON-NLS-1$
								new Object[]{ String.valueOf(color.getRed()), String.valueOf(color.getGreen()), String.valueOf(color.getBlue())});
	}
	
	public void setStartupPush(boolean b) {
		
		if (startupPush!=b) {
			UndoableBooleanEdit undoableEdit = new UndoableBooleanEdit(startupPush, b) {
				public void setValue(boolean theValue) {
					setStartupPush(theValue);
				}
			};	

			// The edit is registered before the field changes, so it captures the old value.
			getUndoManager().addEdit(undoableEdit);
			this.startupPush = b;
			firePropertyChange(decryptString(""), null, new Boolean(b)); 
		}
	}
	
	public boolean isStartupPush() {
		return startupPush;
	}
	
	public Color getColor() {
		return color;
	}
	
	public void setColor(Color color) {
		// Equal colors add no undo edit and fire no event.
		if(!this.color.equals(color)) {
			UndoableColorEdit undoableEdit = new UndoableColorEdit(this.color, color) {
				public void setValue(Color theValue) {
					setColor(theValue);
				}
			};	

			getUndoManager().addEdit(undoableEdit);

			this.color = color;

			firePropertyChange(decryptString(""), null, color); //$NON-NLS-1$
		}
	}
	/* (non-Javadoc)
	 * @see com.galnotec.propertyeditor.PropertyEditorCollectionFactory#createPropertyEditorCollection()
	 */
	public PropertyEditorCollection createPropertyEditorCollection() {
		PropertyEditorCollection pc = new PropertyEditorCollection(this);
		
		ColorPropertyEditor cp = new ColorPropertyEditor(decryptString(""), Messages.getString(decryptString("")), color);
		// Edits made in the editor go through setColor, so they are undoable and notify listeners
		// like any other change.
		cp.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(java.beans.PropertyChangeEvent evt) {
				Color c = (Color)evt.getNewValue();
				setColor(c);
			}
		});
		
		pc.addPropertyEditor(cp);
		
		BooleanPropertyEditor ep = new BooleanPropertyEditor(decryptString(""), Messages.getString(decryptString("")), isStartupPush());
		ep.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(java.beans.PropertyChangeEvent evt) {
				boolean eb = ((Boolean)evt.getNewValue()).booleanValue();
				setStartupPush(eb);
			}
		});

		// After both editors are added, the collection is subscribed to this object's changes so
		// undo and other setters update the editors.
		pc.addPropertyEditor(ep);
		// listen for property changes
		addPropertyChangeListener(pc);

		return pc;			
	}
		
	public void writeData(java.io.DataOutputStream os) {
		try {
			// This writes the same int and boolean order as writeExternal, without superclass
			// state; an IOException is only printed.
			os.writeInt(color.getRGB());
			os.writeBoolean(startupPush);
		}	
		catch(java.io.IOException e) {
			System.out.println(e);
		}
	}
//	 XOR cipher to obfuscate strings
	private static String decryptString(String encrypted) {
		
		char[] data = encrypted.toCharArray();
		
		final char[] keys = { 69, 26, 89, 32, 67 };
				
		// Each char is XORed with the key char at index i mod 5, so running the result through
		// again restores the input.
		for(int i=0, n=data.length; i < n; i++) {
			data[i] ^= keys[i % keys.length];
		}
		
		return new String(data);
	}
}
