package wobs.tpanel;

import com.galnotec.propertyeditor.BooleanPropertyEditor;
import com.galnotec.propertyeditor.ColorPropertyEditor;
import com.galnotec.propertyeditor.PropertyEditorCollection;
import com.galnotec.propertyeditor.PropertyEditorCollectionFactory;
import com.galnotec.undo.UndoableBooleanEdit;
import com.galnotec.undo.UndoableColorEdit;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wobs.tcomponent.TComponentProperties;

/**
 * WobProperties for the TPanelWob.
 */
public class TPanelProperties extends TComponentProperties implements Externalizable, PropertyEditorCollectionFactory{

	/** For Serialization.*/
    static final long serialVersionUID = -9412986833042374L;

	private boolean useThemeColor = true;
    
    protected ColorPropertyEditor colorPropEditor = null;
	protected Color colorProp = new Color(0xE6E6E6);

	/**
	 * Constructor
	 */
	public TPanelProperties(){
		super("");
		transparentBg = false;
		setBorderSupported(true);
	}

    /**
	 * First sets the new value, then fires a PropertChangeEvent.
	 * @param useThemeColor The new value to set.
	 */
	public void setUseThemeColor(boolean useThemeColor) {
		if(this.useThemeColor != useThemeColor){
			// undo/redo support
			getUndoManager().startCompound(Messages.getString(decodeString("")));
			UseThemeColorEdit undoableEdit = new UseThemeColorEdit(this,
					this.useThemeColor,
					useThemeColor);
			getUndoManager().addEdit(undoableEdit);
			
			this.useThemeColor = useThemeColor;
			if(colorPropEditor != null)
				colorPropEditor.setEnabled(!this.useThemeColor);
			
			// undo/redo support
			getUndoManager().endCompound();
			
			firePropertyChange(decodeString(""), null, new Boolean(this.useThemeColor));
		}
	}

	/**
	 * @return Returns the useThemeColor.
	 */
	public boolean isUseThemeColor() {
		return useThemeColor;
	}

    /**
	 * First sets the new value, then fires a PropertChangeEvent.
	 * @param colorProp The new value to set.
	 */
	public void setColorProp(Color colorProp) {
		if(!this.colorProp.equals(colorProp)){
			// undo/redo support
			ColorPropEdit undoableEdit = new ColorPropEdit(this,
					this.colorProp,
					colorProp);
			getUndoManager().addEdit(undoableEdit);
			
			this.colorProp = colorProp;			
			
			firePropertyChange(decodeString(""), null, colorProp);
		}
	}
	
	/**
	 * @return Returns the colorProp.
	 */
	public Color getColorProp() {
		return colorProp;
	}
	
	/**
	 * Creates the property-editor collection of this WOB and returns it to the caller. 
	 * @return a property editor collection
	 */
	@Override
	public PropertyEditorCollection createPropertyEditorCollection() {
		
		// get property editors from parent first
		PropertyEditorCollection collection = super.createPropertyEditorCollection();
			
		// UseTheme
		BooleanPropertyEditor boolPropEditor = new BooleanPropertyEditor(
				decodeString(""),
				Messages.getString(decodeString("")),
				isUseThemeColor());
		boolPropEditor.addPropertyChangeListener(new UseThemeColorChangeListener(this));
		collection.addPropertyEditor(boolPropEditor);
		
		// ColorProp
		colorPropEditor = new ColorPropertyEditor(
				decodeString(""),
				Messages.getString(decodeString("")), colorProp);
		colorPropEditor.addPropertyChangeListener(new ColorPropChangeListener(this));
		colorPropEditor.setEnabled(!isUseThemeColor());
		collection.addPropertyEditor(colorPropEditor);
		
		// bind PropertyEditorCollection to WobProperties
		addPropertyChangeListener(collection);
		
		return collection;
	}
	
	/**
	 * Destroys the property-editor collection of this WOB. 
	 * @param editorCollection property editor collection
	 */
	@Override
	public void destroyPropertyEditorCollection(PropertyEditorCollection editorCollection) {
		colorPropEditor = null;
		super.destroyPropertyEditorCollection(editorCollection);
	}

	/**
	 * Externalize the WobProperties to the given ObjectOutput.<br>
	 * Use writeBoolean and writeInt.
	 * @param output 
	 */
	@Override
	public void writeExternal(ObjectOutput output) throws IOException {
		try{
			super.writeExternal(output);
			// properties local to this WobProperties
			output.writeBoolean(useThemeColor);
			output.writeInt(colorProp.getRGB());
		}catch(Exception e){
			e.printStackTrace();
			throw new IOException(e);
		}
	}

	/**
	 * Read the WobProperties form the given ObjectInput.
	 * @param input
	 */
	@Override
	public void readExternal(ObjectInput input) {
		try{
			super.readExternal(input);
			// properties local to this WobProperties
			useThemeColor = input.readBoolean();
			colorProp = new Color(input.readInt());
		}catch(Exception e){
			if(!decodeString("").equals(e.getMessage()))
				e.printStackTrace();
		}
	}
	
	/**
	 * Write the data to the output-stream that has to be sent to the server.<br>
	 * The data of the parent class is written first.
	 * @param stream The stream to send the data to.
	 */
	@Override
	public void writeData(DataOutputStream stream) {
		try{
			super.writeData(stream);
			// properties that local to this WobProperties
			stream.writeBoolean(useThemeColor);
			stream.writeInt(colorProp.getRGB());
		}catch(IOException e){
			e.printStackTrace();
		}
	}

	/**
     * Decode a String encoded with a cipher.
     * @param str
     * @return decoded String
     */
    private static String decodeString(String str){
    	char str_chars[] = str.toCharArray();
    	int mod = str_chars.length;
    	for (int i = 0; i < mod; i++)
    	{
    	int ch = i, cy;
    	switch (i%5)
    	{
    	case 0:
    	cy = 112;
    	break;
    	case 1:
    	cy = 83;
    	break;
    	case 2:
    	cy = 17;
    	break;
    	case 3:
    	cy = 16;
    	break;
    	default:
    	cy = 50;
    	break;
    	}
    	str_chars[ch] = (char) ((str_chars[ch] ^ cy));
    	}
    	return new String(str_chars);
    }

	private static final class UseThemeColorEdit extends UndoableBooleanEdit{
		final TPanelProperties properties;
	
		UseThemeColorEdit(TPanelProperties properties, boolean oldVal,	boolean newVal){
			super(oldVal, newVal);
			this.properties = properties;
		}

		@Override
		public void setValue(boolean value) {
			properties.setUseThemeColor(value);
		}
	}

	private static final class ColorPropEdit extends UndoableColorEdit{
		final TPanelProperties properties;
	
		ColorPropEdit(TPanelProperties properties, Color oldVal, Color newVal){
			super(oldVal, newVal);
			this.properties = properties;
		}

		@Override
		public void setValue(Color value) {
			properties.setColorProp(value);
		}
	}

	private static final class UseThemeColorChangeListener implements PropertyChangeListener{
		final TPanelProperties properties;
	
		UseThemeColorChangeListener(TPanelProperties properties){
			this.properties = properties;
		}
		public void propertyChange(PropertyChangeEvent evt){
			boolean newVal = ((Boolean)evt.getNewValue()).booleanValue();
			properties.setUseThemeColor(newVal);
		}
	}

	private static final class ColorPropChangeListener implements PropertyChangeListener{
		final TPanelProperties properties;
	
		ColorPropChangeListener(TPanelProperties properties){
			this.properties = properties;
		}
		public void propertyChange(PropertyChangeEvent evt){
			Color newVal = (Color)evt.getNewValue();
			properties.setColorProp(newVal);
		}
	}
}
