/*
 * The chosen index is reported as an Integer, and setValue takes an Integer index.
 */
package com.galnotec.propertyeditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * An Editor of Property as a ComboBox.
 */
public class ComboBoxPropertyEditor extends WfPropertyEditor {
    JComboBox comboBox;

    public ComboBoxPropertyEditor(String id, String name, String[] texts,
                                  int selection) {
        super(id, name);
        comboBox = new JComboBox(texts);
        // The selection is set before the listener exists, so the initial index fires nothing; it
        // must be a valid index into texts, or -1 for no selection.
        comboBox.setSelectedIndex(selection);
        comboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                firePropertyChange(new Integer(comboBox.getSelectedIndex()));
            }
        });
    }

    public JComponent getEditor() {
        return comboBox;
    }

    public void setValue(Object obj) {
        int newSelection = ((Integer)(obj)).intValue();
        // Re-selects only when the index differs, so echoing the current value back causes no
        // extra selection change.
        if (newSelection != comboBox.getSelectedIndex())
            comboBox.setSelectedIndex(newSelection);
    }
}
