/*
 * Holds the editable mosaic pixel size, with undo support, a property editor and two serialized
 * forms. Every change goes through setPixelSize, which records an undo edit and fires a property
 * change. Editor changes arrive through PixelSizeListener and undo or redo through PixelSizeEdit.
 * The editor collection listens here so it sees those changes. writeExternal and readExternal
 * store the value as a double after the superclass data, while writeData emits it as the short
 * that MosaicWob.readData reads.
 */
package wobs.mosaic;

import com.galnotec.project.WobProperties;
import com.galnotec.propertyeditor.NumberPropertyEditor;
import com.galnotec.propertyeditor.PropertyEditorCollection;
import com.galnotec.propertyeditor.PropertyEditorCollectionFactory;
import com.galnotec.undo.UndoableIntegerEdit;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class MosaicProperties extends WobProperties 
					implements Externalizable, 
					PropertyEditorCollectionFactory {
	
	static final long serialVersionUID = 4233615787999863086L;
	private int pixelSize = 5;
	
	public MosaicProperties() {
	}
	
	public void setPixelSize(int pixelSize) {
		// Returning early on an unchanged value keeps a repeated set from adding an empty undo
		// edit or firing an event.
		if(this.pixelSize != pixelSize) {
			// The edit captures the old value before the field is overwritten.
			PixelSizeEdit edit = new PixelSizeEdit(this, this.pixelSize, pixelSize);

			this.getUndoManager().addEdit(edit);
								
			this.pixelSize = pixelSize;
			firePropertyChange(xorTransform(""), null, new Integer(pixelSize));
		}
	}
	
	public int getPixelSize() {
		return pixelSize;
	}

	public PropertyEditorCollection createPropertyEditorCollection() {
		PropertyEditorCollection coll = new PropertyEditorCollection(this );								

		//create Number PE
		NumberPropertyEditor e = new NumberPropertyEditor(xorTransform(""), 
				Messages.getString(xorTransform("")), new Integer(this.getPixelSize()));
		// Keeps entered sizes between 1 and 10000.
		e.setMin(new Integer(1));
		e.setMax(new Integer(10000));
		e.addPropertyChangeListener(new PixelSizeListener(this));
		coll.addPropertyEditor(e);
		this.addPropertyChangeListener(coll);
		return coll;
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		try {
			ObjectOutputStream s = (ObjectOutputStream)out;
			super.writeExternal(s);
			s.writeDouble(pixelSize);
		} catch(Exception e) { e.printStackTrace(); throw new IOException(e); };
	}

	public void readExternal(ObjectInput in) {
		try {
			ObjectInputStream s = (ObjectInputStream)in;
			super.readExternal(s);
			// Reads back the double written by writeExternal and truncates it to an int.
			pixelSize = (int)s.readDouble();
		} catch(Exception e) { 
			e.printStackTrace();
			if(!xorTransform("").equals(e.getMessage())) { 
				e.printStackTrace();
			}
		}	
	}

	public void writeData(DataOutputStream out) {
		try {
			// Writes two bytes, matching the readShort in MosaicWob.readData.
			out.writeShort(pixelSize);
		} catch(IOException e) {
			e.printStackTrace();
		}
	}	
		
	/**
	 * Same five-key XOR as in Messages, but with different key characters.
	 */
	private static String xorTransform(String str) {	
		char[] chstr = str.toCharArray();
		for(int i=0, n=chstr.length; i<n; i++) {
			switch(i % 5) {
				case 0: chstr[i] ^= 'Z'; break;
				case 1: chstr[i] ^= '\u001b'; break;
				case 2: chstr[i] ^= '#'; break;
				case 3: chstr[i] ^= 'c'; break;
				default: chstr[i] ^= 'A'; break;
			}
		}
		return new String(chstr);
	}	

	/**
	 * Undo and redo apply a stored value through setPixelSize.
	 */
	private static final class PixelSizeEdit extends UndoableIntegerEdit {
	    final MosaicProperties properties;
    
	    PixelSizeEdit(MosaicProperties properties, int oldValue, int newValue) {
	        super(oldValue, newValue);
	        this.properties = properties;
	    }
    
	    @Override
	    public void setValue(int v) {
	        properties.setPixelSize(v);
	    }
	}

	private static final class PixelSizeListener implements PropertyChangeListener {
	    final MosaicProperties properties;
    
	    PixelSizeListener(MosaicProperties properties) {
	        this.properties = properties;
	    }
    
	    public void propertyChange(PropertyChangeEvent event) {
	        int v = ((Integer)event.getNewValue()).intValue();
	        properties.setPixelSize(v);
	    }
	}
}
