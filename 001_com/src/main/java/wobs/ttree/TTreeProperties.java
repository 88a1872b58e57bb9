/*
 * Editor-side property model for a tree, adding a selection mode index and two boolean flags to
 * the inherited properties. Each setter records an undoable edit whose `setValue` calls back into
 * the same setter, then fires a property change. `createPropertyEditorCollection` wires a combo
 * box and two checkbox editors to those setters. `writeExternal` and `readExternal` persist angle,
 * line and selection in that order, while `writeData` sends the two booleans followed by the
 * selection mode's name instead of its index.
 */
package wobs.ttree;

import com.galnotec.propertyeditor.BooleanPropertyEditor;
import com.galnotec.propertyeditor.ComboBoxPropertyEditor;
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

public class TTreeProperties extends TComponentProperties implements Externalizable,
        PropertyEditorCollectionFactory {

    final static long serialVersionUID = -9678129574179832L;
    /**
     * Index into the three-name table of `getSelectionName`; it must stay between 0 and 2, or that
     * lookup throws.
     */
    private int selectionProp = SINGLE;
    protected boolean angleProp = true;
    protected boolean lineProp = false;
    /**
     * These values are also positions: their order must match the names in `getSelectionName` and
     * the combo labels in `createPropertyEditorCollection`.
     */
    private final static int SINGLE = 0;
    private final static int INTERVAL = 1;
    private final static int MULTIPLE = 2;

    public TTreeProperties() {
        super(decode(""));
        // The text is cleared and both alignments start at 0; only enabled, the two alignments and
        // the submit key are marked as supported.
        textProp = "";
        hAlignProp = 0;
        vAlignProp = 0;
        setEnabledSupported(true);
        setHAlignSupported(true);
        setVAlignSupported(true);
        setSubmitKeySupported(true);
    }

    public int getSelectionProp() {
        return selectionProp;
    }

    public void setSelectionProp(final int s) {
        if (selectionProp != s) {
            // The edit keeps the old and new values, and its `setValue` re-enters this setter, so
            // undo and redo pass through the same change check and event firing.
            UndoableIntegerEdit e = new UndoableIntegerEdit(selectionProp, s) {

                public void setValue(int value) {
                    setSelectionProp(value);
                }
            };
            getUndoManager().addEdit(e);

            // The field changes only after the edit is recorded; the event carries `null` as its
            // old value, so switching from 0 to 2 fires just the new value 2.
            selectionProp = s;
            firePropertyChange(decode(""), null, new Integer(s));
        }
    }

    // name of the selection mode as written to the player data
    protected String getSelectionName() {
        // A new three-element array is built on each call and indexed by `selectionProp`: 0 picks
        // the first name and 2 the last.
        return (new String[]{ decode(""), decode(""), decode("") })[selectionProp];
    }

    public void setAngleProp(final boolean value) {
        if (angleProp != value) {
            // Same undo pattern as `setSelectionProp`: the edit's `setValue` re-enters this
            // setter.
            UndoableBooleanEdit e = new UndoableBooleanEdit(angleProp, value) {

                public void setValue(boolean value) {
                    setAngleProp(value);
                }
            };
            getUndoManager().addEdit(e);

            angleProp = value;
            firePropertyChange(decode(""), null, new Boolean(value));
        }
    }

    public boolean getAngleProp() {
        return angleProp;
    }

    public void setLineProp(final boolean value) {
        if (lineProp != value) {
            // Same undo pattern again, recording the previous and requested line flag.
            UndoableBooleanEdit e = new UndoableBooleanEdit(lineProp, value) {

                public void setValue(boolean value) {
                    setLineProp(value);
                }
            };
            getUndoManager().addEdit(e);

            lineProp = value;
            firePropertyChange(decode(""), null, new Boolean(value));
        }
    }

    public boolean getLineProp() {
        return lineProp;
    }

    public PropertyEditorCollection createPropertyEditorCollection() {
        PropertyEditorCollection col = super.createPropertyEditorCollection();

        // Labels are listed in the order of `SINGLE`, `INTERVAL` and `MULTIPLE`, so the combo
        // index equals the mode value passed to `setSelectionProp`.
        String[] selection = {
                Messages.getString(decode("")),
                Messages.getString(decode("")),
                Messages.getString(decode(""))};


        ComboBoxPropertyEditor selectionEditor = new ComboBoxPropertyEditor(decode(""),
                Messages.getString(decode("")), selection, selectionProp);
        selectionEditor.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent e) {
                // The cast assumes the editor reports an `Integer` index.
                int s = (Integer) e.getNewValue();
                setSelectionProp(s);
            }
        });
        col.addPropertyEditor(selectionEditor);

        BooleanPropertyEditor extraAngle = new BooleanPropertyEditor(decode(""),
                Messages.getString(decode("")), getAngleProp());
        extraAngle.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent e) {
                // The boolean editors' new values are unboxed and routed through the undoable
                // setters.
                boolean value = (Boolean) e.getNewValue();
                setAngleProp(value);
            }
        });
        col.addPropertyEditor(extraAngle);

        BooleanPropertyEditor extraLine = new BooleanPropertyEditor(decode(""),
                Messages.getString(decode("")), getLineProp());
        extraLine.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent e) {
                boolean value = (Boolean) e.getNewValue();
                setLineProp(value);
            }
        });
        col.addPropertyEditor(extraLine);

        return col;
    }

    public void writeExternal(ObjectOutput o) throws IOException {
        try {
            super.writeExternal(o);
            // This order (angle, line, selection int) must match `readExternal` exactly.
            o.writeBoolean(angleProp);
            o.writeBoolean(lineProp);
            o.writeInt(selectionProp);
        } catch (Exception e) {
            e.printStackTrace();
            // The failure is printed and then rethrown as an `IOException` so the caller still
            // sees it.
            throw new IOException(e);
        }
    }

    public void readExternal(ObjectInput i) {
        try {
            super.readExternal(i);
            angleProp = i.readBoolean();
            lineProp = i.readBoolean();
            // Fields are read in `writeExternal` order. An exception carrying one particular
            // message is ignored silently, and any other is printed; in both cases the fields read
            // before the failure keep their new values.
            selectionProp = i.readInt();
        } catch (Exception e) {
            if (!decode("").equals(e.getMessage()))
                e.printStackTrace();
        }
    }

    public void writeData(DataOutputStream o) {
        try {
            super.writeData(o);
            o.writeBoolean(angleProp);
            o.writeBoolean(lineProp);
            // Unlike `writeExternal`, the player data carries the mode name through `writeUTF`
            // rather than the int index.
            o.writeUTF(getSelectionName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String decode(String a) {
        char[] b = a.toCharArray();
        for (int i = 0, s = b.length; i < s; i++) {
            // Each character is XORed with a key character chosen by index modulo 5.
            b[i] ^= (i % 5) == 0 ? '+' : (i % 5) == 1 ? '*' : (i % 5) == 2 ? '7'
                    : (i % 5) == 3 ? 'N' : ']';
        }
        return new String(b);
    }
}
