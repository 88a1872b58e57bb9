/*
 * Modal dialog that edits a single name. The constructor lays out a label and a text field
 * prefilled with the given name, plus OK, Cancel and Help buttons handled by actionPerformed.
 * Callers show the dialog and then check isConfirmed before trusting getName.
 */
package com.galnotec.gui;

import com.galnotec.utils.WFStrings;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

class NameDialog extends JDialog implements ActionListener {
  private boolean confirmed = false;

  private JTextField nameField;

  final WobLibraryPanel owner;

  NameDialog(WobLibraryPanel owner, String name) {
    super(WF.mainFrame, Messages.getString(decode("")), true);
    this.owner = owner;

    //Create a form panel.
    JPanel formPanel = new JPanel(new GridBagLayout());
    // The raised bevel plus a 10-pixel empty border frames the form apart from the button row.
    formPanel.setBorder(new CompoundBorder(new BevelBorder(BevelBorder.RAISED), new EmptyBorder(10, 10, 10, 10)));
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.weightx = 0.5;
    gridBagConstraints.weighty = 0.5;
    gridBagConstraints.insets = new Insets(3, 5, 3, 5);

    //  Add the name field.
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.fill = GridBagConstraints.NONE;
    formPanel.add(new JLabel(WobLibraryPanel.saveTitle), gridBagConstraints);

    nameField = new JTextField(25);
    nameField.setText(name);
    gridBagConstraints.gridx = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    formPanel.add(nameField, gridBagConstraints);

    //Create a button panel.
    JPanel buttonPanel = new JPanel();
    JButton button = new JButton(WFStrings.OK_BUTTON_STRING);
    // Making OK the default button lets the Enter key confirm the dialog.
    SwingUtilities.getRootPane(this).setDefaultButton(button);
    buttonPanel.add(button);
    button.setActionCommand(decode(""));
    button.addActionListener(this);

    button = new JButton(WFStrings.CANCEL_BUTTON_STRING);
    buttonPanel.add(button);
    button.setActionCommand(decode(""));
    button.addActionListener(this);

    button = new JButton(WFStrings.HELP_BUTTON_STRING);
    buttonPanel.add(button);
    button.setActionCommand(decode(""));
    button.addActionListener(this);

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(decode(""), formPanel);
    getContentPane().add(decode(""), buttonPanel);
  }

  /**
   * Were the changes confirmed?
   *
   * @return true if yes.
   */
  public boolean isConfirmed() {
    return confirmed;
  }

  /**
   * Get the nodes name.
   *
   * @return the edited name.
   */
  @Override
  public String getName() {
    // Overrides Component.getName and returns the field text untrimmed. It still holds the edited
    // text after Cancel, which is why isConfirmed must be checked first.
    return nameField.getText();
  }

  /**
   * Button was pressed.
   */
  public void actionPerformed(ActionEvent e) {
    // OK and Cancel both close the dialog and differ only in the confirmed flag they leave behind.
    if (e.getActionCommand().equals(decode(""))) {
      confirmed = true;
      dispose();
    } else if (e.getActionCommand().equals(decode(""))) {
      confirmed = false;
      dispose();
    } else if (e.getActionCommand().equals(decode(""))) {
      // Help opens the modal help view over this dialog and leaves the dialog open.
      WF.showModalMainHelp(this, decode(""));
    }
  }

  /**
   * Decodes an obfuscated string literal.
   */
  private static String decode(String s) {
    // Each character is XORed with one of five keys cycled by index mod 5. For example, index 5
    // wraps back to key 82.
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 82;
          break;
        case 1:
          key = 59;
          break;
        case 2:
          key = 72;
          break;
        case 3:
          key = 98;
          break;
        default:
          key = 39;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars);
  }
}
