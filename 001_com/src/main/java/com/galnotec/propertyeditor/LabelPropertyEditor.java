/*
 * Shows a String property as a read-only label with a dark gray line border and three pixels of
 * side padding; setValue replaces the text.
 */
package com.galnotec.propertyeditor;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class LabelPropertyEditor extends WfPropertyEditor {
    private JLabel label2;

    public LabelPropertyEditor(String id, String name, String value) {
        super(id, name);
        label2 = new JLabel(value);
        label2.setBorder(BorderFactory.createCompoundBorder(
                        BorderFactory.createLineBorder(Color.DARK_GRAY),
                        BorderFactory.createEmptyBorder(0,3,0,3)));
    }

    public JComponent getEditor() {
        return label2;
    }

    public void setValue(Object obj) {
        // obj must be a String or null, and null clears the text.
        String value = (String)obj;
        label2.setText(value);
    }
}
