package wobs.brightness;

import com.galnotec.project.WobProperties;
import com.galnotec.propertyeditor.NumberPropertyEditor;
import com.galnotec.propertyeditor.PropertyEditorCollection;
import com.galnotec.propertyeditor.PropertyEditorCollectionFactory;

import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class BrightnessProperties extends WobProperties implements Externalizable, PropertyEditorCollectionFactory {
	static final long serialVersionUID = -7526946427652251629L;
	private double brightnessValue = 50;
	
	public void setBrightnessValue(double value) {
		if (this.brightnessValue != value) {
			BrightnessProperties$1 edit = new BrightnessProperties$1(this, this.brightnessValue, value);
			this.getUndoManager().addEdit(edit);
			this.brightnessValue = value;
			this.firePropertyChange(decode(""), //$NON-NLS-1$
					null, new Double(value));
		}
	}

	public double getBrightnessValue() {
		return brightnessValue;
	}

	public PropertyEditorCollection createPropertyEditorCollection() {
		PropertyEditorCollection props = new PropertyEditorCollection(this);
		NumberPropertyEditor editor = new NumberPropertyEditor(decode(""), Messages.getString(decode("")), new Double(getBrightnessValue())); //$NON-NLS-1$ //$NON-NLS-2$
		editor.setMin(new Double(-100));
		editor.setMax(new Double(100));
		editor.addPropertyChangeListener(new BrightnessProperties$2(this));
		props.addPropertyEditor(editor);
		this.addPropertyChangeListener(props);
		return props;
	}

	public void writeExternal(ObjectOutput stream) {
		try {
			super.writeExternal(stream);
			stream.writeDouble(brightnessValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void readExternal(ObjectInput in) {
		try {
			super.readExternal(in);
			brightnessValue = in.readDouble();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void writeData(DataOutputStream dos) {
		try {
			dos.writeFloat((float) brightnessValue);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private static String decode(final String s) 
	{
	    final char[] chars = s.toCharArray();
	    final int l = chars.length;
	    for(int i = 0; i < l; i++)
	        switch(i % 5){
	    case 0: chars[i] ^= '3'; break;
	    case 1: chars[i] ^= '|'; break;
	    case 2: chars[i] ^= '}'; break;
	    case 3: chars[i] ^= 67; break;
	    default: chars[i] ^= 63;
	        }
	    return new String(chars);
	}
}
