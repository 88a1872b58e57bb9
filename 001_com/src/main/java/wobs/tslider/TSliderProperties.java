/*
 * Configures slider properties on top of the shared component properties. The constructor sets the
 * alignment defaults and turns on the support flags for enabled state, both alignments, minimum,
 * maximum, value, orientation and submit key. writeData adds no fields of its own.
 */
package wobs.tslider;

import com.galnotec.propertyeditor.PropertyEditorCollectionFactory;

import java.io.DataOutputStream;
import java.io.Externalizable;

import wobs.tcomponent.TComponentProperties;

/**
 * Properties for the slider component.
 */
public class TSliderProperties extends TComponentProperties implements Externalizable, PropertyEditorCollectionFactory {
  static final long serialVersionUID = -51419652426970019L;

  public TSliderProperties() {
    super(decodeString(""));
    vAlignProp = 1;
    hAlignProp = 0;
    setEnabledSupported(true);
    setHAlignSupported(true);
    setVAlignSupported(true);
    setMinimumSupported(true);
    setMaximumSupported(true);
    setValueSupported(true);
    setOrientationSupported(true);
    setSubmitKeySupported(true);
  }

  @Override
  public void writeData(DataOutputStream out) {
    try {
      // Only the base fields are written, so a reader sees the inherited layout, and any error is
      // printed rather than reported.
      super.writeData(out);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Decodes an encoded string constant.
   */
  private static String decodeString(String str) {
    char[] bs = str.toCharArray();
    for (int i = 0, n = bs.length; i < n; i++) {
      int c = i % 5;
      char b = bs[i];
      // The key cycles through 69, 77, 98, 36 and 5 for index positions 0 to 4 modulo 5.
      b ^= (c == 1 ? 77 : (c == 2 ? 98 : (c == 3 ? 36 :  (c == 0 ? 69 : 5))));
      bs[i] = (char) b;
    }
    return new String(bs);
  }
}
