/*
 * Holds the editable settings of a sub-scene window (rotation angle, tiling and anti-aliasing) and
 * keeps them in step with a property editor panel, an undo manager and two serialized forms. Each
 * setter records an undoable edit and fires a property change. The editors built by
 * createPropertyEditorCollection call those setters back, and the collection is registered as a
 * listener so that later changes reach the editors. writeExternal and readExternal store the
 * fields after the superclass state, while writeData writes the compact form in the same order
 * that SceneWindowWob.readData reads it.
 */
package wobs.scenewindow;

import com.galnotec.project.WobProperties;
import com.galnotec.propertyeditor.BooleanPropertyEditor;
import com.galnotec.propertyeditor.NumberPropertyEditor;
import com.galnotec.propertyeditor.PropertyEditorCollection;
import com.galnotec.propertyeditor.PropertyEditorCollectionFactory;
import com.galnotec.undo.UndoableBooleanEdit;
import com.galnotec.undo.UndoableDoubleEdit;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class SubSceneProperties extends WobProperties implements Externalizable,
		PropertyEditorCollectionFactory {

	static final long serialVersionUID = -2177218502860071008L;

	/**
	 * Rotation in degrees. The editor limits it to 0..360, and the player negates it and converts
	 * it to radians.
	 */
	private double rotationAngle;

	private boolean tile = false;

	private boolean antiAlias = false;

	public SubSceneProperties() {
	}

	public void setRotationAngle(double rotationAngle) {
		// Only a real change records an undo edit and fires an event; setting the current value
		// again does nothing.
		if (this.rotationAngle != rotationAngle) {
			// The anonymous edit keeps the old and new values, and setValue routes any value the
			// edit applies back through this setter.
			UndoableDoubleEdit undoableDoubleEdit = new UndoableDoubleEdit(this.rotationAngle,
					rotationAngle) {
				public void setValue(double doubleValue) {
					SubSceneProperties.this.setRotationAngle(doubleValue);
				}
			};
			this.getUndoManager().addEdit(undoableDoubleEdit);
			// The field is updated before the event fires, so listeners that read getRotationAngle
			// see the new value; the event carries null as its old value.
			this.rotationAngle = rotationAngle;
			this.firePropertyChange(decrypt(""), null,
					new Double(rotationAngle));
		}
	}

	public double getRotationAngle() {
		return rotationAngle;
	}

	public void setTile(boolean tile) {
		if (this.tile != tile) {
			UndoableBooleanEdit undoableBooleanEdit = new UndoableBooleanEdit(this.tile, tile) {
				public void setValue(boolean booleanValue) {
					SubSceneProperties.this.setTile(booleanValue);
				}
			};
			this.getUndoManager().addEdit(undoableBooleanEdit);
			this.tile = tile;
			this.firePropertyChange(decrypt(""), null, new Boolean(tile));
		}
	}

	public boolean getTile() {
		return this.tile;
	}

	public void setAntiAlias(boolean antiAlias) {
		if (this.antiAlias != antiAlias) {
			UndoableBooleanEdit undoableBooleanEdit = new UndoableBooleanEdit(this.antiAlias,
					antiAlias) {
				public void setValue(boolean booleanValue) {
					SubSceneProperties.this.setAntiAlias(booleanValue);
				}
			};
			this.getUndoManager().addEdit(undoableBooleanEdit);
			this.antiAlias = antiAlias;
			this.firePropertyChange(decrypt(""), null, new Boolean(antiAlias));
		}
	}

	public boolean getAntiAlias() {
		return this.antiAlias;
	}

	public PropertyEditorCollection createPropertyEditorCollection() {
		PropertyEditorCollection propertyEditorCollection = new PropertyEditorCollection(this);

		NumberPropertyEditor angleEditor = new NumberPropertyEditor(
				decrypt(""),
				Messages.getString(decrypt("")), new Double(this.getRotationAngle()));
		// The editor is bounded to 0..360 degrees, but values passed straight to setRotationAngle
		// are not clamped.
		angleEditor.setMin(new Double(0));
		angleEditor.setMax(new Double(360));
		// Changes made in the editor flow back into setRotationAngle, which records the undo edit
		// and notifies listeners.
		angleEditor.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				Double doubleValue = (Double) evt.getNewValue();
				SubSceneProperties.this.setRotationAngle(doubleValue.doubleValue());
			}
		});
		propertyEditorCollection.addPropertyEditor(angleEditor);

		BooleanPropertyEditor tile = new BooleanPropertyEditor(
				decrypt(""),
				Messages.getString(decrypt("")), this.getTile());
		tile.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				final Boolean newTile = (Boolean) evt.getNewValue();
				SubSceneProperties.this.setTile(newTile.booleanValue());
			}
		});
		propertyEditorCollection.addPropertyEditor(tile);

		BooleanPropertyEditor antiAlias = new BooleanPropertyEditor(
				decrypt(""),
				Messages.getString(decrypt(""))
						, this.getAntiAlias());
		antiAlias.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				final Boolean newAntiAlias = (Boolean) evt.getNewValue();
				SubSceneProperties.this.setAntiAlias(newAntiAlias.booleanValue());
			}
		});
		propertyEditorCollection.addPropertyEditor(antiAlias);

		// Registering the collection as a listener lets property changes fired by the setters
		// refresh the editors built above.
		this.addPropertyChangeListener(propertyEditorCollection);

		return propertyEditorCollection;
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		try {
			ObjectOutputStream oos = (ObjectOutputStream) out;
			// Superclass state goes first, then tile, antiAlias and rotationAngle as a double;
			// readExternal reads them in this same order, so both sides must change together.
			super.writeExternal(oos);
			oos.writeBoolean(tile);
			oos.writeBoolean(antiAlias);
			oos.writeDouble(rotationAngle);
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any failure, including the cast when out is not an ObjectOutputStream, is printed
			// and rethrown as an IOException that wraps the cause.
			throw new IOException(ex);
		}
	}

	/**
	 * Read errors never propagate, and fields not yet read keep their previous values.
	 */
	public void readExternal(ObjectInput in) {
		try {
			ObjectInputStream ois = (ObjectInputStream) in;
			super.readExternal(ois);
			tile = ois.readBoolean();
			antiAlias = ois.readBoolean();
			rotationAngle = ois.readDouble();
		} catch (Exception ex) {
			ex.printStackTrace();
			if (!decrypt("").equals(ex.getMessage())) {
				ex.printStackTrace();
			}
		}
	}

	public void writeData(DataOutputStream dos) {
		try {
			dos.writeBoolean(tile);
			dos.writeBoolean(antiAlias);
			// The angle is narrowed to float, so the player gets single precision. IOExceptions
			// are printed, not thrown.
			dos.writeFloat((float) rotationAngle);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	private static String decrypt(String message) {
		char[] passbytes = message.toCharArray();
		// Uses the same position-modulo-5 XOR loop as Messages, but with its own five values.
		for (int i = 0, n = passbytes.length; i < n; i++)
			passbytes[i] = (char) (passbytes[i] ^ (i % 5 == 0 ? 2 : i % 5 == 1 ? 1 : i % 5 == 2 ? 48 : i % 5 == 3 ? 52 : 17));
		return new String(passbytes);
	}

}
