/*
 * Holds the editor-side properties of a check box. The constructor passes a type name to the base
 * properties class and switches on which shared properties apply. writeData adds nothing after the
 * superclass data, so check box data on the stream matches the base layout.
 */
package wobs.tcheckbox;

import com.galnotec.propertyeditor.PropertyEditorCollectionFactory;

import java.io.DataOutputStream;
import java.io.Externalizable;

import wobs.tcomponent.TComponentProperties;

/**
 * Properties class for TCheckBox.
 *  
 */

public class TCheckBoxProperties extends TComponentProperties implements Externalizable, PropertyEditorCollectionFactory {

    /**
     * Fixed ID, so Java serialization keeps accepting stored instances of this class.
     */
    static final long serialVersionUID = -9343112752318L;

    public TCheckBoxProperties() {
        // The flags that follow mark which of the base class's common properties a check box uses.
        super(decodeString(""));
        setEnabledSupported(true);
        setIconSupported(true);
        setTextSupported(true);
        setHAlignSupported(true);
        setVAlignSupported(true);
        setSelectedSupported(true);
        setSubmitKeySupported(true);
        setSubmitValueSupported(true);
    }

    public void writeData(DataOutputStream out) {
        try {
            // Failures are printed and swallowed, so callers never see an error and the stream may
            // be left partly written.
            super.writeData(out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * XORs each character with one of five constants, chosen by its index mod 5, and returns the
     * result as a new string.
     */
    private static String decodeString(String s) {
        char c[] = s.toCharArray();
        int l = c.length;
        for (int i = 0; i < l; i++) {
            switch (i % 5) {
                case 0:
                    c[i] ^= 11;
                    break;
                case 1:
                    c[i] ^= 61;
                    break;
                case 2:
                    c[i] ^= 64;
                    break;
                case 3:
                    c[i] ^= 65;
                    break;
                default:
                    c[i] ^= 4;
                    break;
            }
        }
        return new String(c);

    }

}
