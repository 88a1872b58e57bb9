/*
 * Stores a slider's settings: orientation, minimum, maximum, initial value, tick spacing and a
 * submit key. It also registers two image files as player resources. Only the submit key has undo
 * support, change events and an editor; the other setters just assign fields. readExternal skips
 * or defaults fields according to the version of the file being loaded. writeData sends the same
 * six values to the player stream, without the base-class data.
 */
package wobs.slider;

import com.galnotec.project.Project;
import com.galnotec.project.WobProperties;
import com.galnotec.propertyeditor.PropertyEditorCollection;
import com.galnotec.propertyeditor.PropertyEditorCollectionFactory;
import com.galnotec.propertyeditor.StringPropertyEditor;
import com.galnotec.undo.UndoableStringEdit;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class SliderProperties extends WobProperties implements Externalizable, PropertyEditorCollectionFactory {
    
    static final long serialVersionUID = 7597038636187615240L;
    
    /**
     * The defaults give a horizontal slider from 0 to 100 that starts at 0; tickSpacing starts at
     * 0.0.
     */
    private boolean horizontal = true;
    private double minValue =0.0;
    private double maxValue = 100;
    private double initValue = 0;
    private double tickSpacing;
    /**
     * The setter calls equals on this field and both writers use writeUTF on it, so it must stay
     * non-null.
     */
    protected String submitKeyProp = "";

    public void init() {
        // The two image resources are added only when the lookup finds none, so calling init again
        // does not register them twice.
        if (getPlayerResourceById("") == null) {
            addPlayerResource(decrypt(""), "", 1);
            addPlayerResource(decrypt(""), "", 1);
        }
    }
    
    /**
     * @param submitKeyProp
     *            The submitKeyProp to set.
     */
    public void setSubmitKeyProp(String submitKeyProp) {
        // Equal values are ignored and produce no undo edit or event. The argument must not be
        // null, because new String below needs a non-null value.
        if (!this.submitKeyProp.equals(submitKeyProp)) {
    
            // UNDO
            UndoableStringEdit undoableEdit = new UndoableStringEdit(this.submitKeyProp, submitKeyProp) {
               public void setValue(String newName) {
                   setSubmitKeyProp(newName);
    
               }
            };
            getUndoManager().addEdit(undoableEdit);
            // /UNDO
    
            this.submitKeyProp = submitKeyProp;
            firePropertyChange(decrypt(""), null, new String(submitKeyProp));
        }
    }

    /**
     * @return The submitKeyProp.
     */
    public String getSubmitKeyProp() {
        return this.submitKeyProp;
    }

    /**
     * Both image getters delegate to the same player-resource lookup that init checks.
     */
    public File getFirstImageFile() {
        return this.getPlayerResourceById("");
    }
    
    public File getSecondImageFile() {
        return this.getPlayerResourceById("");
    }

    /**
     * @return True if this slider should be horizontal.
     */
    public boolean isHorizontal() {
        return horizontal;
    }

    /**
     * Builds an editor for the submit key only, and edits flow back through setSubmitKeyProp. The
     * collection is not registered as a listener on this object.
     */
    public PropertyEditorCollection createPropertyEditorCollection() {
        PropertyEditorCollection propertyEditorCollection = new PropertyEditorCollection(this);

        StringPropertyEditor stringEditor = new StringPropertyEditor(decrypt(""),
                Messages.getString(decrypt("")), "" + getSubmitKeyProp());

        stringEditor.addPropertyChangeListener(new PropertyChangeListener() {
           public void propertyChange(PropertyChangeEvent e) {
               String newVal = (String) e.getNewValue();

               setSubmitKeyProp(newVal);
           }
        });

        propertyEditorCollection.addPropertyEditor(stringEditor);

        return propertyEditorCollection;
    }

    /**
     * Writes base data, then the orientation, the four doubles and the submit key, and
     * readExternal depends on this order. A stream that is not an ObjectOutputStream, or any other
     * failure, is printed and rethrown as IOException.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        try {
            ObjectOutputStream o = (ObjectOutputStream) out;
            super.writeExternal(o);

            o.writeBoolean(horizontal);

            o.writeDouble(minValue);
            o.writeDouble(maxValue);
            o.writeDouble(this.initValue);
            o.writeDouble(this.tickSpacing);

            o.writeUTF(this.submitKeyProp);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e);
        }
    }

    /**
     * Reads fields in the written order, adjusted to the version of the file being loaded. For
     * example, a 1.1 file gives the orientation, two skipped strings, min, max, initial value and
     * tick spacing, and keeps the current submit key. A failure is printed and swallowed, so
     * fields read before it keep their new values.
     */
    public void readExternal(ObjectInput in) {

        try {
            ObjectInputStream i = (ObjectInputStream) in;

            super.readExternal(i);

            horizontal = i.readBoolean();

            // Files older than 1.2 hold two extra strings after the orientation. They are read and
            // discarded to keep the later reads aligned.
            if (Project.getLoadingWobVersion(decrypt("")) < 1.2) {
                i.readUTF();
                i.readUTF();
            }
            minValue = i.readDouble();
            maxValue = i.readDouble();
            initValue = i.readDouble();
            // Tick spacing is stored from version 1.1 on; for an older file, tickSpacing keeps its
            // current value.
            if (Project.getLoadingWobVersion(decrypt("")) >= 1.1) {
                tickSpacing = i.readDouble();
            }

            // The submit key is stored from version 1.3 on; older files leave the current key
            // unchanged.
            if (Project.getLoadingWobVersion(decrypt("")) >= 1.3) {
                submitKeyProp = i.readUTF();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same field order as writeExternal but leaves out the base-class data. An
     * IOException is printed and not rethrown.
     */
    public void writeData(DataOutputStream stream) {
        try {
            stream.writeBoolean(horizontal);
            stream.writeDouble(this.minValue);
            stream.writeDouble(this.maxValue);
            stream.writeDouble(this.initValue);
            stream.writeDouble(this.tickSpacing);
            stream.writeUTF(this.submitKeyProp);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public double getInitValue() {
        return initValue;
    }

    /**
     * This setter and the other plain setters record no undo edit and fire no event. They also do
     * not check that the minimum stays below the maximum or that the initial value is within
     * range.
     */
    public void setInitValue(double initValue) {
        this.initValue = initValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    public double getMinValue() {
        return minValue;
    }

    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    public double getTickSpacing() {
        return tickSpacing;
    }

    public void setTickSpacing(double tickSpacing) {
        this.tickSpacing = tickSpacing;
    }
    
    /**
     * @param horizontal The horizontal to set.
     */
    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }
    
    /**
     * XORs each character with one of five fixed values, chosen by the index modulo 5.
     */
    private static String decrypt(String txt) {
        char[] c = txt.toCharArray();
        for (int i = 0, n = c.length; i < n; i++)
            c[i] = (char) (c[i] ^ (i % 5 == 0 ? 121 : i % 5 == 1 ? 51 : i % 5 == 2 ? 82 : i % 5 == 3 ? 66 : 118));
        return new String(c);
    }
}
