/*
 * Design-time property set for a progress bar. It passes a name to the superclass, overrides the
 * inherited alignment defaults, and switches on the alignment, minimum, maximum, value and
 * orientation editors. writeData only delegates to the superclass, so the stream holds nothing
 * specific to this class.
 */
package wobs.tprogressbar;

import com.galnotec.propertyeditor.PropertyEditorCollectionFactory;

import java.io.DataOutputStream;
import java.io.Externalizable;

import wobs.tcomponent.TComponentProperties;

public class TProgressBarProperties extends TComponentProperties implements
    Externalizable, PropertyEditorCollectionFactory {
    
  final static long serialVersionUID = -872296548269743049L;

  public TProgressBarProperties() {
    super(getString(""));
    // These replace the alignment values the TComponentProperties constructor left in place.
    vAlignProp = 1;
    hAlignProp = 0;
    setHAlignSupported(true);
    setVAlignSupported(true);
    setMinimumSupported(true);
    setMaximumSupported(true);
    setValueSupported(true);
    setOrientationSupported(true);
  }
    
  public void writeData(DataOutputStream out) {
    try {
      super.writeData(out);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
    
  /**
   * XORs each character with one of five constants chosen by index mod 5; applying it twice gives
   * back the input.
   */
  static private String getString(String s) {
    char[] chars = s.toCharArray();
    for (int i = 0, len = chars.length; i < len; i++) {
      switch (i % 5) {
          case 0:
            chars[i] ^= 4;
            break;
          case 1:
            chars[i] ^= 8;
            break;
          case 2:
            chars[i] ^= 32;
            break;
          case 3:
            chars[i] ^= 109;
            break;
          default:
            chars[i] ^= 90;
            break;
      }
    }
    return new String(chars);
  }
}
