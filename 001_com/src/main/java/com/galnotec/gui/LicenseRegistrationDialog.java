/*
 * Asks the user whether to register a new license or switch to an existing one. Before that choice
 * it can show a read-only message. The constructor takes the product name, license key and message
 * from the passed Properties, and it builds the option rows only when a non-blank license key is
 * present. For a non-tryout license it also keeps the first 14 characters of the serial number.
 * When the existing license is chosen, applySelected compares the typed key with one that
 * LicenseKeys.deriveKey computes from that prefix and the license key. Only on a match does it
 * call WobHandler.addLicense.
 */
package com.galnotec.gui;

import com.galnotec.LicenseManager;
import com.galnotec.WobHandler;
import com.galnotec.gui.misc.HelpPane;
import com.galnotec.gui.misc.GalnoTecDialog;
import com.galnotec.utils.LicenseKeys;
import com.galnotec.utils.WFStrings;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class LicenseRegistrationDialog extends GalnoTecDialog implements ActionListener {

    /**
     * Rows 0–1 hold the optional message and rows 2–6 hold the license choice. If both are absent,
     * the dialog has no content rows.
     */
    public LicenseRegistrationDialog(WobLibraryPanel owner, JFrame parent, Properties info) {
        super(parent, Messages.getString(decode("")), false, true, decode(""));
        this.owner = owner;

        productName = info.getProperty(decode(""));

        licenseKey = info.getProperty(decode(""));
        
        String message = info.getProperty(decode(""));

        if (LicenseManager.isTryout()) {
            serialPrefix = "";
        } else {

            // Throws StringIndexOutOfBoundsException if the serial number has fewer than 14
            // characters. The tryout case skips this and uses an empty prefix.
            serialPrefix = LicenseManager.getSerialNumber().substring(0, 14);
        }
        Container c = getContentPane();
        LayoutManager layoutManager = new GridBagLayout();
        c.setLayout(layoutManager);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.insets = new Insets(5, 5, 5, 5);

        // buttons that allow you to choose whether
        // to register against a new license
        // or switch to an existing one
        ButtonGroup buttonGroup = new ButtonGroup();

        // The message heading and text area are added only for a non-null, non-empty message.
        if (message != null && !message.equals("")) {

            JLabel messageLabel = new JLabel(Messages.getString(decode("")));
            gbc.anchor = GridBagConstraints.WEST;
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.gridwidth = 2;
            c.add(messageLabel, gbc);

            // the message text, read-only

            JTextArea messageText = new JTextArea(message);
            messageText.setEditable(false);
            JScrollPane scroll = new JScrollPane(messageText);
            scroll.setPreferredSize(new Dimension(480, 150));
            messageText.setRequestFocusEnabled(false);
            gbc.anchor = GridBagConstraints.WEST;
            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.gridwidth = 2;
            c.add(scroll, gbc);

        }

        // keyLabel, keyField and serialInfoPanel are created only in this branch, so any code that
        // touches them must first check hasLicenseKey.
        if (hasLicenseKey()) {
            gbc.insets = new Insets(20, 5, 5, 5);
            newLicenseOption = new JRadioButton(Messages.getString(decode("")));

            newLicenseOption.addActionListener(this);
            buttonGroup.add(newLicenseOption);
            gbc.anchor = GridBagConstraints.WEST;
            gbc.gridx = 0;
            gbc.gridy = 2;
            gbc.gridwidth = 2;
            c.add(newLicenseOption, gbc);

            gbc.insets = new Insets(5, 5, 5, 5);

            // The existing-license option starts selected, so the key field starts enabled.
            existingLicenseOption = new JRadioButton(Messages.getString(decode("")));
            existingLicenseOption.setSelected(true);
            existingLicenseOption.addActionListener(this);
            buttonGroup.add(existingLicenseOption);
            gbc.gridx = 0;
            gbc.gridy = 3;
            c.add(existingLicenseOption, gbc);

            keyLabel = new JLabel(Messages.getString(decode("")));
            gbc.anchor = GridBagConstraints.EAST;
            gbc.gridx = 0;
            gbc.gridy = 4;
            gbc.gridwidth = 1;
            gbc.insets = new Insets(5, 25, 5, 5);
            c.add(keyLabel, gbc);

            keyField = new JTextField(20);
            gbc.gridx = 1;
            gbc.gridy = 4;
            gbc.weightx = 10000000;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(5, 5, 5, 5);
            c.add(keyField, gbc);
            gbc.weightx = 1;

            // ===== the serial number ======

            serialLabel = new JLabel(Messages.getString(decode("")));
            gbc.insets = new Insets(25, 5, 2, 5);
            gbc.gridx = 0;
            gbc.gridy = 5;
            gbc.gridwidth = 2;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            c.add(serialLabel, gbc);

            serialInfoPanel = new HelpPane();
            String longSerial = LicenseManager.getSerialNumber();
            String prefix = "";
            if (!LicenseManager.isTryout()) {
                // The displayed prefix drops leading zeros by parsing the first 8 characters as an
                // int and skips the character at index 8. A serial starting "00012345-ABCDE" shows
                // as "12345ABCDE". parseInt throws NumberFormatException if those 8 characters are
                // not all digits. This differs from serialPrefix, which keeps the raw first 14
                // characters.
                prefix = Integer.parseInt(longSerial.substring(0, 8))
                        + ""
                        + longSerial.substring(9, 14);
            }

            serialInfoPanel.setText(decode("")
                    + productName
                    + decode("")
                    + prefix
                    + decode("")
                    + productName
                    + decode(""));

            gbc.gridx = 0;
            gbc.gridy = 6;
            gbc.gridwidth = 2;
            gbc.insets = new Insets(0, 5, 5, 5);
            gbc.anchor = GridBagConstraints.WEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            c.add(serialInfoPanel, gbc);

        }

        updateEnabledState();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        updateEnabledState();
    }

    /**
     * The hasLicenseKey guard avoids a NullPointerException, because without a key the controls it
     * toggles were never created.
     */
    private void updateEnabledState() {

        if (hasLicenseKey()) {

            keyLabel.setEnabled(existingLicenseOption.isSelected());
            keyField.setEnabled(existingLicenseOption.isSelected());
            serialInfoPanel.setEnabled(existingLicenseOption.isSelected());
        }
    }

    /**
     * Blank keys count as absent: null, "" and "   " all return false.
     */
    private boolean hasLicenseKey() {
        return licenseKey != null && !licenseKey.trim().equals("");
    }

    /**
     * Returns the raw property value, which may be null or blank.
     */
    public String getLicenseKey() {
        return licenseKey;
    }

    /**
     * Without a license key this reads the unselected placeholder button from the field
     * initializer, so it returns false instead of throwing.
     */
    public boolean isNewLicenseSelected() {
        return newLicenseOption.isSelected();
    }

    /**
     * Trivially true without a license key. Otherwise the typed text must equal the derived key
     * exactly: it is not trimmed or case-folded, so a trailing space causes a mismatch.
     */
    private boolean isKeyValid() {
        if (!hasLicenseKey()) {
            return true;
        }
        String targetKey = LicenseKeys.deriveKey(serialPrefix, licenseKey);
        return targetKey.equals(keyField.getText());
    }

    /**
     * Choosing a new license, or having no license key, skips both steps and returns true.
     * Otherwise validation comes first, and addLicense is reached only after the key matched,
     * because a mismatch returns false above.
     */
    @Override
    protected boolean applySelected() {

        if (hasLicenseKey() && !isNewLicenseSelected()) {

            if (!isKeyValid()) {
                JOptionPane.showMessageDialog(this, Messages.getString(decode("")), WFStrings.ERROR_STRING, JOptionPane.ERROR_MESSAGE);
                keyField.requestFocus();
                return false;
            }
        }

        if (hasLicenseKey() && !isNewLicenseSelected()) {

            WobHandler.addLicense(licenseKey, decode(""));
        }

        return true;
    }

    // Decodes an obfuscated string literal by XOR with a repeating five-value key.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int index = i;
            char ch = chars[index];
            int key;
            switch (i % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 83;
                    break;
                case 3:
                    key = 102;
                    break;
                default:
                    key = 60;
                    break;
            }
            chars[index] = (char) (ch ^ key);
        }
        return new String(chars);
    }

    private String productName;

    private String licenseKey;

    private String serialPrefix;

    /**
     * Initialized here so isNewLicenseSelected and the radio checks still work when the
     * constructor skips the option rows; the constructor replaces them when a key is present.
     */
    private JRadioButton newLicenseOption = new JRadioButton();

    private JRadioButton existingLicenseOption = new JRadioButton();

    private JLabel keyLabel;

    private JTextField keyField;

    private JLabel serialLabel;

    private HelpPane serialInfoPanel;

    /**
     * Owning panel passed to the constructor
     */
    final WobLibraryPanel owner;

}
