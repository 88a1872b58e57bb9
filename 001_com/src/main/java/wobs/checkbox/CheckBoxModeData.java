/*
 * Holds the saved settings of one check-box mode: its enabled flag, the player resource names of
 * its icon and label images, and the label's TextImage. Giving a file to setIconFile or
 * setLabelFile registers it with CheckBoxProperties under an id built from index and stores the
 * resource name that comes back. Giving null removes that id and resets the name to empty.
 * writeExternal and readExternal must keep the same field order.
 */
package wobs.checkbox;

import com.galnotec.gui.textimage.TextImage;

import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class CheckBoxModeData implements Externalizable {

  static final long serialVersionUID = 2643172473425453L;

  /** Properties used to add and remove the player resource files. */
  private CheckBoxProperties checkBoxProperties;
  private String iconFileName = "";
  private String labelFileName = "";
  private TextImage textImageData;

  private boolean isEnabled;
  private int index;

  public CheckBoxModeData(CheckBoxProperties checkBoxProperties, boolean isEnabled, int index) {
    this.isEnabled = isEnabled;
    this.checkBoxProperties = checkBoxProperties;
    this.index = index;
  }

  /** Required by class Externalizable . */
  public CheckBoxModeData() {
  }

  public TextImage getTextImage() {
    return textImageData;
  }

  public void setTextImage(TextImage textImageData) {
    this.textImageData = textImageData;
  }

  public void setEnabled(boolean isEnabled) {
    this.isEnabled = isEnabled;
  }

  public boolean isEnabled() {
    return isEnabled;
  }

  public String getIconFileName() {
    return iconFileName;
  }

  public String getLabelFileName() {
    return labelFileName;
  }

  public void setIconFile(File iconFile) {
    if (iconFile != null) {
      // The icon id is index + 1 and the label id is index + 10. For index 0 that gives ids "1"
      // and "10".
      this.iconFileName = checkBoxProperties.addPlayerResource(iconFile, "" + (this.index + 1), true, 1).getName();
    }
    else {
      checkBoxProperties.removePlayerResourceById("" + (this.index + 1));
      this.iconFileName = "";
    }
  }

  public void setLabelFile(File labelFile) {
    if (labelFile != null) {
      this.labelFileName = checkBoxProperties.addPlayerResource(labelFile, "" + (this.index + 10), true, 1).getName();
    }
    else {
      checkBoxProperties.removePlayerResourceById("" + (this.index + 10));
      this.labelFileName = "";
    }
  }

  /**
   * The object implements the Externalizable interface.  This means that we will
   * specify how the object will be saved on the stream.
   */
  public void writeExternal(ObjectOutput out) throws IOException{

    try{

      // The stream is cast to ObjectOutputStream; any other ObjectOutput fails the cast, and the
      // catch rethrows that as an IOException.
      ObjectOutputStream oout = (ObjectOutputStream)out;
      oout.writeObject(checkBoxProperties);
      oout.writeUTF(iconFileName);
      oout.writeUTF(labelFileName);
      oout.writeObject(textImageData);
      oout.writeBoolean(isEnabled);
      oout.writeInt(index);
    }

    catch(Exception e){
      e.printStackTrace();
      throw new IOException(e);
    }
  }

  /**
   * Failures are caught here and never rethrown. Fields read before the failure keep their new
   * values, and the rest keep their old ones.
   */
  public void readExternal(ObjectInput in){

    try {

      ObjectInputStream oin = (ObjectInputStream)in;
      checkBoxProperties = (CheckBoxProperties)oin.readObject();
      iconFileName = oin.readUTF();
      labelFileName = oin.readUTF();
      textImageData = (TextImage)oin.readObject();
      isEnabled = oin.readBoolean();
      index = oin.readInt();
    }

    catch (Exception e) {
      // An exception whose message equals the decoded string is swallowed silently; every other
      // exception is printed.
      if (e.getMessage() == null || !e.getMessage().equals(decodeString(""))) {
        e.printStackTrace();
      }
    }
  }

  /**
   * XORs each character with one of five fixed keys, chosen by the character's index modulo 5.
   */
  private static String decodeString(String source) {
    char[] t = source.toCharArray();
    for (int i = 0, n = t.length; i < n; ++i) {
      switch (i % 5) {
        case 0: {
          t[i] ^= '/';
          break;
        }
        case 1: {
          t[i] ^= '\"';
          break;
        }
        case 2: {
          t[i] ^= 'c';
          break;
        }
        case 3: {
          t[i] ^= 'u';
          break;
        }
        default: {
          t[i] ^= '6';
        }
      }
    }
    return new String(t);
  }
}
