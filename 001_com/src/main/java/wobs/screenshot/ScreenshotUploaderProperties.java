/*
 * Holds the single editable setting of a screenshot uploader, a URL string whose default is a
 * localized message. setUrl records an undoable edit and fires a change that the editor collection
 * listens for, while the string editor writes user input back through setUrl. The URL is stored
 * after the superclass state through externalization, and as one UTF string through writeData.
 */
package wobs.screenshot;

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

public class ScreenshotUploaderProperties extends WobProperties implements Externalizable,
		PropertyEditorCollectionFactory {

	static final long serialVersionUID = 2379625974035732387L;

	/**
	 * The default comes from the resource bundle, so a missing key makes the "!key!" marker the
	 * initial URL.
	 */
	private String url = Messages.getString(decrypt(""));

	public ScreenshotUploaderProperties() {
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		try {
			ObjectOutputStream oos = (ObjectOutputStream) out;
			super.writeExternal(oos);
			// writeUTF is limited to 65535 encoded bytes, so a longer URL fails and reaches the
			// caller as an IOException.
			oos.writeUTF(url);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new IOException(ex);
		}
	}

	public void readExternal(ObjectInput in) {
		try {
			ObjectInputStream ois = (ObjectInputStream) in;
			super.readExternal(ois);
			// Read in the same order writeExternal writes: superclass state, then the URL.
			url = ois.readUTF();
		} catch (Exception ex) {
			// Failures are logged and swallowed, so url keeps its previous value when reading
			// stops early.
			System.out.println(decrypt("") + ex);
			if (!decrypt("").equals(ex.getMessage())) {
				ex.printStackTrace();
			}
		}
	}

	public void setUrl(String url) {
		// Only a different string records an edit and fires an event, and the current url must be
		// non-null because equals is called on it.
		if (!this.url.equals(url)) {
			UndoableStringEdit undoableStringEdit = new UndoableStringEdit(this.url, url) {
				public void setValue(String stringValue) {
					ScreenshotUploaderProperties.this.setUrl(stringValue);
				}
			};
			this.getUndoManager().addEdit(undoableStringEdit);
			this.url = url;
			this.firePropertyChange(decrypt(""), null, new String(url));
		}
	}

	public String getUrl() {
		return this.url;
	}

	public PropertyEditorCollection createPropertyEditorCollection() {
		PropertyEditorCollection propertyEditorCollection = new PropertyEditorCollection(this);
		StringPropertyEditor imageNameEditor = new StringPropertyEditor(
				decrypt(""),
				Messages.getString(decrypt(""))
						, "" + this.getUrl());
		// Text entered in the editor goes through setUrl, which records the undo edit and notifies
		// listeners.
		imageNameEditor.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				String newUrl = (String) evt.getNewValue();
				ScreenshotUploaderProperties.this.setUrl(newUrl);
			}
		});
		propertyEditorCollection.addPropertyEditor(imageNameEditor);
		// Registering the collection lets URL changes fired by setUrl reach the editor.
		this.addPropertyChangeListener(propertyEditorCollection);

		return propertyEditorCollection;
	}

	public void writeData(DataOutputStream dos) {
		// dump data into DataOutputStream
		try {
			// Writes only the URL as one UTF string; errors are printed, not thrown.
			dos.writeUTF(url);
		} catch (Exception ex) {
			System.out.println(ex);
		}
	}

	private static String decrypt(String message) {
		char[] passbytes = message.toCharArray();
		// Uses the same position-modulo-5 XOR loop as Messages, with its own five values.
		for (int i = 0, n = passbytes.length; i < n; i++)
			passbytes[i] = (char) (passbytes[i] ^ (i % 5 == 0 ? 59 : i % 5 == 1 ? 105 : i % 5 == 2 ? 52 : i % 5 == 3 ? 108 : 70));
		return new String(passbytes);
	}

}
