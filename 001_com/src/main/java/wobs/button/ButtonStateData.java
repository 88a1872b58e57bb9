/*
 * Holds one button state: an enabled flag, a label text config, and two dependency ids. Its button
 * image and label image are stored under those ids as player resources of the owning
 * ButtonProperties. The file getters and setters read, add or remove resources by id rather than
 * holding files, so buttonProperties must be set first. Writing uses a fixed field order, and
 * reading also accepts an older layout without explicit ids.
 */
package wobs.button;

import com.galnotec.gui.textimage.TextImage;

import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class ButtonStateData implements Externalizable {

	static final long serialVersionUID = -9256525118436653L;
	private ButtonProperties buttonProperties;

	private TextImage labelImageConfig;
	private boolean isEnabled;
	private String buttonImageDependencyId;
	private String labelImageDependencyId;
	
	/**
	 * Externalizable needs a public no-argument constructor; readExternal then fills the fields.
	 */
	public ButtonStateData() {
		
	}
	public ButtonStateData(ButtonProperties properties, boolean enabled,
			String buttonImageDependencyId, String labelImageDependencyId) {
		isEnabled = enabled;
		this.buttonProperties = properties;
		this.buttonImageDependencyId = buttonImageDependencyId;
		this.labelImageDependencyId = labelImageDependencyId;
	}

	public TextImage getLabelImageConfig() {
		return labelImageConfig;
	}

	public void setLabelImageConfig(TextImage labelImageProperties) {
		labelImageConfig = labelImageProperties;
	}

	public void setEnabled(boolean enabled) {
		isEnabled = enabled;
	}

	public boolean isEnabled() {
		return isEnabled;
	}

	public File getButtonImageFile() {
		return buttonProperties.getPlayerResourceById(buttonImageDependencyId);
	}

	public File getLabelImageFile() {
		return buttonProperties.getPlayerResourceById(labelImageDependencyId);
	}

	/**
	 * A non-null file is registered under the button image id. A null file removes that resource,
	 * which is how applyChanges clears an image.
	 */
	public void setButtonImageFile(File file) {
		if (file != null) {
			this.buttonProperties.addPlayerResource(file, 
					this.buttonImageDependencyId, true, 1);
		} else {
			this.buttonProperties.removePlayerResourceById(this.buttonImageDependencyId);
		}
	}
	
	/**
	 * Same pattern as setButtonImageFile, keyed by the label image id.
	 */
	public void setLabelImageFile(File file) {
		if (file != null) {
			this.buttonProperties.addPlayerResource(file, 
					this.labelImageDependencyId, true, 1);
		} else {
			this.buttonProperties.removePlayerResourceById(this.labelImageDependencyId);
		}
	}

	/**
	 * Order must match readExternal: properties, two empty UTF placeholders, label config, enabled
	 * flag, the -1 marker, then both ids. The cast assumes an ObjectOutputStream, and any failure
	 * is printed and rethrown as IOException.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		try {
	        ObjectOutputStream objOut = (ObjectOutputStream) out;
			objOut.writeObject(buttonProperties);
			objOut.writeUTF("");
			objOut.writeUTF("");
			objOut.writeObject(labelImageConfig);
			objOut.writeBoolean(isEnabled);
			objOut.writeInt(-1);
	        objOut.writeUTF(this.buttonImageDependencyId); 
	        objOut.writeUTF(this.labelImageDependencyId);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e);
		}
	}
	
	/**
	 * Reads in writeExternal's order. Errors are printed and swallowed, so a failed read can leave
	 * fields partly set.
	 */
	public void readExternal(ObjectInput in) {
		try {
	        ObjectInputStream objIn = (ObjectInputStream) in;
			buttonProperties = (ButtonProperties) objIn.readObject();
			objIn.readUTF();
			objIn.readUTF();
			labelImageConfig = (TextImage) objIn.readObject();
			isEnabled = objIn.readBoolean();
	        // The int after the enabled flag tells the layouts apart. A value of -1 means both ids
	        // follow. Any other value derives them: 4 gives ids "5" and "14".
	        int v2Token = objIn.readInt();
	        if (v2Token == -1) {
	        	this.buttonImageDependencyId = objIn.readUTF();  // Button image file
	        	this.labelImageDependencyId = objIn.readUTF();
	        } else { // Not a version 2 file
	        	this.buttonImageDependencyId = ( v2Token + 1) + "";  
	        	this.labelImageDependencyId = (v2Token + 10) + "";
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
