/*
 * Holds one component's settings, such as text, alignment, range, icon and submit key and value,
 * each paired with a flag saying whether the component offers that setting. Every value setter
 * follows the same steps: it compares with the current value, records an undoable edit that calls
 * the setter back, then assigns and fires a change event. createPropertyEditorCollection builds
 * editors only for supported settings and wires each one back into its setter. The icon is not
 * kept in a field but as a player resource that setIconEnabled, setIconFile and the shared
 * iconPropEditor work on together. State leaves the class two ways: writeExternal and readExternal
 * for the object itself, and writeData for a flat stream that also carries the flags and the text
 * labels.
 */
package wobs.tcomponent;

import com.galnotec.project.WobProperties;
import com.galnotec.propertyeditor.BooleanPropertyEditor;
import com.galnotec.propertyeditor.ComboBoxPropertyEditor;
import com.galnotec.propertyeditor.FilePropertyEditor;
import com.galnotec.propertyeditor.NumberPropertyEditor;
import com.galnotec.propertyeditor.PropertyEditorCollection;
import com.galnotec.propertyeditor.PropertyEditorCollectionFactory;
import com.galnotec.propertyeditor.StringPropertyEditor;
import com.galnotec.undo.UndoableBooleanEdit;
import com.galnotec.undo.UndoableFileEdit;
import com.galnotec.undo.UndoableIntegerEdit;
import com.galnotec.undo.UndoableStringEdit;
import com.galnotec.utils.WFConstants;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Each setting has a value field and a matching Supported flag. The flags only decide which
 * editors createPropertyEditorCollection builds and what writeData emits; the value setters work
 * the same whether or not a setting is supported.
 */
public class TComponentProperties extends WobProperties implements Externalizable, PropertyEditorCollectionFactory {

	/**
	 * Kept constant so stored objects still match this class; the field layout itself is decided
	 * by writeExternal and readExternal.
	 */
	static final long serialVersionUID = -738429027569420284L;
	
	/**
	 * Written by both serializers but without a Supported flag or editor; after construction only
	 * setTransparentBg and readExternal change it.
	 */
	protected boolean transparentBg = true;
	
	private String componentName = "";
	
	/**
	 * Tracks whether an icon resource should exist; setIconEnabled keeps the two in step by
	 * clearing or restoring the resource.
	 */
	private boolean iconEnabled = false;
	private FilePropertyEditor iconPropEditor = null; // Hold a reference to this IconFile property editor since it's used by both the IconEnabled property and the IconFile property.
	/**
	 * Remembers the icon removed when the icon is switched off, so switching it back on restores
	 * the same file. It lives in memory only and neither serializer writes it.
	 */
	private File lastIconFileUsed = null;
	
	/**
	 * Public, defaults to true, and is round-tripped by writeExternal and readExternal; no other
	 * method in this class reads it.
	 */
	public boolean targetAreaViewNeverShown = true;
	
	/**
	 * When true, textProp must hold a decimal integer, because createPropertyEditorCollection
	 * parses it with Integer.parseInt and edits it with a number editor. Nothing in this class
	 * sets it to true.
	 */
	protected boolean textPropIsInteger = false;
	protected String textProp = decode("");
	
	protected boolean editableProp = true; 
	protected int columnsProp = 10;
	protected int rowsProp = 8;
	private boolean enabledProp = true;
	/**
	 * The horizontal and vertical alignment fields hold the 0-3 codes defined below.
	 * getHAlignLabel and getVAlignLabel use them as indexes into four-element arrays, so any other
	 * value makes writeData throw ArrayIndexOutOfBoundsException.
	 */
	protected int hAlignProp = LEFT;
	protected int vAlignProp = TOP;
	private boolean borderProp = true;
	private boolean selectedProp = false;
	protected String groupProp = decode("");
	/**
	 * Minimum, maximum and value are independent ints; no setter checks that minimum <= value <=
	 * maximum.
	 */
	private int minimumProp = 0;
	private int maximumProp = 100;
	private int valueProp = 0;
	/**
	 * Must stay 0 or 1, since getOrientationLabel indexes a two-element array with it.
	 */
	protected int orientationProp = HORIZONTAL;
	
	/**
	 * writeExternal always persists these, but writeData sends them only when the matching
	 * Supported flag is set and sends "" otherwise.
	 */
	protected String submitKeyProp = "";
	protected String submitValueProp = "";
	
	private boolean submitKeySupported = false; 
	private boolean submitValueSupported = false;	
	
	private boolean iconSupported = false; 
	private boolean textSupported = false;
	private boolean editableSupported = false;
	private boolean columnsSupported = false;
	private boolean rowsSupported = false;
	private boolean borderSupported = false;
	private boolean hAlignSupported = false; 
	private boolean vAlignSupported = false; 
	private boolean selectedSupported = false;
	private boolean enabledSupported = false;
	private boolean groupSupported = false;
	private boolean minimumSupported = false;
	private boolean maximumSupported = false;
	private boolean valueSupported = false;	
	private boolean orientationSupported = false;
	
	
	/**
	 * Both axes share one numbering, so LEFT and TOP are both 2, RIGHT and BOTTOM are both 3, and
	 * FILL and CENTER apply to either axis. The codes also serve as array indexes in the label
	 * methods and as positions in the alignment combo editors.
	 */
	public static final int FILL = 0;
    public static final int CENTER = 1;
    public static final int LEFT = 2;
    public static final int RIGHT = 3;
    public static final int TOP = 2;
    public static final int BOTTOM = 3;
	/**
	 * Also used as indexes into the two-element array in getOrientationLabel.
	 */
	public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

	/**
	 * The only constructor that sets componentName. writeData writes the name but writeExternal
	 * does not, so an instance restored through the no-arg constructor keeps the empty default.
	 */
	public TComponentProperties(String componentName) {
		this.componentName = componentName;
	}
	
	
	/**
	 * The Supported setters record no undo edit and fire no event. Flags should therefore be set
	 * before createPropertyEditorCollection runs, since nothing here rebuilds a collection that
	 * already exists.
	 */
	public void setEditableSupported(boolean editableSupported) {
		this.editableSupported = editableSupported;	
	}
	public boolean isEditableSupported() {
		return editableSupported;
	}
	
	public void setColumnsSupported(boolean columnsSupported) {
		this.columnsSupported = columnsSupported;	
	}
	public boolean isColumnsSupported() {
		return columnsSupported;
	}
	
	public void setRowsSupported(boolean rowsSupported) {
		this.rowsSupported = rowsSupported;	
	}
	public boolean isRowsSupported() {
		return rowsSupported;
	}
	
	public void setGroupSupported(boolean groupSupported) {
		this.groupSupported = groupSupported;	
	}
	public boolean isGroupSupported() {
		return groupSupported;
	}
	
	
	public void setSelectedSupported(boolean selectedSupported) {
		this.selectedSupported = selectedSupported;	
	}
	public boolean isSelectedSupported() {
		return selectedSupported;
	}
	
	public void setEnabledSupported(boolean enabledSupported) {
		this.enabledSupported = enabledSupported;	
	}
	public boolean isEnabledSupported() {
		return enabledSupported;
	}
	
	
	public void setVAlignSupported(boolean vAlignSupported) {
		this.vAlignSupported = vAlignSupported;	
	}
	public boolean isVAlignSupported() {
		return vAlignSupported;
	}
	
	public void setHAlignSupported(boolean hAlignSupported) {
		this.hAlignSupported = hAlignSupported;	
	}
	public boolean isHAlignSupported() {
		return hAlignSupported;
	}
	
	public void setBorderSupported(boolean borderSupported) {
		this.borderSupported = borderSupported;	
	}
	public boolean isBorderSupported() {
		return borderSupported;
	}
	
	public void setIconSupported(boolean iconSupported) {
		this.iconSupported = iconSupported;	
	}
	public boolean isIconSupported() {
		return iconSupported;
	}
	
	public void setTextSupported(boolean textSupported) {
		this.textSupported = textSupported;	
	}
	public boolean isTextSupported() {
		return textSupported;
	}
	
	public void setMinimumSupported(boolean minimumSupported) {
		this.minimumSupported = minimumSupported;	
	}
	public boolean isMinimumSupported() {
		return minimumSupported;
	}
	
	public void setMaximumSupported(boolean maximumSupported) {
		this.maximumSupported = maximumSupported;	
	}
	public boolean isMaximumSupported() {
		return maximumSupported;
	}
	
	public void setOrientationSupported(boolean orientationSupported) {
		this.orientationSupported = orientationSupported;	
	}
	public boolean isOrientationSupported() {
		return orientationSupported;
	}
	
	
	public void setValueSupported(boolean valueSupported) {
		this.valueSupported = valueSupported;	
	}
	public boolean isValueSupported() {
		return valueSupported;
	}
	
	

	/**
	 * This flag decides both whether the key editor is built and whether writeData sends the real
	 * key or an empty string.
	 */
	public boolean isSubmitKeySupported() {
		return submitKeySupported;
	}
	public void setSubmitKeySupported(boolean submitKeySupported) {
		this.submitKeySupported = submitKeySupported;
	}
	public boolean isSubmitValueSupported() {
		return submitValueSupported;
	}
	public void setSubmitValueSupported(boolean submitValueSupported) {
		this.submitValueSupported = submitValueSupported;
	}

	public String getComponentName() {
		return componentName;
	}
	
	
	
	public TComponentProperties() {
		// Empty constructor for Externalization.
	}
	
	/**
	 * Equal input records nothing and fires nothing. The edit's setValue calls this same setter,
	 * so undo and redo go through the same comparison, assignment and event, and the comparison
	 * keeps a repeated value from stacking edits.
	 */
	public void setTransparentBg(boolean transparentBg) {	
		if (this.transparentBg != transparentBg) {
			// The edit has to be built before the assignment below, because it captures the
			// current field as the undo value; built afterwards, its old and new values would be
			// the same.
			UndoableBooleanEdit undoable = new UndoableBooleanEdit(this.transparentBg, transparentBg) {
				public void setValue(boolean value) {						
					setTransparentBg(value);
				}
			};
			getUndoManager().addEdit(undoable);
		
			this.transparentBg = transparentBg;	
			// The old value is passed as null and the new one boxed; the event name comes from
			// decode.
			firePropertyChange(decode(""), null, new Boolean(transparentBg));
		}
	}	
	public boolean isTransparentBg() {
		return transparentBg;
	}
	
	public void setTextProp(String textProp) {	
		// Compared by content, so an equal but distinct string changes nothing. A null argument
		// fails this test and then reaches new String, which throws NullPointerException, so
		// callers must pass non-null text.
		if (!this.textProp.equals(textProp)) {
			UndoableStringEdit undoable = new UndoableStringEdit(this.textProp, textProp) {
				public void setValue(String value) {						
					setTextProp(value);
				}
			};
			getUndoManager().addEdit(undoable);
			
			this.textProp = textProp;			
			// new String gives listeners a separate copy rather than the field's own instance.
			firePropertyChange(decode(""), null, new String(textProp));
		}
	}	
	public String getTextProp() {
		return textProp;
	}
	
	
	public void setEditableProp(boolean editableProp) {		
		if (this.editableProp != editableProp) {
			UndoableBooleanEdit undoable = new UndoableBooleanEdit(this.editableProp, editableProp) {
				public void setValue(boolean value) {						
					setEditableProp(value);
				}
			};
			getUndoManager().addEdit(undoable);
			
			this.editableProp = editableProp;			
			firePropertyChange(decode(""), null, new Boolean(editableProp));
		}
	}	
	public boolean isEditableProp() {
		return editableProp;
	}
	
	public int getColumnsProp() {
		return columnsProp;
	}
	/**
	 * The setter accepts any int; the only limits are the setMin and setMax handed to the editor
	 * in createPropertyEditorCollection.
	 */
	public void setColumnsProp(int columnsProp) {	
		if (this.columnsProp != columnsProp) {
			UndoableIntegerEdit undoable = new UndoableIntegerEdit(this.columnsProp, columnsProp) {
				public void setValue(int value) {						
					setColumnsProp(value);
				}
			};
			getUndoManager().addEdit(undoable);
			
			this.columnsProp = columnsProp;	
			firePropertyChange(decode(""), null, new Integer(columnsProp));
		}
	}
	
	
	public void setRowsProp(int rowsProp) {	
		if (this.rowsProp != rowsProp) {
			UndoableIntegerEdit undoable = new UndoableIntegerEdit(this.rowsProp, rowsProp) {
				public void setValue(int value) {						
					setRowsProp(value);
				}
			};
			getUndoManager().addEdit(undoable);
			
			this.rowsProp = rowsProp;	
			firePropertyChange(decode(""), null, new Integer(rowsProp));
		}
	}	
	public int getRowsProp() {
		return rowsProp;
	}
	

	/**
	 * Puts the flag edit and the icon-file change into one compound edit, so a single undo reverts
	 * both. The order matters: the flag edit is added first, the file editor is enabled or
	 * disabled, and setIconFile adds its own edit inside the same compound before endCompound
	 * closes it. The change event fires only after the compound is closed.
	 */
	public void setIconEnabled(boolean iconEnabled) {
		if (this.iconEnabled != iconEnabled) {
			getUndoManager().startCompound(Messages.getString(decode(""))); 
			
			UndoableBooleanEdit undoable = new UndoableBooleanEdit(this.iconEnabled, iconEnabled) {
				public void setValue(boolean value) {						
					setIconEnabled(value);
				}
			};
			getUndoManager().addEdit(undoable);
			
			this.iconEnabled = iconEnabled;		    
		    
			// iconPropEditor is null until a collection has been built and again after
			// destroyPropertyEditorCollection; in that case only the model state changes.
			if (iconPropEditor != null) {
				iconPropEditor.setEnabled(this.iconEnabled);
			}

			
			// For example, with icon a.png set, disabling stores a.png in lastIconFileUsed and
			// removes the resource, and enabling again re-adds a.png. When no file was remembered,
			// a file named by decode is taken from the wob folder instead.
			if (!iconEnabled) {
				// If no icon resource exists, this stores null, and a later enable then takes the
				// default-file branch.
				lastIconFileUsed = getIconFile();
				setIconFile((File)null); // Notice this call is also undoable.						
			}
			else {
				if (lastIconFileUsed != null) {
					setIconFile(lastIconFileUsed); // Notice this call is also undoable.
				}
				else {
					setIconFile(getFileInWobFolder(decode("")));
				}
			}

        
			getUndoManager().endCompound();
		
			firePropertyChange(decode(""), null, new Boolean(this.iconEnabled));
		} 
	}	
	public boolean isIconEnabled() {
		return iconEnabled;
	}
	
	/**
	 * dolt is true when there is nothing to do: both the new file and the current resource are
	 * null, or both are non-null with the same file name. For example, with current resource
	 * icon.png, passing /other/icon.png is skipped because the names match even though the paths
	 * differ. Passing null while a resource exists goes ahead and removes it.
	 */
	public void setIconFile(File file) {
		boolean dolt = (file == null && (getPlayerResourceById(decode("")) == null));
		
		// Evaluated only when the first test is false; it looks up the resource up to two more
		// times.
		dolt = dolt ? dolt : (getPlayerResourceById(decode("")) != null && file != null 
				&& getPlayerResourceById(decode("")).getName().equals(file.getName()));		
		
		if (!dolt) {
			// Grouped so that the file edit and the resource change below undo as one step,
			// including when setIconEnabled's own compound is already open.
			getUndoManager().startCompound(Messages.getString(decode(""))); 
			
			// The undo value is read from getIconFile before the resource is replaced below.
			UndoableFileEdit undoable = new UndoableFileEdit(getIconFile(), file) {
				public void setValue(File value) {						
					setIconFile(value);
				}
			};
			getUndoManager().addEdit(undoable);
		
			if (file != null) {									
				// A non-null file is registered as a player resource under a decoded id; null
				// removes the resource with that same id.
				addPlayerResource(file, decode(""), true, 1);
			}
			else {
				removePlayerResourceById(decode(""));
			}
			// The event's new value is the File or null, unlike the other setters, which box
			// primitives.
			firePropertyChange(decode(""), null, file);  			
			
			getUndoManager().endCompound();
		}
	}	
	/**
	 * The icon has no field of its own; it is looked up among the player resources on every call,
	 * so the resource store is its only record.
	 */
	public File getIconFile() {
		return getPlayerResourceById(decode(""));
	}
	
	
	
	public void setEnabledProp(boolean enabledProp) {		
		if (this.enabledProp != enabledProp) {
			UndoableBooleanEdit undoable = new UndoableBooleanEdit(this.enabledProp, enabledProp) {
				public void setValue(boolean value) {						
					setEnabledProp(value);
				}
			};
			getUndoManager().addEdit(undoable);
		
			this.enabledProp = enabledProp;	
			firePropertyChange(decode(""), null, new Boolean(enabledProp));
		}
	}	
	public boolean isEnabledProp() {
		return enabledProp;
	}
	
	
	
	public void setSelectedProp(boolean selectedProp) {		
		if (this.selectedProp != selectedProp){
			UndoableBooleanEdit undoable = new UndoableBooleanEdit(this.selectedProp, selectedProp) {
				public void setValue(boolean value) {						
					setSelectedProp(value);
				}
			};
			getUndoManager().addEdit(undoable);
		
			this.selectedProp = selectedProp;	
			firePropertyChange(decode(""), null, new Boolean(selectedProp));
		}
	}
	public boolean isSelectedProp() {
		return selectedProp;
	}
	
	
	/**
	 * Follows the same string rules as setTextProp: compared by content and must be non-null.
	 */
	public void setGroupProp(String groupProp) {	
		if (!this.groupProp.equals(groupProp)) {
			UndoableStringEdit undoable = new UndoableStringEdit(this.groupProp, groupProp) {
				public void setValue(String value) {						
					setGroupProp(value);
				}
			};
			getUndoManager().addEdit(undoable);
		
			this.groupProp = groupProp;	
			firePropertyChange(decode(""), null, new String(groupProp));
		}
	}	
	public String getGroupProp() {
		return groupProp;
	}
	
		
	public int getHAlignProp() {
		return hAlignProp;
	}
	public void setHAlignProp(int hAlignProp) {		
		if (this.hAlignProp != hAlignProp){
			UndoableIntegerEdit undoable = new UndoableIntegerEdit(this.hAlignProp, hAlignProp) {
				public void setValue(int value) {						
					setHAlignProp(value);
				}
			};
			getUndoManager().addEdit(undoable);
			
			this.hAlignProp = hAlignProp;
			firePropertyChange(decode(""), null, new Integer(hAlignProp));
		}
	}
	
	public int getVAlignProp() {
		return vAlignProp;
	}
	
	public void setBorderProp(boolean borderProp) {		
		if (this.borderProp != borderProp){
			UndoableBooleanEdit undoable = new UndoableBooleanEdit(this.borderProp, borderProp) {
				public void setValue(boolean value) {						
					setBorderProp(value);
				}
			};
			getUndoManager().addEdit(undoable);
			
			this.borderProp = borderProp;
			firePropertyChange(decode(""), null, new Boolean(borderProp));
		}
	}
	public boolean isBorderProp() {
		return borderProp;
	}
	
	
	public void setVAlignProp(int vAlignProp) {		
		if (this.vAlignProp != vAlignProp){
			UndoableIntegerEdit undoable = new UndoableIntegerEdit(this.vAlignProp, vAlignProp) {
				public void setValue(int value) {						
					setVAlignProp(value);
				}
			};
			getUndoManager().addEdit(undoable);
			
			this.vAlignProp = vAlignProp;
			firePropertyChange(decode(""), null, new Integer(vAlignProp));
		}
	}
	
	public int getMaximumProp() {
		return maximumProp;
	}
	/**
	 * Not checked against minimumProp or valueProp, so maximum may end up below minimum.
	 */
	public void setMaximumProp(int maximumProp) {		
		if (this.maximumProp != maximumProp){
			UndoableIntegerEdit undoable = new UndoableIntegerEdit(this.maximumProp, maximumProp) {
				public void setValue(int value) {						
					setMaximumProp(value);
				}
			};
			getUndoManager().addEdit(undoable);
			
			this.maximumProp = maximumProp;
			firePropertyChange(decode(""), null, new Integer(maximumProp));
		}
	}
	
	public int getMinimumProp() {
		return minimumProp;
	}
	public void setMinimumProp(int minimumProp) {		
		if (this.minimumProp != minimumProp){
			UndoableIntegerEdit undoable = new UndoableIntegerEdit(this.minimumProp, minimumProp) {
				public void setValue(int value) {						
					setMinimumProp(value);
				}
			};
			getUndoManager().addEdit(undoable);
			
			this.minimumProp = minimumProp;
			firePropertyChange(decode(""), null, new Integer(minimumProp));
		}
	}
	
	
	public int getValueProp() {
		return valueProp;
	}
	/**
	 * No clamping to the minimum-maximum range happens here; any int is stored and recorded as an
	 * edit.
	 */
	public void setValueProp(int valueProp) {		
		if (this.valueProp != valueProp){
			UndoableIntegerEdit undoable = new UndoableIntegerEdit(this.valueProp, valueProp) {
				public void setValue(int value) {						
					setValueProp(value);
				}
			};
			getUndoManager().addEdit(undoable);
			
			this.valueProp = valueProp;
			firePropertyChange(decode(""), null, new Integer(valueProp));
		}
	}
	
	
	public int getOrientationProp() {
		return orientationProp;
	}
	/**
	 * No check that the value is HORIZONTAL or VERTICAL, though getOrientationLabel only accepts 0
	 * and 1.
	 */
	public void setOrientationProp(int orientationProp) {		
		if (this.orientationProp != orientationProp){
			UndoableIntegerEdit undoable = new UndoableIntegerEdit(this.orientationProp, orientationProp) {
				public void setValue(int value) {						
					setOrientationProp(value);
				}
			};
			getUndoManager().addEdit(undoable);
			
			this.orientationProp = orientationProp;
			firePropertyChange(decode(""), null, new Integer(orientationProp));
		}
	}
	
	
	
	
	/**
	 * Same content comparison and non-null requirement as the other string setters.
	 */
	public void setSubmitKeyProp(String submitKeyProp) {	
		if (!this.submitKeyProp.equals(submitKeyProp)){
			UndoableStringEdit undoable = new UndoableStringEdit(this.submitKeyProp, submitKeyProp) {
				public void setValue(String value) {						
					setSubmitKeyProp(value);
				}
			};
			getUndoManager().addEdit(undoable);
			
			this.submitKeyProp = submitKeyProp;
			firePropertyChange(decode(""), null, new String(submitKeyProp));
		}
	}
	public String getSubmitKeyProp() {
		return submitKeyProp;
	}
	
	
	public void setSubmitValueProp(String submitValueProp) {
		if (!this.submitValueProp.equals(submitValueProp)) {
			UndoableStringEdit undoable = new UndoableStringEdit(this.submitValueProp, submitValueProp) {
				public void setValue(String value) {						
					setSubmitValueProp(value);
				}
			};
			getUndoManager().addEdit(undoable);
			
			this.submitValueProp = submitValueProp;	
			firePropertyChange(decode(""), null, new String(submitValueProp));
		}
	}	
	public String getSubmitValueProp() {
		return submitValueProp;
	}
	
	
	
	
	
	
	

	
	
	/**
	 * Builds a fresh collection on each call, adding editors in a fixed order for the supported
	 * settings only. Each editor's listener sends user edits into the matching setter, so they
	 * become undoable edits and change events. At the end the collection is registered as a
	 * property change listener on this object, so model changes reach it too.
	 */
	public PropertyEditorCollection createPropertyEditorCollection() {		
		PropertyEditorCollection pec = new PropertyEditorCollection(this);
		
		////////////////////////////////////////////////////////////		
			
		if (textSupported) {
			// For example, textProp "12" gives an editor starting at 12, and entering 15 stores
			// "15". Text such as "abc" makes parseInt throw NumberFormatException out of this
			// method.
			if (textPropIsInteger) {
				int valueInt = Integer.parseInt(textProp);
				NumberPropertyEditor pe = new NumberPropertyEditor(decode(""), Messages.getString(decode("")), new Integer(valueInt));
		
				pe.addPropertyChangeListener(new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent evt) {
						int newValue = ((Integer)evt.getNewValue()).intValue();
						setTextProp("" + newValue);
					}
				});
				pec.addPropertyEditor(pe);
				
			}
			else {
				StringPropertyEditor pe = new StringPropertyEditor(decode(""), 
	        			Messages.getString(decode("")), ""+getTextProp()); 

	        	pe.addPropertyChangeListener(new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent evt) {
						String newValue = ((String)evt.getNewValue());
						setTextProp(newValue);
					}
				});
				pec.addPropertyEditor(pe);
				
			}
		}	
		
		
		
		
		
		////////////////////////////////		
		
		if (isEditableSupported()) {
			BooleanPropertyEditor pe = new BooleanPropertyEditor(decode(""), 
					Messages.getString(decode("")), isEditableProp());       
	
			pe.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					boolean newValue = ((Boolean)evt.getNewValue()).booleanValue();
					setEditableProp(newValue);
				}
			});
			pec.addPropertyEditor(pe);
		}
		
		
		
		////////////////////////////////		
		
		if (isColumnsSupported()) {
			NumberPropertyEditor pe = new NumberPropertyEditor(decode(""), 
					Messages.getString(decode("")), new Integer(columnsProp));        
			// Columns and rows editors are limited to 0..5000, while the setters accept any int.
			pe.setMin(new Integer(0));
			pe.setMax(new Integer(5000));
			
			pe.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					int newValue = ((Integer)evt.getNewValue()).intValue();
					setColumnsProp(newValue);
				}
			});
			pec.addPropertyEditor(pe);
		}
		
		
		////////////////////////////////		
		
		if (isRowsSupported()) {
			NumberPropertyEditor pe = new NumberPropertyEditor(decode(""), 
					Messages.getString(decode("")), new Integer(rowsProp));        
			pe.setMin(new Integer(0));
			pe.setMax(new Integer(5000));
			
			pe.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					int newValue = ((Integer)evt.getNewValue()).intValue();
					setRowsProp(newValue);
				}
			});
			pec.addPropertyEditor(pe);
		}
		
		
		////////////////////////////////////////////////////////////		
		
		if (iconSupported) {			
			// Its listener calls setIconEnabled, which also enables or disables the file editor
			// created below through the iconPropEditor field.
			BooleanPropertyEditor iconEnablePropEditor = new BooleanPropertyEditor(decode(""), 
					Messages.getString(decode("")), isIconEnabled());       
	
			iconEnablePropEditor.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					boolean newValue = ((Boolean)evt.getNewValue()).booleanValue();
					setIconEnabled(newValue);
				}
			});	
			pec.addPropertyEditor(iconEnablePropEditor);
			
			
			// The start folder for the file editor is a subfolder, named by decode, of the user
			// resources folder.
			File currentWORFolder = new File(WFConstants.USER_RESOURCES_FOLDER, decode("")); 
			// Assigned to the field rather than a local so that setIconEnabled can enable or
			// disable it later.
			iconPropEditor = new FilePropertyEditor(decode(""), 
					Messages.getString(decode("")), getIconFile(), 
					new String[] {decode(""), decode(""), decode(""), decode("")}, null, 
					currentWORFolder, decode(""), true);        
	        // Enabled only while iconEnabled is true, matching what setIconEnabled does on each
	        // change.
	        iconPropEditor.setEnabled(iconEnabled);
	        iconPropEditor.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					File newValue = (File)evt.getNewValue();
					setIconFile(newValue);
				}
			});
	        pec.addPropertyEditor(iconPropEditor);	        
	        
	    }
		
		
		/////////////////////////////////// 
		
		if (isEnabledSupported()) {			
			BooleanPropertyEditor pe = new BooleanPropertyEditor(decode(""), 
					Messages.getString(decode("")), isEnabledProp());       
	
			pe.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					boolean newValue = ((Boolean)evt.getNewValue()).booleanValue();
					setEnabledProp(newValue);
				}
			});	
			pec.addPropertyEditor(pe);
		}
		    	
		    	
		/////////////////////////////////// 
		
		if (isSelectedSupported()) {			
			BooleanPropertyEditor pe = new BooleanPropertyEditor(decode(""), 
					Messages.getString(decode("")), isSelectedProp());       
	
			pe.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					boolean newValue = ((Boolean)evt.getNewValue()).booleanValue();
					setSelectedProp(newValue);
				}
			});	
			pec.addPropertyEditor(pe);
		}
		    	
		
		
		/////////////////////////////////////////////////////////////////// 
		/////////////////////////////////////////////////////////////////// 
		/////////////////////////////////////////////////////////////////// 
		/////////////////////////////////////////////////////////////////// 
		
		if (groupSupported) {
			StringPropertyEditor pe = new StringPropertyEditor(decode(""), 
        			Messages.getString(decode("")), ""+getGroupProp()); 

        	pe.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					String newValue = ((String)evt.getNewValue());
					setGroupProp(newValue);
				}
			});
			pec.addPropertyEditor(pe);
		}
        
		
		
		
		////////////////////////////////		

	    if (isVAlignSupported()) {
	    	// The stored int is handed to the combo, and the Integer it reports is stored
	    	// unchanged, so list position i corresponds to code i: 0 FILL, 1 CENTER, 2 TOP, 3
	    	// BOTTOM.
	    	String[] values = new String[] {Messages.getString(decode("")), 
	    			Messages.getString(decode("")), Messages.getString(decode("")), Messages.getString(decode(""))};
	    	 
	    	ComboBoxPropertyEditor pe = new ComboBoxPropertyEditor(decode(""),
	    			Messages.getString(decode("")), values, vAlignProp);        
	
			pe.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					int newValue = ((Integer)evt.getNewValue()).intValue();
					setVAlignProp(newValue);
				}
			});
			pec.addPropertyEditor(pe);
	    }
		
		
		
		
		////////////////////////////////		

		
	   if (isHAlignSupported()) {		
	    	// Uses the same position-to-code mapping, with 2 meaning LEFT and 3 meaning RIGHT.
	    	String[] values = new String[] { Messages.getString(decode("")), 
	    			Messages.getString(decode("")), Messages.getString(decode("")), Messages.getString(decode(""))};
	    	 
	    	ComboBoxPropertyEditor pe = new ComboBoxPropertyEditor(decode(""),
	    			Messages.getString(decode("")), values, hAlignProp);        
	
			pe.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					int newValue = ((Integer)evt.getNewValue()).intValue();
					setHAlignProp(newValue);
				}
			});
			pec.addPropertyEditor(pe);
		}
	    
	    
	    
		
		////////////////////////////////		
		
	    if (borderSupported) {
		    // Unlike most editors here, the label is passed through decode directly rather than
		    // looked up with Messages.getString.
		    BooleanPropertyEditor pe = new BooleanPropertyEditor(decode(""), 
		        		decode(""), isBorderProp());     
	
	        pe.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					boolean newValue = ((Boolean)evt.getNewValue()).booleanValue();
					setBorderProp(newValue);
				}
			});	        
	        pec.addPropertyEditor(pe);
		}
		
		
		////////////////////////////////////////////////////////////		
			
		if (isMinimumSupported()) {				
			NumberPropertyEditor pe = new NumberPropertyEditor(decode(""), 
	        			decode(""), new Integer(minimumProp));        
	  
	        	pe.addPropertyChangeListener(new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent evt) {
						int newValue = ((Integer)evt.getNewValue()).intValue();
						setMinimumProp(newValue);
					}
				});
	        	pec.addPropertyEditor(pe);
			}
		
		
		////////////////////////////////////////////////////////////		
			
		if (isMaximumSupported()) {				
			NumberPropertyEditor pe = new NumberPropertyEditor(decode(""), 
					Messages.getString(decode("")), new Integer(maximumProp));        
	  
			pe.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					int newValue = ((Integer)evt.getNewValue()).intValue();
					setMaximumProp(newValue);
				}
			});
			pec.addPropertyEditor(pe);
		}
		
		
		////////////////////////////////////////////////////////////		
			
		if (isValueSupported()) {	
			NumberPropertyEditor pe = new NumberPropertyEditor(decode(""), 
					Messages.getString(decode("")), new Integer(valueProp));        
	  
			pe.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					int newValue = ((Integer)evt.getNewValue()).intValue();
					setValueProp(newValue);
				}
			});
			pec.addPropertyEditor(pe);
		}
		
		////////////////////////////////////////////////////////////		
			
		if (isOrientationSupported()) {
			// Two entries, where position 0 is HORIZONTAL and position 1 is VERTICAL, matching the
			// constants and the label array.
			String[] values = new String[] {
					Messages.getString(decode("")),
					Messages.getString(decode(""))
			};
			
			ComboBoxPropertyEditor pe = new ComboBoxPropertyEditor(decode(""), 
					Messages.getString(decode("")), values, orientationProp);
			
			// Add the change listener for the orientation property.
			pe.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					int newVal = ((Integer)evt.getNewValue()).intValue();
					setOrientationProp(newVal);
				}
			});
			pec.addPropertyEditor(pe);
		}        	
			
		
		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////		
		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////				
		
		if (submitKeySupported) {
			StringPropertyEditor pe = new StringPropertyEditor(decode(""), 
        			Messages.getString(decode("")), ""+getSubmitKeyProp()); 

        	pe.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					String newValue = ((String)evt.getNewValue());
					setSubmitKeyProp(newValue);
				}
			});
			pec.addPropertyEditor(pe);
		}
    	
		
		
		if (submitValueSupported) {
			StringPropertyEditor pe = new StringPropertyEditor(decode(""), 
        			Messages.getString(decode("")), ""+getSubmitValueProp()); 

        	pe.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					String newValue = ((String)evt.getNewValue());
					setSubmitValueProp(newValue);
				}
			});
			pec.addPropertyEditor(pe);
		}
    	
    	
		
		
		
		// Once registered, changes made through the setters, including undo and redo, reach the
		// collection as events.
		addPropertyChangeListener(pec);
		
		return pec;
	}


	/**
	 * Drops iconPropEditor before delegating, so that later setIconEnabled calls, for example from
	 * undo, leave the discarded editor alone.
	 */
	public void destroyPropertyEditorCollection(PropertyEditorCollection pec) {		
		iconPropEditor = null;
		super.destroyPropertyEditorCollection(pec);
	}
	
	
	
	/**
	 * Maps the code to one of four decoded labels by position; for example, LEFT (2) picks the
	 * third entry. Codes outside 0..3 throw ArrayIndexOutOfBoundsException.
	 */
	protected String getHAlignLabel() {
		String lbl = "";
		
		lbl = new String[] {
				decode(""),
				decode(""),
				decode(""),
				decode("")
		}[hAlignProp];			
		
		return lbl;
	}
	
	/**
	 * Uses the same indexing as getHAlignLabel, so TOP (2) picks the third entry and BOTTOM (3)
	 * the fourth.
	 */
	protected String getVAlignLabel() {
		String lbl = "";
		
		lbl = new String[] {
				decode(""),
				decode(""),
				decode(""),
				decode("")
		}[vAlignProp];			
		
		return lbl;
	}
	
	/**
	 * HORIZONTAL (0) picks the first label and VERTICAL (1) the second; any other value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	protected String getOrientationLabel() {
		String lbl = "";
		
		lbl = new String[] {
				decode(""), 
				decode("") 
		}[orientationProp];			
		
		return lbl;
	}
	
	
	
	
	/////////////////////////////////////////////////////////////////// 
	/////////////////////////////////////////////////////////////////// 
		
	public void writeExternal(ObjectOutput out) throws IOException {			
		// Writes the superclass state first, then this class's fields in a fixed order that
		// readExternal mirrors field by field. The Supported flags, componentName, iconPropEditor
		// and lastIconFileUsed are not written here. Any exception is printed and rethrown wrapped
		// in an IOException.
		try {				
			super.writeExternal(out);
			
			// A new field needs a matching read at the same position in readExternal, or every
			// later field is read from the wrong bytes.
			out.writeUTF(submitKeyProp);
			out.writeUTF(submitValueProp);
			out.writeBoolean(targetAreaViewNeverShown);
			
			out.writeUTF(textProp);
			out.writeBoolean(editableProp);
			out.writeInt(columnsProp);
			out.writeInt(rowsProp);
			out.writeBoolean(borderProp);
			out.writeBoolean(iconEnabled);
			
			
			out.writeBoolean(transparentBg);
			out.writeBoolean(enabledProp);
			out.writeBoolean(selectedProp);
			out.writeUTF(groupProp);
			out.writeInt(hAlignProp);
			out.writeInt(vAlignProp);
			out.writeInt(minimumProp);
			out.writeInt(maximumProp);	
			out.writeInt(valueProp);
			out.writeInt(orientationProp);
		}	
		catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e);
		}
	}
	
	/**
	 * Reads back in exactly the order writeExternal writes. There is no throws clause, so any
	 * failure stays inside, and fields read before the failure keep their new values.
	 */
	public void readExternal(ObjectInput in) {
		try {				     			
			// Called first because writeExternal wrote the superclass state before this class's
			// fields.
			super.readExternal(in);
			
			submitKeyProp = in.readUTF();
			submitValueProp = in.readUTF();
			targetAreaViewNeverShown = in.readBoolean();
			
			textProp = in.readUTF();
			editableProp = in.readBoolean();
			columnsProp = in.readInt();
			rowsProp = in.readInt();
			borderProp = in.readBoolean();
			iconEnabled = in.readBoolean();
			transparentBg = in.readBoolean();
			enabledProp = in.readBoolean();
			selectedProp = in.readBoolean();
			groupProp = in.readUTF();
			hAlignProp = in.readInt();
			vAlignProp = in.readInt();
			minimumProp = in.readInt();
			maximumProp = in.readInt();	
			valueProp = in.readInt();
			orientationProp = in.readInt();

			
		}	
		catch (Exception e) {
			// An exception with this particular message is ignored; the fields not yet read keep their defaults.
			if (e.getMessage() == null || !e.getMessage().equals(decode(""))) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * A separate flat format, unlike writeExternal: it includes componentName and most Supported
	 * flags, and writes alignment and orientation as text labels rather than ints. Most flags are
	 * written just before their value. IOExceptions are printed and not rethrown, so the caller is
	 * not told of a partly written stream.
	 */
	public void writeData(DataOutputStream dos) {
		try {
			
			// When a setting is unsupported, an empty string takes its place, so a reader sees the
			// same sequence of fields either way.
			dos.writeUTF(isSubmitKeySupported() ? submitKeyProp : "");		
			dos.writeUTF(isSubmitValueSupported() ? submitValueProp : "");			
			
			dos.writeUTF(componentName);		

			// The icon and text flags come first as a pair, before textProp, rather than as
			// flag-value pairs.
			dos.writeBoolean(iconSupported);
			dos.writeBoolean(textSupported);
			
			dos.writeUTF(textProp);
			
			dos.writeBoolean(editableSupported);
			dos.writeBoolean(editableProp);
			
			dos.writeBoolean(columnsSupported);
			dos.writeInt(columnsProp);
			
			dos.writeBoolean(rowsSupported);
			dos.writeInt(rowsProp);
			
			dos.writeBoolean(borderSupported);
			dos.writeBoolean(borderProp);
			
			// iconEnabled, transparentBg and enabledProp are written without flags, and
			// enabledSupported does not appear in this stream.
			dos.writeBoolean(iconEnabled);
			
			dos.writeBoolean(transparentBg);
			
			dos.writeBoolean(enabledProp);
			dos.writeBoolean(selectedSupported);
			dos.writeBoolean(selectedProp);
			
			dos.writeBoolean(groupSupported);
			// Trimmed only here: "  g1 " is sent as "g1", while writeExternal keeps the spaces.
			dos.writeUTF(groupProp.trim());
			
			// An out-of-range code throws ArrayIndexOutOfBoundsException here, which is not an
			// IOException, so it escapes the catch below.
			dos.writeUTF(getHAlignLabel());
			dos.writeUTF(getVAlignLabel());
			
			dos.writeBoolean(minimumSupported);
			dos.writeInt(minimumProp);
			
			dos.writeBoolean(maximumSupported);
			dos.writeInt(maximumProp);
			
			dos.writeBoolean(valueSupported);
			dos.writeInt(valueProp);
			
			dos.writeBoolean(orientationSupported);
			dos.writeUTF(getOrientationLabel());
		}
		catch (IOException e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * XORs each char with a repeating five-entry key chosen by i % 5, so the output has the same
	 * length as the input. Running it twice gives back the input, since XOR undoes itself. Every
	 * property name, message key and label in this class passes through it.
	 */
	private static String decode(String in)
	{
		char[] out = in.toCharArray();
		int length = out.length;
		for (int i = 0; i < length; i++)
		{
		    // The index i % 5 cycles through the key, so the sixth char (i = 5) uses the first key
		    // entry again.
		    out[i] = (char)(out[i] ^ (new char[] {92, 2, 25, 61, 45})[i % 5]);
		}
		return new String(out);
	}
	
}
