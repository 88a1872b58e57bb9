/*
 * Design-time property set for a radio button. It passes a name to the superclass and switches on
 * editors for enabled state, icon, text, alignment, selected state, group, submit key and submit
 * value. writeData adds no fields of its own, so the stream holds only what the superclass writes.
 */
package wobs.tradiobutton;

import com.galnotec.propertyeditor.PropertyEditorCollectionFactory;

import java.io.DataOutputStream;
import java.io.Externalizable;

import wobs.tcomponent.TComponentProperties;

public class TRadioButtonProperties extends TComponentProperties implements
    Externalizable, PropertyEditorCollectionFactory {
    
  /**
   * An explicit serialVersionUID means Java serialization does not use a compiler-computed value
   * to check stream compatibility.
   */
  final static long serialVersionUID = -14978261234753842L;

  public TRadioButtonProperties() {
    super(getString(""));
    setEnabledSupported(true);
    setIconSupported(true);
    setTextSupported(true);
    setHAlignSupported(true);
    setVAlignSupported(true);
    setSelectedSupported(true);
    setGroupSupported(true);
    setSubmitKeySupported(true);
    setSubmitValueSupported(true);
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
            chars[i] ^= 69;
            break;
          case 2:
            chars[i] ^= 23;
            break;
          case 3:
            chars[i] ^= 70;
            break;
          default:
            chars[i] ^= 73;
            break;
      }
    }
    return new String(chars);
  }
}
