package wobs.ttextfield;

import com.galnotec.propertyeditor.PropertyEditorCollectionFactory;

import java.io.DataOutputStream;
import java.io.Externalizable;

import wobs.tcomponent.TComponentProperties;

public class TTextFieldProperties extends TComponentProperties implements Externalizable,
        PropertyEditorCollectionFactory {

    final static long serialVersionUID = -40895467104233L;

    public TTextFieldProperties() {
        super(decode(""));
        textProp = "";
        setEnabledSupported(true);
        setTextSupported(true);
        setColumnsSupported(true);
        setHAlignSupported(true);
        setVAlignSupported(true);
        setEditableSupported(true);
        setSubmitKeySupported(true);
    }

    @Override
    public void writeData(DataOutputStream o) {
        try {
            super.writeData(o);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String decode(String a) {
        char[] b = a.toCharArray();
        for (int i = 0, s = b.length; i < s; i++) {
            b[i] ^= (i % 5) == 0 ? '^' : (i % 5) == 1 ? '\u0003' : (i % 5) == 2 ? '{'
                    : (i % 5) == 3 ? '\t' : 'U';
        }
        return new String(b);
    }
}
