package wobs.ttogglebutton;

import com.galnotec.propertyeditor.PropertyEditorCollectionFactory;

import java.io.DataOutputStream;
import java.io.Externalizable;

import wobs.tcomponent.TComponentProperties;

public class TToggleButtonProperties extends TComponentProperties implements Externalizable,
        PropertyEditorCollectionFactory {

    final static long serialVersionUID = -123789329272459L;

    public TToggleButtonProperties() {
        super(DECODE(""));
        groupProp = "";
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

    public void writeData(DataOutputStream o) {
        try {
            super.writeData(o);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String DECODE(String a) {
        char[] b = a.toCharArray();
        for (int i = 0, s = b.length; i < s; i++) {
            b[i] ^= (i % 5) == 0 ? '\u0003' : (i % 5) == 1 ? 'j' : (i % 5) == 2 ? '\r'
                    : (i % 5) == 3 ? '\n' : '9';
        }
        return new String(b);
    }
}
