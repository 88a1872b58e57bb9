/*
 * Editor properties for an image flipper: a Vector of image names and a fade time. writeExternal
 * and readExternal store the Vector and then the time in the same order; writeData emits the
 * player format; registerImages turns each name into a player resource stored under an index id.
 */
package wobs.imagearray;

import com.galnotec.project.WobProperties;
import com.galnotec.utils.WFConstants;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Vector;

public class ImageFlipperProperties extends WobProperties {
    
	static final long serialVersionUID = -286204541133056830L;

	/**
	 * The elements' toString values serve as file names and as written strings.
	 */
	private Vector images = new Vector();
	/**
	 * writeData stores it multiplied by 1000, so 1.5 becomes 1500.
	 */
	private double fadeTime;

	public Vector getImages() {
		return images;
	}

	public void setImages(Vector images) {
		this.images = images;
	}

	public double getFadeTime() {
		return fadeTime;
	}

	public void setFadeTime(double fadeTime) {
		this.fadeTime = fadeTime;
	}
	
	/************************ I/O methods ****************************/    

	public void writeExternal(ObjectOutput out) throws IOException {
		try {
			// A stream that is not an ObjectOutputStream fails the cast, and the error is rethrown
			// as an IOException.
			ObjectOutputStream objOut = (ObjectOutputStream) out;
			super.writeExternal(objOut);
			objOut.writeObject(images);
			objOut.writeDouble(fadeTime);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new IOException(ex);
		}
	}

	public void readExternal(ObjectInput in) {
		try {
			// Must read in writeExternal's order; errors are only printed, which can leave images
			// replaced but fadeTime unchanged.
			ObjectInputStream objIn = (ObjectInputStream) in;
			super.readExternal(objIn);
			images = (Vector)objIn.readObject();
			fadeTime = objIn.readDouble();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	// Removes the previously registered player resources and registers every
	// image again under its index in the images Vector, starting at 1.
	public void registerImages() {
		// remove any previous images
		for (int i=0; i<400; i++) {
			// Clears resource ids "0" through "399" before registering again.
			removePlayerResourceById(""+i);
		}
		removePlayerResourceById(""+0);

		for (int i=0; i<images.size(); i++) {
			String imageName = images.elementAt(i).toString();
			// Ids start at 1, so the third name becomes "3"; files are looked up in
			// WFConstants.TMPFILES_FOLDER.
			addPlayerResource((new File(WFConstants.TMPFILES_FOLDER, imageName)), ""+(i+1), false, 1);
		}
	}

	public void writeData(DataOutputStream dos) {
		try {
			// Layout: an int count, one UTF string per image, then the fade time as an int.
			dos.writeInt(images.size());
			for (Enumeration enumeration = images.elements(); enumeration
					.hasMoreElements();) {
				String str = enumeration.nextElement().toString();
				dos.writeUTF(str);
			}
			// The cast truncates; 0.0015 becomes 1.
			dos.writeInt((int)(1000 * fadeTime));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
}
