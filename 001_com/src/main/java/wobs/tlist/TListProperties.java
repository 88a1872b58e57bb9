/*
 * Holds the design-time properties of a list: a selection mode (SINGLE, INTERVAL or MULTIPLE) and
 * a line flag. Each setter acts only on a real change: it records an undo edit, stores the value
 * and fires a property change. createPropertyEditorCollection wires a combo box and a checkbox
 * back into those setters. Externalizable keeps the raw int and boolean after the superclass
 * fields. writeData instead writes the mode as a label string, followed by the flag, in the order
 * TListWob.readData reads them.
 */
package wobs.tlist;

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

public class TListProperties extends TComponentProperties implements
        Externalizable, PropertyEditorCollectionFactory {
    static final long serialVersionUID = -154140615879282633L;

    /**
     * Expected to be 0, 1 or 2, because getSelectionLabel indexes a three-entry array with it and
     * the combo box maps its item index straight onto it.
     */
    private int selectionProp = SINGLE;

    protected boolean lineProp = false;

    private static final int SINGLE = 0, INTERVAL = 1, MULTIPLE = 2;

    /**
     * Starts from an empty text, zero alignments and the list's supported features, before any
     * stored data is read.
     */
    public TListProperties() {
        super(xorString(""));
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

    /**
     * The equality check stops a value echoed back by the editor from adding a second undo edit
     * and event. The edit captures the old value before the assignment; undoing calls setValue,
     * which routes through this same setter.
     */
    public void setSelectionProp(int selectionProp) {
        if (this.selectionProp != selectionProp) {
            UndoableIntegerEdit edit = new UndoableIntegerEdit(this.selectionProp,
                    selectionProp) {
                public void setValue(int value) {
                    setSelectionProp(value);
                }
            };
            getUndoManager().addEdit(edit);

            this.selectionProp = selectionProp;
            firePropertyChange(xorString(""), null, new Integer(
                    selectionProp));
        }
    }

    /**
     * Mirrors setSelectionProp for the line flag: nothing happens unless the value changes, and
     * then an undo edit is recorded first.
     */
    public void setLineProp(boolean lineProp) {
        if (this.lineProp != lineProp) {
            UndoableBooleanEdit edit = new UndoableBooleanEdit(this.lineProp, lineProp) {
                public void setValue(boolean value) {
                    setLineProp(value);
                }
            };
            getUndoManager().addEdit(edit);

            this.lineProp = lineProp;
            firePropertyChange(xorString(""), null, new Boolean(lineProp));
        }
    }

    public boolean getLineProp() {
        return lineProp;
    }

    /**
     * Extends the inherited editors. The combo box's item order must match the constants 0 to 2,
     * since its selected index is passed unchanged to setSelectionProp. For example, picking the
     * third entry stores MULTIPLE (2).
     */
    public PropertyEditorCollection createPropertyEditorCollection() {
        PropertyEditorCollection collection = super
                .createPropertyEditorCollection();
        String[] items = { Messages.getString(xorString("")),
                Messages.getString(xorString("")),
                Messages.getString(xorString("")) };

        ComboBoxPropertyEditor cb = new ComboBoxPropertyEditor(
                xorString(""), Messages
                        .getString(xorString("")), items, selectionProp);
        cb.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                setSelectionProp(((Integer) evt.getNewValue()).intValue());
            }
        });
        collection.addPropertyEditor(cb);

        BooleanPropertyEditor line = new BooleanPropertyEditor(
                xorString(""), Messages
                        .getString(xorString("")),
                        getLineProp());

        line.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                setLineProp(((Boolean) evt.getNewValue()).booleanValue());
            }
        });
        collection.addPropertyEditor(line);

        return collection;
    }

    /**
     * Maps the mode to a fixed string by position, e.g. INTERVAL (1) picks the second entry;
     * writeData sends this instead of the int.
     */
    protected String getSelectionLabel() {
        String[] items = { xorString(""),
                xorString(""),
                xorString("") };
        return items[selectionProp];
    }

    /**
     * Writes the superclass fields, then the int, then the boolean; readExternal must read in
     * exactly this order. Any failure is printed and rethrown as an IOException.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        try {
            super.writeExternal(out);
            out.writeInt(selectionProp);
            out.writeBoolean(lineProp);

        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e);
        }
    }

    /**
     * Failures are swallowed. Fields read before the failure keep their new values, so if the
     * boolean read fails, selectionProp is already updated. A stack trace is printed unless the
     * message equals one specific string.
     */
    public void readExternal(ObjectInput in) {
        try {
            super.readExternal(in);
            selectionProp = in.readInt();
            lineProp = in.readBoolean();
        } catch (Exception e) {
            if (!xorString("").equals(e.getMessage())) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The label and flag follow the superclass data and are read back as choiceValue and lineProp
     * by TListWob.readData. Errors are only printed, so the stream may end up partially written.
     */
    public void writeData(DataOutputStream out) {
        try {
            super.writeData(out);
            out.writeUTF(getSelectionLabel());
            out.writeBoolean(lineProp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same position-based XOR as in Messages, with this class's own four-character key and fixed
     * fifth value.
     */
    private static String xorString(String str) {
        String k = "Eq(y";
        char[] kc = k.toCharArray();
        char[] sc = str.toCharArray();
        for (int i = 0, ssize = str.length(); i < ssize; i++) {
            int kcRaw;
            int num = i % 5;
            switch (num) {
                case (0): {
                    kcRaw = (int) kc[num];
                    break;
                }
                case (1): {
                    kcRaw = (int) kc[num];
                    break;
                }
                case (2): {
                    kcRaw = (int) kc[num];
                    break;
                }
                case (3): {
                    kcRaw = (int) kc[num];
                    break;
                }

                default:
                    kcRaw = 114;
            }
            sc[i] = (char) (sc[i] ^ kcRaw);
        }
        return new String(sc);
    }
}
