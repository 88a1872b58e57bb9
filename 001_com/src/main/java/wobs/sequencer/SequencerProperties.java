/*
 * Holds the sequencer's pause value and connects it to undo, a numeric property editor, object
 * serialization and the player data stream. Every change goes through setPause, which records an
 * undoable edit and fires a property change. The editor built here writes back through setPause,
 * and the editor collection is registered to hear those change events. writeData sends the pause
 * multiplied by 1000.
 */
package wobs.sequencer;

import com.galnotec.project.WobProperties;
import com.galnotec.propertyeditor.NumberPropertyEditor;
import com.galnotec.propertyeditor.PropertyEditorCollection;
import com.galnotec.propertyeditor.PropertyEditorCollectionFactory;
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

public class SequencerProperties extends WobProperties implements Externalizable,
        PropertyEditorCollectionFactory {
    static final long serialVersionUID = -9146042660618176392L;

    /**
     * Defaults to 1; writeData scales it by 1000 and the editor keeps it at zero or above.
     */
    private double pause = 1;

    public void setPause(double newVal) {
        // Equal values are ignored, so reapplying the current pause adds no undo edit and fires no
        // event.
        if (pause != newVal) {
            // UNDO
            UndoableDoubleEdit undoableEdit = new UndoableDoubleEdit(pause, newVal) {
                public void setValue(double d) {
                    setPause(d);
                }
            };
            getUndoManager().addEdit(undoableEdit);
            // /UNDO
            
            pause = newVal;
            firePropertyChange(decrypt(""), null, new Double(newVal));
        }
    }

    public double getPause() {
        return pause;
    }

    public PropertyEditorCollection createPropertyEditorCollection() {
        PropertyEditorCollection propertyEditorCollection = new PropertyEditorCollection(this);
        NumberPropertyEditor numEditor = new NumberPropertyEditor(decrypt(""),
                Messages.getString(decrypt("")), new Double(getPause()));
        // Only the editor enforces the minimum of zero; setPause itself does no range check.
        numEditor.setMin(new Double(0));

        numEditor.addPropertyChangeListener(new PropertyChangeListener() {
           public void propertyChange(PropertyChangeEvent e) {
               double newVal = ((Double) e.getNewValue()).doubleValue();

               setPause(newVal);
           }
        });

        propertyEditorCollection.addPropertyEditor(numEditor);
        // The collection is told of every pause change, including ones made by undo; each call to
        // this method registers another listener.
        addPropertyChangeListener(propertyEditorCollection);

        return propertyEditorCollection;
    }

    /**
     * The stream must be an ObjectOutputStream; a failed cast or write is printed and rethrown as
     * IOException. Base-class data comes first and the pause second, which is the order
     * readExternal reads back.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        try {
            ObjectOutputStream o = (ObjectOutputStream) out;
            super.writeExternal(o);
            o.writeDouble(pause);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e);
        }
    }

    /**
     * Reads in the order writeExternal wrote. Any failure is printed and swallowed, so pause keeps
     * its previous value.
     */
    public void readExternal(ObjectInput in) {
        try {
            ObjectInputStream i = (ObjectInputStream) in;
            super.readExternal(i);
            pause = i.readDouble();
        } catch (Exception e) {
            e.printStackTrace();

            if (!decrypt("").equals(e.getMessage())) {
                e.printStackTrace();
            }
        }
    }

    public void writeData(DataOutputStream stream) {
        try {
        // Converts to milliseconds, e.g. a pause of 1.5 is written as 1500.0; an IOException is
        // printed and not rethrown.
        stream.writeDouble(pause*1000);
        } catch (IOException e)
        {
            System.out.println(e);
        }
        
    }

    /**
     * XORs each character with one of five fixed values, chosen by the index modulo 5.
     */
    private static String decrypt(String txt) {
        char[] c = txt.toCharArray();
        for (int i = 0, n = c.length; i < n; i++)
            c[i] = (char) (c[i] ^ (i % 5 == 0 ? 32 : i % 5 == 1 ? 114 : i % 5 == 2 ? 27 : i % 5 == 3 ? 101 : 76));
        return new String(c);
    }
}
