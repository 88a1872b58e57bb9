/*
 * Holds the panel's fill color, which starts as 0xCCCCCC, and keeps it in step with editing, undo,
 * serialization and the player data stream. setColor is the one place the color changes: it
 * records an undoable edit, fires a property change and forces the operator area view to update.
 * The editor collection is wired both ways, so editor changes call setColor and this object's
 * property events reach the collection. The color is stored after the base state, and reading must
 * follow the same order.
 */
package wobs.panel;

import com.galnotec.project.WobProperties;
import com.galnotec.propertyeditor.ColorPropertyEditor;
import com.galnotec.propertyeditor.PropertyEditorCollection;
import com.galnotec.propertyeditor.PropertyEditorCollectionFactory;
import com.galnotec.undo.UndoableColorEdit;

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

public class PanelProperties extends WobProperties implements Externalizable,
		PropertyEditorCollectionFactory {

	static final long serialVersionUID = -211147682562320L;
	private Color color = new Color(0xCCCCCC);

	public void writeExternal(ObjectOutput out) throws IOException {
		try {
			// The cast assumes object serialization, so any other ObjectOutput fails here and is
			// rethrown as IOException.
			ObjectOutputStream oos = (ObjectOutputStream) out;
			super.writeExternal(oos);
			oos.writeInt(color.getRGB());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new IOException(ex);
		}
		return;
	}

	public void readExternal(ObjectInput in) {
		try {
			ObjectInputStream ois = (ObjectInputStream) in;
			super.readExternal(ois);
			color = new Color(ois.readInt());
		} catch (Exception ex) {
			// Read failures are swallowed and leave the previous color in place; the stack trace
			// is printed unless the exception message matches a fixed string.
			if (!decryptString("").equals(ex.getMessage()))  //$NON-NLS-1$
				ex.printStackTrace();
		}
		return;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		// Setting an equal color does nothing, so it adds no undo entry, event or view update.
		if (!this.color.equals(color)) {
			final UndoableColorEdit undo1 = new UndoableColorEdit(this.color,
					color) {
				// Undo and redo go through setColor, so they also fire the change event and
				// refresh the view.
				public void setValue(Color value) {
					PanelProperties.this.setColor(value);
				}
			};

			getUndoManager().addEdit(undo1);

			this.color = color;
			firePropertyChange(decryptString(""), //$NON-NLS-1$
					null, color);
			_getWobModel().getOperatorAreaModel()
					.forceOperatorAreaViewUpdate();
		}
	}

	public PropertyEditorCollection createPropertyEditorCollection() {
		PropertyEditorCollection p = new PropertyEditorCollection(this);
		ColorPropertyEditor pe = new ColorPropertyEditor(decryptString(""), //$NON-NLS-1$
				Messages.getString(decryptString("")), color); //$NON-NLS-1$
		pe.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				Color value = (Color) evt.getNewValue();
				setColor(value);
			}
		});
		p.addPropertyEditor(pe);
		this.addPropertyChangeListener(p);

		return p;
	}

	public void writeData(DataOutputStream dos) {
		try {
			// Only the low 24 bits are written, with alpha masked off, so 0xFFCCCCCC is written as
			// 0x00CCCCCC.
			dos.writeInt(color.getRGB() & 0xFFFFFF);
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
	}

	private static String decryptString(String s) {
		char[] arr = s.toCharArray();
		for (int i = 0, l = arr.length; i < l; ++i) {
			char c = arr[i];
			int index;
			switch (i % 5) {
			case 0:
				index = 62;
				break;
			case 1:
				index = 37;
				break;
			case 2:
				index = 58;
				break;
			case 3:
				index = 98;
				break;
			default:
				index = 57;
				break;
			}
			arr[i] = (char) (c ^ index);
		}
		return new String(arr);
	}
}
