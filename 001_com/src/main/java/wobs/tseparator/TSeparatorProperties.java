/*
 * Holds the editor-side properties of a separator: the inherited component settings plus an
 * integer orientation. The orientation is edited through a two-choice combo box whose selection
 * goes through an undoable setter. It is persisted after the inherited fields in writeExternal,
 * readExternal and writeData, so readers must consume the base data first and then one int.
 */
package wobs.tseparator;

import com.galnotec.propertyeditor.ComboBoxPropertyEditor;
import com.galnotec.propertyeditor.PropertyEditorCollection;
import com.galnotec.propertyeditor.PropertyEditorCollectionFactory;
import com.galnotec.undo.UndoableIntegerEdit;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wobs.tcomponent.TComponentProperties;

public class TSeparatorProperties extends TComponentProperties implements Externalizable, PropertyEditorCollectionFactory {
  static final long serialVersionUID = -98647032614789514L;
  protected int sepOrientationProp;

  public TSeparatorProperties() {
    super(decodeString(""));
    // Starts with vertical alignment 1, horizontal alignment 0 and orientation 0.
    vAlignProp = 1;
    hAlignProp = 0;
    sepOrientationProp = 0;
  }

  public int getSepOrientationProp() {
    return sepOrientationProp;
  }
  public void setSepOrientationProp(int sepOrientationProp) {
    // Unchanged values return early, so no undo step or change event is produced.
    if(this.sepOrientationProp != sepOrientationProp) {
      // The edit's setValue calls back into this setter, so any value applied through the edit
      // takes the same change path.
      UndoableIntegerEdit edit = new UndoableIntegerEdit(this.sepOrientationProp, sepOrientationProp) {
        @Override
        public void setValue(int value) {
          setSepOrientationProp(value);
        }
      };
      getUndoManager().addEdit(edit);
      this.sepOrientationProp = sepOrientationProp;
      firePropertyChange(decodeString(""), null, new Integer(sepOrientationProp));
    }
  }

  @Override
  public PropertyEditorCollection createPropertyEditorCollection() {
    PropertyEditorCollection collection = super.createPropertyEditorCollection();
    String[] choices = new String[] {
      Messages.getString(decodeString("")),
      Messages.getString(decodeString(""))
    };
    ComboBoxPropertyEditor comboBoxPropertyEditor = new ComboBoxPropertyEditor(decodeString(""),
        Messages.getString(decodeString("")),
      choices, sepOrientationProp);
    comboBoxPropertyEditor.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        // The combo box reports the chosen index as an Integer, which becomes the orientation
        // through the undoable setter.
        int value = ((Integer)propertyChangeEvent.getNewValue()).intValue();
        TSeparatorProperties.this.setSepOrientationProp(value);
      }
    });
    collection.addPropertyEditor(comboBoxPropertyEditor);
    return collection;
  }

  @Override
  public void writeExternal(ObjectOutput out) throws IOException {
    try {
      super.writeExternal(out);
      out.writeInt(sepOrientationProp);
    } catch (Exception ex) {
      ex.printStackTrace();
      // Any failure is printed and rethrown as an IOException that wraps the cause.
      throw new IOException(ex);
    }
  }

  @Override
  public void readExternal(ObjectInput in) {
    try {
      super.readExternal(in);
      sepOrientationProp = in.readInt();
    } catch (Exception ex) {
      // Read failures are swallowed, so the orientation keeps its previous value. The stack trace
      // is skipped when the message matches one decoded constant.
      if(!decodeString("").equals(ex.getMessage())) ex.printStackTrace();
    }
  }

  @Override
  public void writeData(DataOutputStream out) {
    try {
    super.writeData(out);
    out.writeInt(sepOrientationProp);
    } catch (Exception ex) {
      // Unlike writeExternal, errors here are only printed and are not passed to the caller.
      ex.printStackTrace();
    }
  }

  private static String decodeString(String str) {
    char[] bs = str.toCharArray();
    for (int i = 0, n = bs.length; i < n; i++) {
      int c = i % 5;
      char b = bs[i];
      b ^= (c == 1 || c == 2 ? 75 : (c == 3 ? 71 :  (c == 0 ? 110 : 2)));
      bs[i] = (char) b;
    }
    return new String(bs);
  }
}
