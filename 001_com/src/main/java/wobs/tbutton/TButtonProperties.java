package wobs.tbutton;

import com.galnotec.propertyeditor.ComboBoxPropertyEditor;
import com.galnotec.propertyeditor.NumberPropertyEditor;
import com.galnotec.propertyeditor.PropertyEditorCollection;
import com.galnotec.propertyeditor.PropertyEditorCollectionFactory;
import com.galnotec.undo.UndoableDoubleEdit;
import com.galnotec.undo.UndoableIntegerEdit;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wobs.tcomponent.TComponentProperties;

public class TButtonProperties extends TComponentProperties implements Externalizable, PropertyEditorCollectionFactory
{
    static final long serialVersionUID = -18612648631488L;
    protected int typeProp = TYPE_NORMAL;
    private double repeatRate = 0;
    
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_LINK = 1;

    public TButtonProperties() {
        super(decodeString(""));
        setEnabledSupported(true);
        setIconSupported(true);
        setTextSupported(true);
        setHAlignSupported(true);
        setVAlignSupported(true);
    }
    
    public int getTypeProp() {
        return typeProp;
    }
    
    public void setTypeProp(int newTypeProp)
    {
        if (this.typeProp != newTypeProp) {
            UndoableIntegerEdit edit = new UndoableIntegerEdit(typeProp, newTypeProp) {
                public void setValue(int value) {
                    setTypeProp(value);
                }
            };
            getUndoManager().addEdit(edit);
        
            this.typeProp = newTypeProp;
            firePropertyChange(decodeString(""), null, new Integer(newTypeProp));
        }
    }

    public void setRepeatRate(double rate) {
        if (repeatRate!=rate) {
          UndoableDoubleEdit edit = new UndoableDoubleEdit(repeatRate, rate) {
            public void setValue(double r) {
                setRepeatRate(r);
            }
          };
          getUndoManager().addEdit(edit);
        
          repeatRate=rate;
          firePropertyChange(decodeString(""), null, new Double(rate));
        }       
    }
    
    public double getRepeatRate() {
        return repeatRate;
    }
    
    public PropertyEditorCollection createPropertyEditorCollection() {
        PropertyEditorCollection propertyEditorCollection = super.createPropertyEditorCollection();

        String[] options = new String[] {
            Messages.getString(decodeString("")), Messages.getString(decodeString(""))
        };

        ComboBoxPropertyEditor typePropertyEditor = new ComboBoxPropertyEditor(decodeString(""), Messages.getString(decodeString("")), options, typeProp);
        typePropertyEditor.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                int newTypeProp = ((Integer)evt.getNewValue()).intValue();
                setTypeProp(newTypeProp);
            }
        });
        propertyEditorCollection.addPropertyEditor(typePropertyEditor);

        NumberPropertyEditor repeatRatePropertyEditor = new NumberPropertyEditor(decodeString(""), Messages.getString(decodeString("")), new Double(getRepeatRate()));
        repeatRatePropertyEditor.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                double newRepeatRate = ((Double)evt.getNewValue()).doubleValue();
                setRepeatRate(newRepeatRate);
            }
        });
        propertyEditorCollection.addPropertyEditor(repeatRatePropertyEditor);
        
        addPropertyChangeListener(propertyEditorCollection);
        
        return propertyEditorCollection;
    }

    protected String getTypeName() {
        String[] names = new String[] {
            decodeString(""),
            decodeString("")
        };
        return names[typeProp];
    }


    public void writeExternal(ObjectOutput out) throws IOException {
        try {
            super.writeExternal(out);
            out.writeInt(typeProp);
            out.writeDouble(repeatRate);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e);
        }
    }


    public void readExternal(ObjectInput in) {
        try {
            super.readExternal(in);
            typeProp = in.readInt();
            repeatRate = in.readDouble();
        } catch (Exception e) {
            if (!decodeString("").equals(e.getMessage())) {
                e.printStackTrace();
            }
        }
    }

    public void writeData(DataOutputStream out) {
        try {
            super.writeData(out);
            out.writeUTF(getTypeName());
            out.writeDouble(repeatRate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    // XOR-decodes an obfuscated string literal
    private static String decodeString(String param) {
        char[] decodeno = param.toCharArray();
        int decodemax = decodeno.length;
        for (int decodei = 0; decodei < decodemax; decodei++) {
            decodeno[decodei] = (char) (decodeno[decodei] ^ (int)("\u007f)W\t\u0005".charAt(decodei % 5)));
        }
        return new String(decodeno);
    }
}
