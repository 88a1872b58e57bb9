/*
 * Holds a number wob's editable, persisted properties: a double value and a startup-push flag. The
 * setters record undoable edits and fire property changes only when the value really changes.
 * createPropertyEditorCollection builds editors that write user edits back through those setters
 * and registers the collection as a listener on this object. The properties are saved by
 * externalization and exported as raw data by writeData; property names and labels go through a
 * local xorDecode.
 */
package wobs.number;

import com.galnotec.project.Project;
import com.galnotec.project.WobProperties;
import com.galnotec.propertyeditor.BooleanPropertyEditor;
import com.galnotec.propertyeditor.NumberPropertyEditor;
import com.galnotec.propertyeditor.PropertyEditorCollection;
import com.galnotec.propertyeditor.PropertyEditorCollectionFactory;
import com.galnotec.undo.UndoableBooleanEdit;
import com.galnotec.undo.UndoableDoubleEdit;
import com.galnotec.utils.WFUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class NumberProperties extends WobProperties implements Externalizable, PropertyEditorCollectionFactory {

    final static long serialVersionUID = 9118093502966213100L;

    private double value;

    private boolean startupPush;

    /**
     * Needs an ObjectOutputStream; a failed cast or write is printed and rethrown as IOException.
     * The order super, value, flag must match readExternal.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        try {
            ObjectOutputStream objectoutputstream = (ObjectOutputStream) out;
            super.writeExternal(objectoutputstream);
            objectoutputstream.writeDouble(value);
            objectoutputstream.writeBoolean(startupPush);
        } catch (Exception e1) {
            e1.printStackTrace();
            throw new IOException(e1);
        }
    }

    /**
     * The flag is read only for file format 12 and later, so older files leave it false. Errors
     * are printed rather than thrown, and the stack trace is skipped when the message equals one
     * decoded string.
     */
    public void readExternal(ObjectInput input) {
        try {
            ObjectInputStream is = (ObjectInputStream) input;
            super.readExternal(is);
            value = is.readDouble();
            if (Project.fileFormatVersion >= 12)
                startupPush = is.readBoolean();
        } catch (Exception err) {
            System.out.println(xorDecode("") + err);
            if (!xorDecode("").equals(err.getMessage())) {
                err.printStackTrace();
            }
        }
    }

    public String toString() {
        return WFUtils.getNumber("" + getValue());
    }

    public void setValue(double value) {
        // The inequality check keeps an unchanged value from adding an edit or an event; a NaN
        // never equals itself, so each NaN set still adds one.
        if (this.value != value) {
            // The undo edit keeps the old and new values and applies either of them through
            // setValue.
            getUndoManager().addEdit(new UndoableDoubleEdit(this.value, value) {

                public void setValue(double d) {
                    NumberProperties.this.setValue(d);
                }
            });
            this.value = value;
            firePropertyChange(xorDecode(""), null, new Double(value));
        }
    }

    public double getValue() {
        return value;
    }

    public void setStartupPush(boolean startupPush) {
        if (this.startupPush != startupPush) {
            getUndoManager().addEdit(new UndoableBooleanEdit(this.startupPush, startupPush) {

                public void setValue(boolean b) {
                    NumberProperties.this.setStartupPush(b);
                }
            });
            this.startupPush = startupPush;
            firePropertyChange(xorDecode(""), null, new Boolean(startupPush));
        }
    }

    public boolean isStartupPush() {
        return startupPush;
    }

    /**
     * Each editor listener unboxes the new value and forwards it to the matching setter, which
     * records undo and notifies the collection registered below.
     */
    public PropertyEditorCollection createPropertyEditorCollection() {
        PropertyEditorCollection pec = new PropertyEditorCollection(this);
        NumberPropertyEditor npe = new NumberPropertyEditor(xorDecode(""), Messages.getString(xorDecode("")), new Double(getValue()));
        npe.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent e) {
                double value = ((Double) e.getNewValue()).doubleValue();
                setValue(value);
            }
        });
        pec.addPropertyEditor(npe);
        BooleanPropertyEditor bpe = new BooleanPropertyEditor(xorDecode(""), Messages.getString(xorDecode("")), isStartupPush());
        bpe.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent e) {
                boolean state = ((Boolean) e.getNewValue()).booleanValue();
                setStartupPush(state);
            }
        });
        pec.addPropertyEditor(bpe);
        addPropertyChangeListener(pec);
        return pec;
    }

    /**
     * Writes the value and then the flag, in the same order as writeExternal's own fields but
     * without the base class data; an IOException is only printed.
     */
    public void writeData(DataOutputStream dos) {
        try {
            dos.writeDouble(getValue());
            dos.writeBoolean(isStartupPush());
        } catch (IOException e) {
            System.out.println("" + e);
        }
    }

    /**
     * Same scheme as Messages.xorDecode with a different key, so these strings decode only with
     * this key.
     */
    private static String xorDecode(String in) {
        final int[] XOR_KEY = { 126, 49, 14, 4, 106 };
        final int KEY_LENGTH = XOR_KEY.length;
        char[] oldChars = in.toCharArray();
        int length = oldChars.length;
        for (int i = 0; i < length; i++) {
            oldChars[i] = (char) (oldChars[i] ^ XOR_KEY[i % KEY_LENGTH]);
        }
        return new String(oldChars);
    }
}
