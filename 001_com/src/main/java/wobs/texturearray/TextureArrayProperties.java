/*
 * Holds the editor settings of a texture array wob: image names, a fade time and a push-at-startup
 * flag. writeExternal and readExternal handle these three fields after the superclass state and in
 * the same order, so the two must change together. reloadImageResources empties the model's
 * dependency table and registers one player resource per image name. writeData emits the compact
 * form for the player.
 */
package wobs.texturearray;

import com.galnotec.project.FileDependency;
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
import java.util.Iterator;
import java.util.Vector;

/**
 * WobProperties class for the TextureArray wob.
 */
public class TextureArrayProperties extends WobProperties {
    static final long serialVersionUID = -324325461730446652L;

    /**
     * Each element is turned into a file name with toString, both when reloading resources and in
     * writeData.
     */
    private Vector images = new Vector();
    private double fadeTime;
    private boolean pushAtStartup = true;

    public boolean isPushAtStartup() {
        return pushAtStartup;
    }

    public void setPushAtStartup(boolean pushAtStartup) {
        this.pushAtStartup = pushAtStartup;
    }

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

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        try {
            // If out is not an ObjectOutputStream, the ClassCastException is caught below and
            // rethrown as an IOException.
            ObjectOutputStream oos = (ObjectOutputStream) out;
            super.writeExternal(oos);
            oos.writeObject(images);
            oos.writeDouble(fadeTime);
            oos.writeBoolean(pushAtStartup);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e);
        }
    }

    @Override
    public void readExternal(ObjectInput input) {
        try {
            // Any failure here is printed and swallowed, so the fields keep their earlier values
            // or are only partly read.
            ObjectInputStream ois = (ObjectInputStream) input;
            super.readExternal(ois);
            images = (Vector)ois.readObject();
            fadeTime = ois.readDouble();
            pushAtStartup = ois.readBoolean();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-load all resources (textures/images) from the temporary files folder.
     * The "images" vector should contain the names of the textures/images we want to load.
     */
    public void reloadImageResources() {	
        // reset WobModel dependency table
        if (_getWobModel().getDependencyTable() != null) {
			Iterator iterator = _getWobModel().getDependencyTable().values().iterator();
			while (iterator.hasNext()) {
				FileDependency fdep= (FileDependency)iterator.next();
				// Removing through the iterator empties the table while iterating without a
				// ConcurrentModificationException.
				iterator.remove();
			}
			
        }
        // and the player dependency table
        removePlayerResourceById("0");

        // now add the new player resources
        for(int i=0; i<images.size(); i++) {
            // Resource ids are one-based strings, so the third image gets id "3"; its file is
            // taken from the temporary files folder.
            String imageName = images.elementAt(i).toString();
            addPlayerResource(new File(WFConstants.TMPFILES_FOLDER, imageName),
                    ""+(i+1), false, 1);
        }
    }

    @Override
    public void writeData(java.io.DataOutputStream dos) {
        try {
            // Layout: image count, each name in modified UTF-8, the scaled fade time, then the
            // flag.
            dos.writeInt(images.size());
            Enumeration imagesEnum = images.elements();
            while (imagesEnum.hasMoreElements())
                dos.writeUTF(imagesEnum.nextElement().toString());

            // The fade time is scaled by 1000 and truncated toward zero, so 1.2345 is written as
            // 1234.
            dos.writeInt((int)(fadeTime*1000));
            dos.writeBoolean(pushAtStartup);
        } catch (Exception e) {
            // Write errors are printed and swallowed, which can leave partial output in the
            // stream.
            e.printStackTrace();
        }
    }
}
