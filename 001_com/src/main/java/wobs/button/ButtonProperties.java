/*
 * Holds a button wob's settings: basic or advanced mode, a text label for basic mode, image data
 * for the up, down, over and disabled states, and a repeat rate. init fills the four states with
 * defaults. writeExternal and readExternal save and restore the settings for the editor, while
 * writeData writes the compact form the player reads. Repeat rate changes are undoable and are
 * announced as property changes, which the editor collection built by
 * createPropertyEditorCollection both produces and listens to.
 */
package wobs.button;

import com.galnotec.project.WobProperties;
import com.galnotec.propertyeditor.NumberPropertyEditor;
import com.galnotec.propertyeditor.PropertyEditorCollection;
import com.galnotec.propertyeditor.PropertyEditorCollectionFactory;
import com.galnotec.undo.UndoableDoubleEdit;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * This class stores all the properties for button wobs.
 */
public class ButtonProperties extends WobProperties implements Externalizable, PropertyEditorCollectionFactory {

    static final long serialVersionUID = 26613164088814673L;

    /**
     * Starts in advanced mode; the panel changes it through setMode.
     */
    private int                mode = ADVANCED_MODE;

    // label used, if button is only basic
    private String             basicLabel = Messages.getString(decodeString(""));

    // holds data for buttons in each state.
    private ButtonStateData    stateData[] = new ButtonStateData[4];

    /**
     * Defaults to 0, and both writeExternal and writeData store it before the mode.
     */
    private double             repeatRate = 0;

    /**
     * Indices into stateData, fixed at 0 to 3, in the order every loop and stream here uses.
     */
    public static final int UP_STATE  = 0;
    public static final int DOWN_STATE = 1;
    public static final int OVER_STATE = 2;
    public static final int DISABLED_STATE = 3;

    public static final int BASIC_MODE = 0;
    public static final int ADVANCED_MODE = 1;

    public ButtonProperties() {
	 super();
    }

    public void init() {
	    // Defaults are created only while the up state is still empty, so data restored by
	    // readExternal is kept. Only the up state is built with true and given an image file from
	    // the wob folder.
	    if (stateData[UP_STATE] == null) {
            stateData[UP_STATE] = new ButtonStateData(this, true,"",decodeString(""));
            File file = getFileInWobFolder(decodeString(""));
            stateData[UP_STATE].setButtonImageFile(file);
            stateData[DOWN_STATE] = new ButtonStateData(this, false,"",decodeString(""));
            stateData[OVER_STATE] = new ButtonStateData(this, false,"",decodeString(""));
            stateData[DISABLED_STATE] = new ButtonStateData(this, false,"",decodeString(""));
	    }
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
       this.mode = mode;
    }

    public ButtonStateData getStateData(int state) {
        return stateData[state];
    }

    public File getUpStateFile() {
        return stateData[UP_STATE].getButtonImageFile();
    }

    public File getUpStateAltFile() {
        return stateData[UP_STATE].getLabelImageFile();
    }

    public String getBasicLabel() {
        return basicLabel;
    }

    public void setBasicLabel(String labelText) {
        basicLabel = labelText;
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        try { super.writeExternal(out);
            out.writeUTF(basicLabel);
               out.writeDouble(repeatRate);
               out.writeInt(mode);
               // The write order must match readExternal: label, rate, mode, then the four states
               // by index.
               out.writeObject(stateData[UP_STATE]);
               out.writeObject(stateData[DOWN_STATE]);
               out.writeObject(stateData[OVER_STATE]);
               out.writeObject(stateData[DISABLED_STATE]);
        }
        catch (Exception e) {
            e.printStackTrace();
            // Any failure, not only an I/O one, is printed and rethrown wrapped in an IOException.
            throw new IOException(e);
        }
    }

    public void readExternal(ObjectInput in) {
        try {
            super.readExternal(in);
            basicLabel = in.readUTF();
            // backward compatible loading
            if (getSerializedWobVersion() >= 2.0) {
                repeatRate = in.readDouble();
                mode = in.readInt();
                    // Entries are read back by raw index, in the order writeExternal writes them.
                    stateData[0] = (ButtonStateData) in.readObject();
                    stateData[1] = (ButtonStateData) in.readObject();
                    stateData[2] = (ButtonStateData) in.readObject();
                    stateData[3] = (ButtonStateData) in.readObject();
                }
            }
            catch (Exception e) {
                // A stack trace is printed for every exception except one whose message equals a
                // fixed string from decodeString.
                if (!decodeString("").equals(e.getMessage()))
                    e.printStackTrace();
        }
    }

    public void writeData(DataOutputStream os) {
        try {
            os.writeDouble(repeatRate);
            // The player gets a basic flag rather than the mode number, and basic mode is followed
            // by the label alone.
            os.writeBoolean(mode == BASIC_MODE);
            if (mode == BASIC_MODE) {
                os.writeUTF(basicLabel);
            }
            else {
                // Advanced mode writes eight strings: a button and a label image file name for
                // each state in index order, with an empty string for a missing file. Only file
                // names are written, not paths, and all four state entries must exist.
                for (int i=0; i < 4; i++) {
                    File f = stateData[i].getButtonImageFile();
                    if (f != null)
                        os.writeUTF(f.getName());
                    else
                        os.writeUTF("");

                    f = stateData[i].getLabelImageFile();
                    if (f != null)
                        os.writeUTF(f.getName());
                    else
                        os.writeUTF("");
                }
            }
        } catch (IOException e) {
           e.printStackTrace();
        }
    }

    public void setRepeatRate(double repeatRate) {
        // Setting an equal value does nothing: no undo entry is added and no event is fired.
        if (this.repeatRate != repeatRate) {
            // The undo edit restores a value through setRepeatRate, so undo and redo follow the
            // same path and fire the same change event.
            UndoableDoubleEdit edit = new UndoableDoubleEdit(this.repeatRate, repeatRate) {
                public void setValue(double value) {
                    ButtonProperties.this.setRepeatRate(value);
                }
            };
            getUndoManager().addEdit(edit);

            this.repeatRate = repeatRate;
            // The old value is passed as null.
            firePropertyChange(decodeString(""), null, new Double(repeatRate));
        }
    }

    public double getRepeatRate() {
        return repeatRate;
    }

    public PropertyEditorCollection createPropertyEditorCollection() {
        PropertyEditorCollection collection = new PropertyEditorCollection(this);

        // The editor starts from the current rate, and its listener feeds each edited Double back
        // into setRepeatRate.
        NumberPropertyEditor edit = new NumberPropertyEditor(decodeString(""), Messages.getString(decodeString("")), new Double(getRepeatRate()));
        edit.addPropertyChangeListener(new PropertyChangeListener() {
             public void propertyChange(PropertyChangeEvent event) {
                 double repeatRate = ((Double)event.getNewValue()).doubleValue();
                 setRepeatRate(repeatRate);
            }
         });
         collection.addPropertyEditor(edit);

        // be informed of property changes
        addPropertyChangeListener(collection);
        // The collection is registered as a listener before it is returned, so it receives the
        // events setRepeatRate fires; each call adds one more listener.
        return collection;
    }

/**
 * XORs each character with one of five keys chosen by its position modulo 5, so the sixth
 * character reuses the first key. The result has the same length, and applying it twice gives back
 * the input.
 */
private static String decodeString(String str) {
        char buffer[] = str.toCharArray();
        for (int i=0,n=buffer.length;i<n;i++) {
            int key;
            switch (i % 5) {
                case 0: key = 104; break;
                case 1: key = 18; break;
                case 2: key = 38; break;
                case 3: key = 95; break;
                default: key = 93; break;
            }
            buffer[i]^=key;
        }
        return new String(buffer);
}

}
