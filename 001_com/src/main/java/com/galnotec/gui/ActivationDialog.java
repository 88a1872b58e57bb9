/*
 * Builds and checks a choice between a default activation and a manual one that needs a serial
 * number and a key, plus a free-text notes area. The constructor lays out a GridBagLayout form and
 * adds this dialog as the listener of both radio buttons, so each click re-runs updateEnabledState
 * to turn the serial and key inputs on or off. applySelected is the gate that accepts or rejects
 * the current input. Callers then read the result through isManualSelected and the raw text
 * getters.
 */
package com.galnotec.gui;

import com.galnotec.gui.misc.GalnoTecDialog;
import com.galnotec.utils.WFStrings;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class ActivationDialog extends GalnoTecDialog implements ActionListener {

    /**
     * Builds rows 0–5 top to bottom while reusing one GridBagConstraints, so every row must reset
     * the constraint values it depends on; values it leaves alone carry over from the row before.
     */
    public ActivationDialog(final WobLibraryPanel owner, JFrame parent) {
        super(parent, Messages.getString(decode("")), false, true, decode(""));
        this.owner = owner;

        Container c = getContentPane();

        LayoutManager layoutManager = new GridBagLayout();
        c.setLayout(layoutManager);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.insets = new Insets(5, 5, 5, 5);

        // Both options share one group, so exactly one of them is selected, and the default option
        // starts selected.
        ButtonGroup buttonGroup = new ButtonGroup();
        defaultOption = new JRadioButton(Messages.getString(decode("")));
        defaultOption.setSelected(true);
        defaultOption.addActionListener(this);
        buttonGroup.add(defaultOption);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 2;
        c.add(defaultOption, gbc);

        manualOption = new JRadioButton(Messages.getString(decode("")));
        manualOption.addActionListener(this);
        buttonGroup.add(manualOption);
        gbc.gridx = 0;
        gbc.gridy = 1;
        c.add(manualOption, gbc);

        // Serial number and key fields, only enabled for the manual option

        serialLabel = new JLabel(Messages.getString(decode("")));
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(5, 30, 5, 5);
        c.add(serialLabel, gbc);

        serialField = new JTextField(20);
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(5, 5, 5, 5);
        c.add(serialField, gbc);

        keyLabel = new JLabel(Messages.getString(decode("")));
        gbc.anchor = GridBagConstraints.EAST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.gridwidth = 1;
        gbc.insets = new Insets(5, 30, 5, 5);
        c.add(keyLabel, gbc);

        // The very large weightx makes column 1 take nearly all extra width, so the key and serial
        // fields stretch while the labels keep their size; it is set back to 1 right after so
        // later rows are not affected.
        keyField = new JTextField(20);
        keyField.setText(Messages.getString(decode("")));
        gbc.gridx = 1;
        gbc.gridy = 3;
        gbc.weightx = 10000;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(5, 5, 5, 5);
        c.add(keyField, gbc);
        gbc.weightx = 1;

        // The empty label has a 40-pixel top inset, so it only adds a vertical gap between the key
        // row and the notes area.
        JLabel filler = new JLabel(decode(""));
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.gridwidth = 2;
        gbc.insets = new Insets(40, 5, 5, 5);
        c.add(filler, gbc);
        gbc.insets = new Insets(2, 5, 2, 5);

        // gridwidth is still 2 from the filler row, so the scrollable notes area spans both
        // columns and fill BOTH lets it grow both ways.
        notesArea = new JTextArea();
        gbc.gridx = 0;
        gbc.gridy = 5;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(5, 5, 5, 5);
        JScrollPane scroll = new JScrollPane(notesArea);
        scroll.setPreferredSize(new Dimension(480, 150));
        c.add(scroll, gbc);

        // Called once here so the manual inputs start disabled, because the default option is
        // selected at this point.
        updateEnabledState();
    }

    /**
     * Returns true at once for the default option. For the manual option the key is checked before
     * the serial, so an empty key is reported first. Both checks trim the text: a serial of "
     * 12345 " trims to 5 characters, which is below 6, so an error is shown, focus moves to the
     * serial field and the method returns false.
     */
    @Override
    protected boolean applySelected() {
        if (!manualOption.isSelected()) {
            return true;

        } else {

            String key = keyField.getText().trim();
            if (key.equals("")) {
                JOptionPane.showMessageDialog(this, Messages.getString(decode("")), WFStrings.ERROR_STRING, JOptionPane.ERROR_MESSAGE);
                keyField.requestFocus();
                return false;
            }

            if (serialField.getText().trim().length() < 6) {
                JOptionPane.showMessageDialog(this, Messages.getString(decode("")), WFStrings.ERROR_STRING, JOptionPane.ERROR_MESSAGE);
                serialField.requestFocus();
                return false;

            }

            return true;
        }

    }

    /**
     * Enables the key and serial labels and fields only while the manual option is selected.
     */
    private void updateEnabledState() {
        keyLabel.setEnabled(manualOption.isSelected());
        keyField.setEnabled(manualOption.isSelected());
        serialLabel.setEnabled(manualOption.isSelected());
        serialField.setEnabled(manualOption.isSelected());
    }

    /**
     * Returns the untrimmed text; only applySelected trims, so callers must trim it themselves if
     * needed.
     */
    public String getKeyText() {
        return keyField.getText();
    }

    public String getSerialText() {
        return serialField.getText();
    }

    public String getNotesText() {
        return notesArea.getText();
    }

    public boolean isManualSelected() {
        return manualOption.isSelected();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        updateEnabledState();
    }

    // Decodes an obfuscated string literal by XOR with a repeating five-value key.
    private static String decode(String s) {
        // XOR is its own inverse, so running the result through this method again gives back the
        // input. Each character uses the value picked by its position mod 5; for example, index 7
        // gives 7 % 5 = 2, so it uses 54.
        char[] chars = s.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int index = i;
            char ch = chars[index];
            int key;
            switch (i % 5) {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 126;
                    break;
            }
            chars[index] = (char) (ch ^ key);
        }
        return new String(chars);
    }

    private JRadioButton defaultOption;

    private JRadioButton manualOption;

    private JLabel keyLabel;

    private JTextField keyField;

    private JLabel serialLabel;

    private JTextField serialField;

    private JTextArea notesArea;

    final WobLibraryPanel owner;
}
