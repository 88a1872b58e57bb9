/*
 * Collects one line of input text and, when an expected text is given, requires a second field to
 * match that text exactly before the dialog accepts. The constructor lays out a read-only message
 * pane above two label-and-field rows on a grid. It disables the confirmation row when the
 * expected text is empty. applySelected guards acceptance by showing an error box on a mismatch.
 * Afterwards, isConfirmed and getInputText let the caller read the outcome.
 */
package com.galnotec.project;

import com.galnotec.gui.WF;
import com.galnotec.gui.misc.GalnoTecDialog;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;

class ConfirmTextDialog extends GalnoTecDialog {

    private JTextField _inputTextField;
    private JTextField _confirmTextField;
    /**
     * The confirmation field must equal this text, and an empty string turns confirmation off. It
     * must not be null, because the constructor, isConfirmed and applySelected all call equals on
     * it.
     */
    private String _expectedText;
    final WobModel model;

    public ConfirmTextDialog(WobModel model, String expectedText) {
        super(WF.mainFrame, Messages.getString(decode("")), false, true, decode(""));

        this.model = model;
        _expectedText = expectedText;
        Container pane = getContentPane();
        pane.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.insets = new Insets(5, 5, 5, 5);

        JTextPane textPane = new JTextPane();
        textPane.setEditable(false);
        textPane.setOpaque(false);
        textPane.setText(Messages.getString(decode("")));
        textPane.setFocusable(false);


        c.gridx = 0;
        c.gridy = 0;
        // The message pane spans both grid columns and fills its cell, so it takes the full width
        // above the label and field rows.
        c.gridwidth = 2;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.EAST;
        pane.add(textPane, c);

        JLabel inputLabel = new JLabel(Messages.getString(decode("")));
        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        pane.add(inputLabel, c);

        // The field is 15 columns wide and keeps the EAST anchor and the NONE fill left in the
        // shared constraints.
        _inputTextField = new JTextField(15);
        c.gridx = 1;
        c.gridy = 1;
        pane.add(_inputTextField, c);
        _inputTextField.requestFocus();

        JLabel confirmLabel = new JLabel(Messages.getString(decode("")));
        // With nothing to match, the confirmation label and field are greyed out. The disabled
        // field keeps its initial empty text, and that is what lets applySelected pass in this
        // case.
        if (expectedText.equals(""))
            confirmLabel.setEnabled(false);
        c.gridx = 0;
        c.gridy = 2;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        pane.add(confirmLabel, c);

        _confirmTextField = new JTextField(15);
        if (expectedText.equals(""))
            _confirmTextField.setEnabled(false);
        c.gridx = 1;
        c.gridy = 2;
        pane.add(_confirmTextField, c);
    }

    public boolean isConfirmed() {
        // The comparison is skipped when no expected text was given, so an empty expectation
        // counts as confirmed whatever the field holds.
        if (!_expectedText.equals("")) {
            if (!_confirmTextField.getText().equals(_expectedText))
                return false;
        }
        return true;
    }

    public String getInputText() {
        return _inputTextField.getText();
    }

    @Override
    protected boolean applySelected() {
        // There is no empty-string shortcut here. With an empty expected text the disabled field
        // still returns "", equals succeeds, and the method returns true. On a mismatch the error
        // box appears, focus moves back to the field for retyping, and false is returned.
        if (!_confirmTextField.getText().equals(_expectedText)) {
            JOptionPane.showMessageDialog(this, Messages.getString(decode("")), "", JOptionPane.ERROR_MESSAGE);
            _confirmTextField.requestFocus();
            return false;
        }
        return true;
    }

    // Decodes an obfuscated string literal.
    private static String decode(String s) {
        // Each character is XORed with one of five keys, picked by its index modulo 5. Because XOR
        // undoes itself, running the routine twice returns the input, and the output always has
        // the same length as the input.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 9;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 45;
                    break;
                default:
                    key = 82;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }

}
