/*
 * Holds the editor-side properties of a choice component. It adds a pushAtStartup flag and an
 * index to the base properties. Each setter records an undoable edit and then fires a property
 * change. createPropertyEditorCollection builds editors whose listeners call those same setters,
 * so edits made in the editor are undoable. writeExternal, readExternal and writeData all put the
 * two fields after the superclass data, boolean first and then int, and the three must stay in
 * that order.
 */
package wobs.tchoice;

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

/**
 * Properties class for TChoice.
 *  
 */

public class TChoiceProperties extends TComponentProperties implements Externalizable, PropertyEditorCollectionFactory {

    /**
     * Fixed ID, so Java serialization keeps matching stored instances.
     */
    static final long serialVersionUID = -2063424147940118454L;

    /**
     * Default values are true for pushAtStartup and 0 for index.
     */
    protected boolean pushAtStartupProp = true;
    protected int indexProp = 0;

    public TChoiceProperties() {
        super(decodeString(""));
        setEnabledSupported(true);
        setIconSupported(true);
        setTextSupported(true);
        setSubmitValueSupported(true);
    }

    public void setPushAtStartup(boolean pushAtStartup) {
        // The guard keeps no-op calls from adding empty undo edits or firing changes.
        if (pushAtStartupProp != pushAtStartup) {
            // The edit captures the old and new values. Undo and redo call back into this setter,
            // so they fire the property change like a normal edit.
            UndoableBooleanEdit edit = new UndoableBooleanEdit(pushAtStartupProp, pushAtStartup) {
                public void setValue(boolean value) {
                    TChoiceProperties.this.setPushAtStartup(value);
                }
            };
            getUndoManager().addEdit(edit);
            pushAtStartupProp = pushAtStartup;
            // Passes null as the old value, so listeners receive only the new one.
            firePropertyChange(decodeString(""), null, new Boolean(pushAtStartup));
        }
    }

    public boolean getPushAtStartup() {
        return pushAtStartupProp;
    }

    public void setIndex(int index) {
        // For example, a change from 0 to 2 records an edit holding (0, 2), and undoing it calls
        // setIndex(0).
        if (indexProp != index) {
            UndoableIntegerEdit edit = new UndoableIntegerEdit(indexProp, index) {
                public void setValue(int value) {
                    TChoiceProperties.this.setIndex(value);
                }
            };
            getUndoManager().addEdit(edit);
            indexProp = index;
            firePropertyChange(decodeString(""), null, new Integer(index));
        }
    }

    public int getIndex() {
        return indexProp;
    }

    /**
     * Extends the superclass editors with one for each added field, seeded with the current
     * values.
     */
    public PropertyEditorCollection createPropertyEditorCollection() {
        PropertyEditorCollection pec = super.createPropertyEditorCollection();
        BooleanPropertyEditor pe = new BooleanPropertyEditor(decodeString(""), Messages.getString(decodeString("")), getPushAtStartup());
        pe.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                setPushAtStartup(((Boolean) evt.getNewValue()).booleanValue());
            }
        });
        pec.addPropertyEditor(pe);
        NumberPropertyEditor pe2 = new NumberPropertyEditor(decodeString(""), Messages.getString(decodeString("")), new Integer(indexProp));
        // The index editor allows -1 as its lowest value.
        pe2.setMin(new Integer(-1));
        pe2.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // Routing through setIndex records the undo edit, and the setter's guard skips
                // repeats of the same value.
                setIndex(((Integer) evt.getNewValue()).intValue());
            }
        });
        pec.addPropertyEditor(pe2);
        return pec;
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        try {
            // The stream layout is the superclass data, then the boolean, then the int. Any
            // failure is printed and rethrown as an IOException.
            super.writeExternal(out);
            out.writeBoolean(pushAtStartupProp);
            out.writeInt(indexProp);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e);
        }
    }

    public void readExternal(ObjectInput in) {
        try {
            // Reads in the same order as writeExternal. Errors are swallowed, so fields not yet
            // read keep their defaults.
            super.readExternal(in);
            pushAtStartupProp = in.readBoolean();
            indexProp = in.readInt();
        } catch (Exception e) {
            // The stack trace is printed except when the exception message equals one fixed
            // decoded string.
            if (!decodeString("").equals(e.getMessage()))
                e.printStackTrace();
        }
    }

    public void writeData(DataOutputStream out) {
        try {
            // Uses the same field order as writeExternal, but failures are only printed, not
            // rethrown.
            super.writeData(out);
            out.writeBoolean(pushAtStartupProp);
            out.writeInt(indexProp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each character is XORed with one of five constants selected by its index mod 5, so applying
     * the method twice gives back the input.
     */
    private static String decodeString(String s) {
        char c[] = s.toCharArray();
        int l = c.length;
        for (int i = 0; i < l; i++) {
            switch (i % 5) {
                case 0:
                    c[i] ^= 29;
                    break;
                case 1:
                    c[i] ^= 75;
                    break;
                case 2:
                    c[i] ^= 27;
                    break;
                case 3:
                    c[i] ^= 7;
                    break;
                default:
                    c[i] ^= 57;
                    break;
            }
        }
        return new String(c);

    }

}
