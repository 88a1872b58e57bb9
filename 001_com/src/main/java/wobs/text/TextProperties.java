/*
 * Holds the text of a text element and a push-at-startup flag, and writes them in two formats.
 * writeExternal and readExternal handle the parent's state first, then the text, then the flag,
 * and the two must keep the same order. The flag is read only when the project file format is 12
 * or later. writeData writes the text, with its hexadecimal escapes turned into characters, and
 * then the flag, in the order TextWob.readData reads them.
 */
package wobs.text;

import com.galnotec.project.Project;
import com.galnotec.project.WobProperties;

import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class TextProperties extends WobProperties implements Externalizable {

    static final long serialVersionUID = 7939300311453139239L;
    /**
     * The default text is a localized string looked up through Messages.
     */
    private String text = Messages.getString(decodeString("")/*$NON-NLS-1$*/);
    private boolean pushAtStartup;

    public boolean getPushAtStartup() {
        return pushAtStartup;
    }

    public void setPushAtStartup(boolean pushAtStartup) {
        this.pushAtStartup = pushAtStartup;
    }
    
    public void writeExternal(ObjectOutput out) throws IOException {
        try {
            ObjectOutputStream oos;
            // The cast fails for any other ObjectOutput, and that failure is rethrown as an
            // IOException.
            oos = (ObjectOutputStream) out;

            super.writeExternal(oos);
            oos.writeUTF(text);
            oos.writeBoolean(pushAtStartup);
        } catch (Exception ex) {
            System.out.println(decodeString("") + ex);
            throw new IOException(ex);
        }
    }

    public void readExternal(ObjectInput in) {
        try {
            ObjectInputStream ois;
            ois = (ObjectInputStream) in;

            super.readExternal(ois);
            text = ois.readUTF();
            // Older files do not contain the flag, so pushAtStartup stays false when they are
            // read.
            if (Project.fileFormatVersion >= 12) {
            	pushAtStartup = ois.readBoolean(); 
            }
        } catch (Exception ex) {
            // Read errors are printed and swallowed, so any field not yet reached keeps its
            // earlier value.
            System.out.println(decodeString("") + ex);
            if (!decodeString("").equals(ex.getMessage())) {
                ex.printStackTrace();
            }
        }
    }

    public String toString() {
        return text;
    }

    public String getText() {
        return text;
    }

    public void setText(String s) {
        this.text = s;
    }

  /**
   * Each match is replaced by the character whose code is the four hexadecimal digits starting two
   * positions after the match. For example, digits 0041 give code 65, which is 'A'. position does
   * not move after a replacement, so the new character is checked as well.
   */
  private String unescape(String toBeUnescaped) {
    int position = 0;
    String str = toBeUnescaped;
    while ((position = str.indexOf(decodeString(""), position)) != -1) {
      try {
        int code = Integer.parseInt(str.substring(position+2,position+6), 16);
        str = str.substring(0, position) + (char)code + str.substring(position+6, str.length());
      } catch (Exception e) {
        // When the digits do not parse, or the string ends too soon, the search moves on by one
        // position.
        position++;
      }
    }
    return str;
  }

  public void writeData(DataOutputStream out) {
    try {
      out.writeUTF(unescape(text.toString())); // Write the text with escapes resolved
      out.writeBoolean(pushAtStartup);
    } catch (IOException e) {
      System.out.println(e);
    }
  }
  
  // Decodes an XOR-obfuscated string constant.
  private static String decodeString(String input) {
    char[] b = input.toCharArray();
    final int l = b.length;
    // Each character is XORed with one of five keys, chosen by its index modulo 5, so running the
    // result through again gives back the input.
    for (int i=0; i<l; i++) {
      int key;
      switch (i % 5) {
        case 0: key = 61; break;
        case 1: key = 16; break;
        case 2: key = 98; break;
        case 3: key = 52; break;
        default: key = 42; break;
      }
      b[i] = (char)(b[i] ^ key);
    }
    return new String(b);
  }
}
