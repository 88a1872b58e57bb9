package wobs.radiobutton;

import com.galnotec.project.Project;
import com.galnotec.project.WobModel;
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
import java.util.Enumeration;
import java.util.Vector;

/**
 * Properties class for RadioButton. (Write External)
 */
public class RadioButtonProperties extends WobProperties implements Externalizable, PropertyEditorCollectionFactory {
	// uid number for this class
    static final long serialVersionUID = 2962530332823251L;

	private String group = Messages.getString(decode("")); //$NON-NLS-1$
    
    // Displaymode
    private int mode = 1;

	// label
	private String basicLabel = Messages.getString(decode("")); //$NON-NLS-1$
    // seleceted
	private boolean selected = false; // default -->  false

    // Modedependent Data
    private RadioButtonModeData advancedModeData[]=new RadioButtonModeData[5];

	// Submitmode properties
    protected String submitKeyProp = ""; //$NON-NLS-1$
	protected String submitValueProp = ""; //$NON-NLS-1$

    	
	// radiobutton modes
	/** radiobutton deselected */
	public static final int DESELECTED = 0;
	/** radiobutton selected */
	public static final int SELECTED = 1;
	/** radiobutton deselected, mouse over button */
	public static final int OVER_DESELECTED = 2;
	/** radiobutton selected, mouse over button */
	public static final int OVER_SELECTED = 3;
	/** radiobutton disabled */
	public static final int DISABLED = 4;
	// Display modes
    /** Basic Display Mode */
    public static final int BASIC_MODE=0;
	/** Advanced Display Mode */
	public static final int ADVANCED_MODE=1;
	
    /**
     * Constructor.
     */
    public RadioButtonProperties() {
		advancedModeData[DESELECTED] = new RadioButtonModeData(this, true, DESELECTED);
        advancedModeData[SELECTED] = new RadioButtonModeData(this, true, SELECTED);
        advancedModeData[OVER_DESELECTED] = new RadioButtonModeData(this, false, OVER_DESELECTED);
        advancedModeData[OVER_SELECTED] = new RadioButtonModeData(this, false, OVER_SELECTED);
        advancedModeData[DISABLED] = new RadioButtonModeData(this, false, DISABLED);
    }

    /**
     * Initialises the variables.
     */
    @Override
    public void init() {
        if (advancedModeData[DESELECTED] == null) {
            // Default: Radiobutton deselected
            advancedModeData[DESELECTED] = new RadioButtonModeData(this, true, DESELECTED);
            File f = getFileInWobFolder(decode("")); //$NON-NLS-1$
            advancedModeData[DESELECTED].applyIconFile(f);
          
            // Default: Radiobutton selected
            advancedModeData[SELECTED] = new RadioButtonModeData(this, true, SELECTED);
            f = getFileInWobFolder(decode("")); //$NON-NLS-1$
            advancedModeData[SELECTED].applyIconFile(f);
            
            // Default: Radiobutton deselected, mouse over
            advancedModeData[OVER_DESELECTED] = new RadioButtonModeData(this, false, OVER_DESELECTED);
            
            // Default: Radiobutton selected, mouse over
            advancedModeData[OVER_SELECTED] = new RadioButtonModeData(this, false, OVER_SELECTED);
            
            // Default: Radiobutton disabled
            advancedModeData[DISABLED] = new RadioButtonModeData(this, false, DISABLED);
        }
    }

	/**
	 * Delivers a change event is fired if the groupname of the radio
	 * button has been changed.
	 * 
	 * @param value The new radio group name.
	 */
	public void setGroup(String value) {
		if (!group.equals(value)) {
			GroupEdit undo = new GroupEdit(this, group, value);

			getUndoManager().addEdit(undo);
			group = value;
			firePropertyChange(decode(""), null, new String(group)); //$NON-NLS-1$
		}
	}

	/**
	 * Delivers the current group name for the radio button.
	 * 
	 * @return The current group name.
	 */
	public String getGroup() {
		return group;
	}

	public void setSubmitKeyProp(String value) {
		if (!submitKeyProp.equals(value)) {
			SubmitKeyEdit undo = new SubmitKeyEdit(this, submitKeyProp,
					value);

			getUndoManager().addEdit(undo);
			submitKeyProp = value;

			firePropertyChange(decode(""), null, new String(value)); //$NON-NLS-1$
		}

	}

	/**
	 * Delivers the current USerVariablename 
	 * 
	 * @return The current name of the USerVariable.
	 */
	public String getSubmitKeyProp() {
		return submitKeyProp;
	}
	
	/**
	 * Delivers a change event is fired if the value of the USerVariable has
	 * been changed.
	 * 
	 * @param value The new value fot the USerVariable.
	 */
	public void setSubmitValueProp(String value) {
		if (!submitValueProp.equals(value)) {
			SubmitValueEdit undo = new SubmitValueEdit(this, submitValueProp,
					value);

			getUndoManager().addEdit(undo);
			submitValueProp = value;

			firePropertyChange(decode(""), null, new String(value)); //$NON-NLS-1$
		}

	}
	
	
	/**
	 * Delivers the current USerVariablevalue of the USerVariable 
	 * 
	 * @return The current value of the USerVariable.
	 */
	public String getSubmitValueProp() {
		return submitValueProp;
	}
	
	
	
	/**
	 * Delivers a change event is fired if the selection status of the radio button has
	 * been changed.
	 * 
	 * @param value The new selection status.
	 */
	public void setSelected(boolean value) {
		if (selected != value) {
			// we have to check if another button in the given group is selected
			Vector RadioButtonProperty = _getWobModel().getParent().getChildren();
			RadioButtonProperties selectedbutton = null;
		
			WobModel model;
			RadioButtonProperties prop = null;
			RadioButtonProperties thisProperties = null;
			for (Enumeration i = RadioButtonProperty.elements(); i.hasMoreElements();) {
				model = (WobModel)i.nextElement();
				if (model.getId().equals(decode("")) && model != _getWobModel()) { //$NON-NLS-1$
					prop = (RadioButtonProperties)model.getWobProperties();
					if (((RadioButtonProperties)model.getWobProperties()).getGroupName().equalsIgnoreCase(group)) {
						thisProperties  = prop;

						// if at least one button in this group is selected, save it
						if (prop.isSelected()) {
							selectedbutton = prop;
						}
					}
				}
			}
			
			SelectedEdit undo = new SelectedEdit(this, selected, value);
			getUndoManager().addEdit(undo);
			selected = value;

			if (selected) {
				if (selectedbutton != null) {
					selectedbutton.setSelected(false);
				}
			} else {
				if (thisProperties != null && selectedbutton == null) {
					thisProperties.setSelected(true);
				}
			}

			firePropertyChange(decode(""), null, new Boolean(selected)); //$NON-NLS-1$
		}
	}
	
	/**
	 * Deselects the radio button.
	 */
	public void deselect() {
		setSelected(false);
	}
	
	/**
	 * delivers no event
	 * 
	 * @return The group name of the radio button.
	 */
	public String getGroupName() {
		return group;
	}

	/**
	 * delivers no event
	 */
	public void setGroupSilently(String group) {
		this.group = group;
	}
	
	/**
	 * Delivers the selection status of the radio button.
	 * 
	 * @return The selection status of the radio button.
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * Creates a property editor collection for the properties of the radio button.
	 * 
	 * @return The property editor collection.
	 */
	public PropertyEditorCollection createPropertyEditorCollection() {
		PropertyEditorCollection properties = new PropertyEditorCollection(this);

		// selected
		BooleanPropertyEditor property = new BooleanPropertyEditor(decode(""), //$NON-NLS-1$
				Messages.getString(decode("")), isSelected()); //$NON-NLS-1$

		property.addPropertyChangeListener(new SelectedListener(this));
		properties.addPropertyEditor(property);

		// Radiobuttongroupe
		StringPropertyEditor gruppe = new StringPropertyEditor(decode(""),Messages.getString(decode("")), group+ ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		
		gruppe.addPropertyChangeListener(new GroupListener(this));
		properties.addPropertyEditor(gruppe);


        // Userwobmode
        
        StringPropertyEditor submitkey = new StringPropertyEditor(decode(""),Messages.getString(decode("")), getSubmitKeyProp() + ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	
        submitkey.addPropertyChangeListener(new SubmitKeyListener(this));
        properties.addPropertyEditor(submitkey);
	
        StringPropertyEditor submitvalue = new StringPropertyEditor(decode(""), Messages.getString(decode("")), //$NON-NLS-1$ //$NON-NLS-2$
                getSubmitValueProp() + ""); //$NON-NLS-1$
	
        submitvalue.addPropertyChangeListener(new SubmitValueListener(this));
        properties.addPropertyEditor(submitvalue);
    	// register itself so it will be informed when the boolean editor changes
		addPropertyChangeListener(properties);
		
		return properties;
	}

    /**
     * Returns the current mode (simple or extendet mode)
     * 
     * @return The current mode of the Button.
     */
    public int getMode() {
		return mode;
	}
    
    /**
     * Sets the mode of the Button to simple or extendet mode
     * 
     * @param mode, the current mode of the button.
     */
	public void setMode(int mode) {
		this.mode=mode;
		
	}
    /**
     * Returns the RadioButtonModeData for the given button state
     * 
     * @param mode, the button state (DESELECTED ... DISABLED).
     */
	public RadioButtonModeData getModeData(int mode) {
		return advancedModeData[mode];
	}
	
	/**
	 * Returns the icon file name of the mode data matching the current selection status
	 * @return the icon file name
	 */
	public String getActiveSubmitKey() {
		if ( isSelected()) {
			return advancedModeData[SELECTED].getIconFileName();
		} 
		else {
			return advancedModeData[DESELECTED].getIconFileName();
		}
	}
	
	/**
	 * Returns the label file name of the mode data matching the current selection status
	 * @return the label file name
	 */
	public String getActiveSubmitValue() {
		if ( isSelected()) {
			return advancedModeData[SELECTED].getLabelFileName();
		} 
		else {
			return advancedModeData[DESELECTED].getLabelFileName();
		}
	}
	
    
	
	/**
     * Returns the label of the button
     * 
     * @return The current of the button.
     */
    public String getBasicLabel() {
		return basicLabel;
	}

    @Override
    public void writeExternal(ObjectOutput out) throws IOException { 
        try {
            ObjectOutputStream oos = (ObjectOutputStream)out;
            super.writeExternal(oos);
            oos.writeUTF(basicLabel);
            oos.writeBoolean(selected);
            oos.writeUTF(group);
            // new in wob 2.0
            oos.writeInt(mode);

            for(int i=0;i<5;i++)
                oos.writeObject(advancedModeData[i]);
            // new in Version 2.1: Submitkeys      
            out.writeUTF(submitKeyProp);      
            out.writeUTF(submitValueProp);      
        } // try
        catch(Exception e) {
            e.printStackTrace();
            throw new IOException(e);
        } 
    }

    @Override
    public void readExternal(ObjectInput in) { 
        try {
            ObjectInputStream is = (ObjectInputStream)in;
            super.readExternal(is);
            basicLabel = is.readUTF();
            selected = is.readBoolean();
            group = is.readUTF();
            if (Project.getLoadingWobVersion(decode("")) >= 2.0) { //$NON-NLS-1$
                // new in wob 2.0 :Mode
                mode = is.readInt();

                for(int i=0;i<5;i++)        
                    advancedModeData[i] = (RadioButtonModeData)is.readObject();
            }

            if (Project.getLoadingWobVersion(decode("")) >= 2.1) { //$NON-NLS-1$
                submitKeyProp = in.readUTF();
                submitValueProp = in.readUTF();
            }
        }
        catch (Exception e) {
            if(!decode("").equals(e.getMessage())) //$NON-NLS-1$
                e.printStackTrace();
        } 
    }
    
    /**
     * Sets the Label of the Button
     * 
     * @param label
     *            The label of the Button.
     */
    public void setBasicLabel(String label) {

    	basicLabel = label;
    }

    @Override
    public void writeData(DataOutputStream dos) {
        try {
            // regular radiobutton
            dos.writeBoolean(mode == BASIC_MODE);
            if (mode == BASIC_MODE) {
                dos.writeUTF(basicLabel);
            } else {
                for (int i = 0; i < 5; i++) {
                    // we must write the names of the icons
                    dos.writeUTF(advancedModeData[i].getIconFileName());
                    dos.writeUTF(advancedModeData[i].getLabelFileName());
                }
            }

            Vector RadioButtonProperty = _getWobModel().getParent().getChildren();
            Vector groupmember = new Vector();
            WobModel model;
            for (Enumeration i = RadioButtonProperty.elements();i.hasMoreElements();) {
                model = (WobModel)i.nextElement();
                if (model.getId().equals(decode("")) && model != _getWobModel()) { //$NON-NLS-1$ 
                	 if (((RadioButtonProperties)model.getWobProperties()).getGroupName().equalsIgnoreCase(group)) {
                		 groupmember.addElement(model);
                	 }
                }
            }

            dos.writeShort(groupmember.size());
			for (Enumeration i = groupmember.elements(); i.hasMoreElements();) {
				model = (WobModel)i.nextElement();
				dos.writeUTF(model.getName());
			}
            dos.writeBoolean(selected);
            
            dos.writeUTF(submitKeyProp);
            dos.writeUTF(submitValueProp);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    // Decodes an obfuscated string literal (XOR with a repeating five-value key)
    private static String decode(String s) {
        char[] cs = s.toCharArray();
        int length = cs.length;
        for (int i = 0; i < length; i++) {
            int index = i;
            char c = cs[index];
            int key;
            switch (i % 5) {
                case 0:
                    key = 2;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 28;
                    break;
                default:
                    key = 1;
                    break;
            }
            cs[index] = (char) (c ^ key);
        }
        return new String(cs);
    }

	private static final class GroupEdit extends UndoableStringEdit {

		final RadioButtonProperties properties;

		GroupEdit(RadioButtonProperties radiobuttonproperties, String oldValue, String newValue) {
			super(oldValue, newValue);
			properties = radiobuttonproperties;
		}

		@Override
		public void setValue(String value) {
			properties.setGroup(value);
		}

	}

	private static final class SubmitKeyEdit extends UndoableStringEdit {

		final RadioButtonProperties properties;

		SubmitKeyEdit(RadioButtonProperties radiobuttonproperties, String oldValue, String newValue) {
			super(oldValue, newValue);
			properties = radiobuttonproperties;
		}

		@Override
		public void setValue(String value) {
			properties.setSubmitKeyProp(value);
		}

	}

	private static final class SubmitValueEdit extends UndoableStringEdit {

		final RadioButtonProperties properties;

		SubmitValueEdit(RadioButtonProperties radiobuttonproperties, String oldValue, String newValue) {
			super(oldValue, newValue);
			properties = radiobuttonproperties;
		}

		@Override
		public void setValue(String value) {
			properties.setSubmitValueProp(value);
		}

	}

	private static final class SelectedEdit extends UndoableBooleanEdit {

		final RadioButtonProperties properties;

		SelectedEdit(RadioButtonProperties radiobuttonproperties, boolean oldValue, boolean newValue) {
			super(oldValue, newValue);
			properties = radiobuttonproperties;
		}

		@Override
		public void setValue(boolean value) {
			properties.setSelected(value);
		}

	}

	private static final class SelectedListener implements PropertyChangeListener {

		final RadioButtonProperties properties;

		SelectedListener(RadioButtonProperties radiobuttonproperties) {
			properties = radiobuttonproperties;

		}

		public void propertyChange(PropertyChangeEvent event) {
			boolean value = ((Boolean)event.getNewValue()).booleanValue();
			properties.setSelected(value);
		}

	}

	private static final class GroupListener implements PropertyChangeListener {

		final RadioButtonProperties properties;

		GroupListener(RadioButtonProperties radiobuttonproperties) {
			properties = radiobuttonproperties;

		}

		public void propertyChange(PropertyChangeEvent event) {
			String s = (String)event.getNewValue();
			properties.setGroup(s);
		}

	}

	private static final class SubmitKeyListener implements PropertyChangeListener {

		final RadioButtonProperties properties;

		SubmitKeyListener(RadioButtonProperties radiobuttonproperties) {
			properties = radiobuttonproperties;

		}

		public void propertyChange(PropertyChangeEvent event) {
			String value = (String)event.getNewValue();
			properties.setSubmitKeyProp(value);
		}

	}

	private static final class SubmitValueListener implements PropertyChangeListener {

		final RadioButtonProperties properties;

		SubmitValueListener(RadioButtonProperties radiobuttonproperties) {
			properties = radiobuttonproperties;

		}

		public void propertyChange(PropertyChangeEvent event) {
			String value = (String)event.getNewValue();
			properties.setSubmitValueProp(value);
		}

	}

}
