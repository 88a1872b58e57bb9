/*
 * Builds a two-row Swing form for a PublishDialog, each row a label beside a text field that takes
 * the spare width. The constructor seeds the fields from the project properties, the first
 * defaulting to a message text and the second to an empty string. saveSettings writes both fields
 * back to the project properties through the getters, so text with surrounding spaces is stored
 * trimmed.
 */
package com.galnotec.publish;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TextPropertiesPanel extends JPanel {
    public TextPropertiesPanel(PublishDialog parent) {
        super();
        this.parent = parent;
        GridBagLayout gb = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        setLayout(gb);
        // The constraints object is reused for each add, and the layout keeps its own copy.
        // gridwidth is never set, so every cell spans one column.
        c.weightx = 0.5;
        c.weighty = 0.5;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets(3, 5, 3, 5);
        
        //First row
        JLabel label = new JLabel(Messages.getString(decode("")));
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.EAST;
        c.fill = GridBagConstraints.NONE;
        add(label, c);
        
        String firstValue = parent.getProject().getProperties().getProperty(decode(""), Messages.getString(decode("")));
        this.firstField = new JTextField(firstValue);
        c.gridx = 1;
        // The huge weight lets the field absorb nearly all extra width. weightx returns to 0.5
        // afterwards so the next row's label does not take any.
        c.weightx = 10000;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(this.firstField, c);
        c.weightx = 0.5;
        
        //Second row
        JLabel secondLabel = new JLabel(Messages.getString(decode("")));
        c.gridx = 0;
        c.gridy = 1;
        c.anchor = GridBagConstraints.EAST;
        c.fill = GridBagConstraints.NONE;
        add(secondLabel, c);
        
        String secondValue = parent.getProject().getProperties().getProperty(decode(""), "");
        this.secondField = new JTextField(secondValue);
        c.gridx = 1;
        c.weightx = 10000;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(this.secondField, c);
        c.weightx = 0.5;
    }
    
    public void saveSettings() {
        // Values go through the getters, so they are saved trimmed.
        parent.getProject().getProperties().put(decode(""), getFirstValue());
        parent.getProject().getProperties().put(decode(""), getSecondValue());
    }
    
    public String getFirstValue() {
        // Trims surrounding whitespace, so a field holding "  Title " yields "Title".
        return this.firstField.getText().trim();
    }
    
    public String getSecondValue() {
        return this.secondField.getText().trim();
    }
    
    // XOR-decodes a string constant with a repeating five-value key
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int length = chars.length;
        // Each char is XORed with a key picked by its position modulo 5; index 6 gives 6 % 5 = 1
        // and key 31. The keys repeat every five chars.
        for (int i = 0; i < length; i++) {
            int index = i;
            char ch = chars[index];
            int key;
            switch (i % 5) {
                case 0:
                    key = 87;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 109;
                    break;
                default:
                    key = 27;
                    break;
            }
            chars[index] = (char) (ch ^ key);
        }
        return new String(chars);
    }
    
    /**
     * These fields have no initializers and are set only in the constructor, which the getters and
     * saveSettings depend on.
     */
    private PublishDialog parent;
    private JTextField firstField;
    private JTextField secondField;
}
