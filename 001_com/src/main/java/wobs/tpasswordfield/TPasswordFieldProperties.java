/*
 * Design-time property set for a password field. It passes a name to the superclass, starts with
 * empty text, and switches on the enabled, columns, alignment and submit-key editors inherited
 * from TComponentProperties. writeData adds no data of its own and only delegates to the
 * superclass.
 */
package wobs.tpasswordfield;

import com.galnotec.propertyeditor.PropertyEditorCollectionFactory;

import java.io.DataOutputStream;
import java.io.Externalizable;

import wobs.tcomponent.TComponentProperties;

public class TPasswordFieldProperties extends TComponentProperties implements
    Externalizable, PropertyEditorCollectionFactory {
    
  /**
   * An explicit serialVersionUID means Java serialization does not use a compiler-computed value
   * to check stream compatibility.
   */
  final static long serialVersionUID = -205560253857023L;

  public TPasswordFieldProperties() {
    super(getString(""));
    // Cleared so a newly created field starts with no text.
    textProp = "";
    setEnabledSupported(true);
    setColumnsSupported(true);
    setHAlignSupported(true);
    setVAlignSupported(true);
    setSubmitKeySupported(true);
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
            chars[i] ^= 20;
            break;
          case 1:
            chars[i] ^= 111;
            break;
          case 2:
            chars[i] ^= 99;
            break;
          case 3:
            chars[i] ^= 46;
            break;
          default:
            chars[i] ^= 126;
            break;
      }
    }
    return new String(chars);
  }
}
