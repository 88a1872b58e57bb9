/*
 * Edits a boolean property as a two-entry combo box: the first entry means true and the second
 * false, and Messages supplies both labels. A user selection fires a property change carrying a
 * Boolean, and setValue moves the selection from outside.
 */
package com.galnotec.propertyeditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public class BooleanPropertyEditor extends WfPropertyEditor {
    private JComboBox comboBox;

    public BooleanPropertyEditor(String id, String name, boolean state) {
        super(id, name);
        comboBox = new JComboBox(
            new String[]{Messages.getString(BooleanPropertyEditor.decodeString("")),
                         Messages.getString(BooleanPropertyEditor.decodeString(""))});
        // The initial selection is set before the listener is attached, so building the editor
        // fires no change.
        setState(state);
        comboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                firePropertyChange(new Boolean(getState()));
            }
        });

    }

    private void setState(boolean b) {
        if (b)
            comboBox.setSelectedIndex(0);
        else
            comboBox.setSelectedIndex(1);
    }

    /**
     * Index 0 maps to true, and any other index, including -1 for no selection, maps to false.
     */
    final boolean getState() {
        boolean result = false;
        if (comboBox.getSelectedIndex() == 0)
            result = true;
        return result;
    }

    public JComponent getEditor() {
        return comboBox;
    }

    public void setValue(Object obj) {
        Boolean value = (Boolean)obj;
        setState(value.booleanValue());
    }
    /**
     * XORs each char with a five-entry key picked by position modulo 5, so applying it twice
     * restores the input.
     */
    private static String decodeString(String s) {
        char[] chars = s.toCharArray(); int length = chars.length;
        for (int i = 0; i < length; i++)
            chars[i] ^= (i%5 == 0) ? 53 : (i%5 == 1) ? 5 : (i%5 == 2) ? 29 : (i%5 == 3) ? 60 : 40;
        return new String(chars);
    }
}
