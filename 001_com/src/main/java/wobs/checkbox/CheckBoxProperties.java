/*
 * Holds the editable state of a checkbox element: the selection flag, a basic label, a mode,
 * per-state data for five visual states, and submit key and value strings. The selection and
 * submit setters record undo edits and fire change events, and createPropertyEditorCollection
 * links property editors to those setters in both directions. writeExternal and readExternal store
 * the state in one fixed order, and readExternal gates later fields by the version being loaded,
 * while writeData emits a separate flat format chosen by mode. The state array must be filled, by
 * init or readExternal, before any method that reads its entries.
 */
package wobs.checkbox;

import com.galnotec.project.Project;
import com.galnotec.project.WobProperties;
import com.galnotec.propertyeditor.BooleanPropertyEditor;
import com.galnotec.propertyeditor.PropertyEditorCollection;
import com.galnotec.propertyeditor.PropertyEditorCollectionFactory;
import com.galnotec.propertyeditor.StringPropertyEditor;
import com.galnotec.undo.UndoableBooleanEdit;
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

public class CheckBoxProperties extends WobProperties implements Externalizable, PropertyEditorCollectionFactory{
		
	static final long serialVersionUID = -2447612130510573L;
	
	/**
	 * Defaults to ADVANCED_MODE, and readExternal keeps this default for data saved below version
	 * 2.0. setMode changes it without an undo edit or change event.
	 */
	private int mode = ADVANCED_MODE;
	private String basicLabel= Messages.getString(decryptString(""));//$NON-NLS-1$
	private boolean selected = false;
	protected String submitKeyProp = "";
	protected String submitValueProp = "";
	
	/**
	 * One slot per state constant, indexes 0 to 4, which stay null until init or readExternal
	 * fills them.
	 */
	private CheckBoxModeData[] advancedModeData = new CheckBoxModeData[5];
	
	/**
	 * State indexes into advancedModeData; the panel's configurator array uses the same indexes,
	 * so both arrays must keep length 5.
	 */
	public static final int DESELECTED = 0;
	public static final int SELECTED = 1;
	public static final int OVER_DESELECTED = 2;
	public static final int OVER_SELECTED = 3;
	public static final int DISABLED = 4;
	public static final int BASIC_MODE = 0;
	public static final int ADVANCED_MODE = 1;
	
    /**
     * Builds the five entries only when the DESELECTED slot is empty, so a second call, or an
     * array already restored by readExternal, is left untouched. Only DESELECTED and SELECTED get
     * an icon file from the element's folder and the true flag; the other three get false and no
     * icon.
     */
    public void init() {
		if (advancedModeData[DESELECTED] == null) {
			advancedModeData[DESELECTED] = new CheckBoxModeData(this,true,DESELECTED);
			File f = getFileInWobFolder(decryptString("")); //$NON-NLS-1$
			advancedModeData[DESELECTED].setIconFile(f);
	
			advancedModeData[SELECTED] = new CheckBoxModeData(this,true,SELECTED);
			f = getFileInWobFolder(decryptString("")); //$NON-NLS-1$
			advancedModeData[SELECTED].setIconFile(f);
			
			advancedModeData[OVER_DESELECTED] = new CheckBoxModeData(this,false,OVER_DESELECTED);
			advancedModeData[OVER_SELECTED] = new CheckBoxModeData(this,false, OVER_SELECTED);
			advancedModeData[DISABLED] = new CheckBoxModeData(this,false,DISABLED);
		}
	}
	
    public void setSubmitKeyProp(String value) {
        if (!submitKeyProp.equals(value)) {
            // Undo calls this setter again with the previous value, so undoing also goes through
            // the equality check, stores the field and fires the change event.
            UndoableStringEdit u = new UndoableStringEdit(submitKeyProp, value) {
                public void setValue(String oldValue) {
                    setSubmitKeyProp(oldValue);
                }
            };                        
            getUndoManager().addEdit(u);            
            submitKeyProp = value;
            firePropertyChange(decryptString(""), null, new String(value)); //$NON-NLS-1$
        }
    }
    
    public String getSubmitKeyProp() {
        return submitKeyProp;
    }
    
    public void setSubmitValueProp(String value) {
        if (!submitValueProp.equals(value)) {
            UndoableStringEdit u = new UndoableStringEdit(submitValueProp, value) {
                public void setValue(String oldValue) {
                    setSubmitValueProp(oldValue);
                }
            };                        
            getUndoManager().addEdit(u);            
            submitValueProp = value;
            firePropertyChange(decryptString(""), null, new String(value)); //$NON-NLS-1$
        }
    }
    
    public String getSubmitValueProp() {
        return submitValueProp;
    }
	
	/**
	 * Same pattern as the string setters: nothing happens when the value is unchanged; otherwise
	 * an undo edit that re-enters this setter is recorded, then the field is stored and the event
	 * fired.
	 */
	public void setSelected(boolean s) {
		if(selected != s) {
            UndoableBooleanEdit u = new UndoableBooleanEdit(selected, s) {
                public void setValue(boolean value) {
                    setSelected(value);
                }
            };
            getUndoManager().addEdit(u);                
            selected = s;
            firePropertyChange(decryptString(""), null, new Boolean(s)); //$NON-NLS-1$
		}
	}
	
	public boolean getSelected() {
		return selected;
	}
	
	/**
	 * Each editor starts from the current value and forwards user edits to the matching setter, so
	 * edits made in an editor get undo entries and events. Registering the collection as a
	 * listener on this object carries setter events back toward the editors.
	 */
	public PropertyEditorCollection createPropertyEditorCollection() {
		PropertyEditorCollection peCollection = new PropertyEditorCollection(this);
		BooleanPropertyEditor selectedPE = new BooleanPropertyEditor(decryptString(""),Messages.getString(decryptString("")),getSelected()); //$NON-NLS-1$ //$NON-NLS-2$
		selectedPE.addPropertyChangeListener(new PropertyChangeListener(){
			public void propertyChange(PropertyChangeEvent evt) {
				boolean value = ((Boolean)evt.getNewValue()).booleanValue();
				setSelected(value);
			}
		});
		peCollection.addPropertyEditor(selectedPE);
		StringPropertyEditor submitKeyProp = new StringPropertyEditor(decryptString(""), Messages.getString(decryptString("")), getSubmitKeyProp()+""); //$NON-NLS-1$ //$NON-NLS-2$
		submitKeyProp.addPropertyChangeListener(new PropertyChangeListener(){
			public void propertyChange(PropertyChangeEvent evt) {
				String value = (String)evt.getNewValue();
				setSubmitKeyProp(value);
			}			
		});
		peCollection.addPropertyEditor(submitKeyProp);
		StringPropertyEditor submitValueProp = new StringPropertyEditor(decryptString(""), Messages.getString(decryptString("")), getSubmitValueProp()+""); //$NON-NLS-1$ //$NON-NLS-2$
		submitValueProp.addPropertyChangeListener(new PropertyChangeListener(){
			public void propertyChange(PropertyChangeEvent evt) {
				String value = (String)evt.getNewValue();
				setSubmitValueProp(value);
			}			
		});
		peCollection.addPropertyEditor(submitValueProp);		
		this.addPropertyChangeListener(peCollection);
		return peCollection;
	}

	public int getMode() {
		return mode;
	}	
	
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	/**
	 * Accepts indexes 0 to 4 only; any other value throws ArrayIndexOutOfBoundsException, and the
	 * result is null until init or a load has filled the slot.
	 */
	public CheckBoxModeData getAdvancedModeData(int mode) {
		return advancedModeData[mode];
	}
	
	
	/**
	 * Chooses the SELECTED or DESELECTED entry by the current selection and returns that entry's
	 * icon file name; getActiveSubmitValue makes the same choice but returns the label file name.
	 */
	public String getActiveSubmitKey() {
		if (getSelected()) {
			return advancedModeData[SELECTED].getIconFileName();				
		}
		return advancedModeData[DESELECTED].getIconFileName();				

	}
	
	public String getActiveSubmitValue() {
		if (getSelected()) {
			return advancedModeData[SELECTED].getLabelFileName();				
		}
		return advancedModeData[DESELECTED].getLabelFileName();				

	}

	public String getBasicLabel() {
		return basicLabel;
	}
	
	/**
	 * Write order is superclass data, basic label, selected flag, mode, the five state entries,
	 * then submit key and value, and readExternal reads back in that order. Any failure, including
	 * a ClassCastException when the stream is not an ObjectOutputStream, is printed and rethrown
	 * as IOException.
	 */
	public void writeExternal(ObjectOutput o) throws IOException {
		try {
			ObjectOutputStream oos = (ObjectOutputStream)o;
			super.writeExternal(oos);			
			oos.writeUTF(basicLabel);
			oos.writeBoolean(selected);
			
			oos.writeInt(mode);
			for (int i = 0; i < advancedModeData.length; i++) {
				oos.writeObject(advancedModeData[i]);	
			}

			o.writeUTF(submitKeyProp);
			o.writeUTF(submitValueProp);
			
		} catch(Exception e) {
			e.printStackTrace();
			throw new IOException(e);
		}
	}
	
	public void readExternal(ObjectInput o) {
		try {
			ObjectInputStream ois = (ObjectInputStream)o;		
			super.readExternal(ois);
			basicLabel = ois.readUTF();			
			selected = ois.readBoolean();
			// Data saved below version 2.0 holds no mode or state entries, so those keep their
			// field values; data below 2.1 also lacks the submit strings, which stay empty.
			if (Project.getLoadingWobVersion(decryptString("")) >= 2.0) { //$NON-NLS-1$
				mode = ois.readInt();
				for (int i = 0; i < advancedModeData.length; i++) {
					advancedModeData[i] = (CheckBoxModeData)ois.readObject();	
				}
			}
			if (Project.getLoadingWobVersion(decryptString("")) >= 2.1) { //$NON-NLS-1$
				submitKeyProp = o.readUTF();
				submitValueProp = o.readUTF();
			}
		} catch(Exception e) {
			// No exception leaves this method: one whose message equals the fixed string is
			// ignored silently, others are printed, and fields read before the failure keep their
			// new values.
			if (!decryptString("").equals(e.getMessage())) { //$NON-NLS-1$
				e.printStackTrace();
			}
		}
	}
	
	public void setBasicLabel(String label) {
		basicLabel = label;
	}

	/**
	 * A flat format separate from writeExternal: the selected flag, a flag that is true in basic
	 * mode, then either the basic label or the icon and label file names of all five states, then
	 * submit key and value. For example, basic mode with selection off writes false, true, label,
	 * key, value. Advanced mode needs all five slots filled, and a NullPointerException from an
	 * empty slot is not caught by the IOException handler.
	 */
	public void writeData(DataOutputStream oos) {
		try {
			oos.writeBoolean(selected);
			oos.writeBoolean(mode == BASIC_MODE);
			if (mode == BASIC_MODE) {
				oos.writeUTF(basicLabel);
			} else {
				for (int i = 0; i < advancedModeData.length; i++) {
					oos.writeUTF(advancedModeData[i].getIconFileName());
					oos.writeUTF(advancedModeData[i].getLabelFileName());
				}				
			}
			oos.writeUTF(submitKeyProp);
			oos.writeUTF(submitValueProp);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * XORs each char with the key entries in rotation, char i using ENCRYPT_KEY[i%5], so the char
	 * at index 7 uses ENCRYPT_KEY[2]. Running it twice with the same key gives back the input.
	 */
	private static String decryptString(String in) {
		char[] intermediate = in.toCharArray();
		int len = intermediate.length;
		for (int i = 0; i < len; i++) {
			intermediate[i] = (char) (intermediate[i] ^ ENCRYPT_KEY[i%5]);	
		}
		return new String(intermediate);
	}
	
	/**
	 * Static fields initialize in textual order; decryptString is called only from instance code
	 * here, so the key is set before its first use.
	 */
	private static final int[] ENCRYPT_KEY = new int[] {0x4E,0x73,0x31,0x46,0x63};	
}
