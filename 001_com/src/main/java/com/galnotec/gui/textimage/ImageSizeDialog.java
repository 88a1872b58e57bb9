/*
 * Modal dialog that asks for the output image size, offering a choice between automatic sizing and
 * a custom width and height. OK closes it and sets the confirmed flag only when both number fields
 * pass check(); cancel just hides it. After that, isConfirmed gives the outcome and getImageSize
 * gives either the typed numbers or the owning dialog's editor size. SizeFieldsToggleListener
 * greys out the width and height controls while the automatic option is chosen.
 */
package com.galnotec.gui.textimage;

import com.galnotec.gui.misc.NumberTextField;
import com.galnotec.utils.WFStrings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

class ImageSizeDialog extends JDialog implements ActionListener {

  JLabel widthLabel;

  NumberTextField widthField;

  JLabel heightLabel;

  NumberTextField heightField;

  /**
   * Only a successful OK sets this; it stays false after cancel or when the window is closed.
   */
  private boolean confirmed = false;

  private JRadioButton autoSizeRadio;

  JRadioButton customSizeRadio;

  final TextImageDialog editor;

  public ImageSizeDialog(TextImageDialog editor, int width, int height, JDialog parent) {
    super(parent, Messages.getString(decodeString("")), true); //$NON-NLS-1$
    this.editor = editor;
    // Both radio buttons share one listener, so a click on either one checks again which controls
    // should be enabled.
    SizeFieldsToggleListener sizeToggleListener = new SizeFieldsToggleListener(this, editor);
    customSizeRadio = new JRadioButton(Messages.getString(decodeString(""))); //$NON-NLS-1$
    customSizeRadio.addActionListener(sizeToggleListener);
    autoSizeRadio = new JRadioButton(Messages.getString(decodeString(""))); //$NON-NLS-1$
    autoSizeRadio.addActionListener(sizeToggleListener);
    // The group makes the automatic and custom options mutually exclusive.
    ButtonGroup sizeButtonGroup = new ButtonGroup();
    sizeButtonGroup.add(autoSizeRadio);
    sizeButtonGroup.add(customSizeRadio);
    JPanel sizePanel = new JPanel();
    sizePanel.setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.weightx = 1;
    c.weighty = 1;
    c.insets = new Insets(5, 5, 5, 5);
    // automatic sizing radio button
    c.gridx = 0;
    c.gridy = 0;
    c.gridwidth = 2;
    sizePanel.add(autoSizeRadio, c);
    // custom images size radio button
    c.gridx = 0;
    c.gridy = 1;
    c.gridwidth = 2;
    sizePanel.add(customSizeRadio, c);
    // custom size label and textfield
    widthLabel = new JLabel(Messages.getString(decodeString(""))); //$NON-NLS-1$
    c.gridx = 0;
    c.gridy = 2;
    c.gridwidth = 1;
    // The wider left inset indents the width and height rows under the radio buttons.
    c.insets = new Insets(5, 35, 5, 5);
    sizePanel.add(widthLabel, c);
    // The same constraints object is reused for every component, so each later component inherits
    // these insets and grid values unless they are set again.
    c.insets = new Insets(2, 5, 2, 5);
    widthField = new NumberTextField(new Integer(width), 6);
    // The field gets bounds of 1.0 and 5000.0; OK accepts the value only after the field's check()
    // returns true.
    widthField.setMin(1.0);
    widthField.setMax(5000.0);
    c.gridx = 1;
    sizePanel.add(widthField, c);
    heightLabel = new JLabel(Messages.getString(decodeString(""))); //$NON-NLS-1$
    c.gridx = 0;
    c.gridy = 3;
    c.insets = new Insets(5, 35, 5, 5);
    sizePanel.add(heightLabel, c);
    c.insets = new Insets(2, 5, 2, 5);
    heightField = new NumberTextField(new Integer(height), 6);
    heightField.setMin(1.0);
    heightField.setMax(5000.0);
    c.gridx = 1;
    sizePanel.add(heightField, c);
    // Custom size starts out selected, so the fields start enabled; setSelected fires no action
    // event, so the toggle listener does not run here.
    customSizeRadio.setSelected(true);
    // dialog bottom buttons
    JPanel buttonPanel = new JPanel();
    JButton okButton = new JButton(WFStrings.OK_BUTTON_STRING);
    // Making OK the default button lets Enter in the dialog trigger it.
    SwingUtilities.getRootPane(this).setDefaultButton(okButton);
    buttonPanel.add(okButton);
    // Both buttons report to this dialog, so their action commands tell them apart in
    // actionPerformed.
    okButton.setActionCommand(decodeString("")); //$NON-NLS-1$
    okButton.addActionListener(this);
    JButton cancelButton = new JButton(WFStrings.CANCEL_BUTTON_STRING);
    buttonPanel.add(cancelButton);
    cancelButton.setActionCommand(decodeString("")); //$NON-NLS-1$
    cancelButton.addActionListener(this);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(decodeString(""), sizePanel); //$NON-NLS-1$
    getContentPane().add(decodeString(""), buttonPanel); //$NON-NLS-1$
  }

  public void actionPerformed(ActionEvent event) {
    if (event.getActionCommand().equals(decodeString(""))) { //$NON-NLS-1$
      // Height is checked first, and && stops there, so an invalid height keeps the dialog open
      // without checking the width.
      if (heightField.check() && widthField.check()) {
        confirmed = true;
        setVisible(false);
      }
    } else if (event.getActionCommand().equals(decodeString(""))) { //$NON-NLS-1$
      setVisible(false);
    }
  }

  public boolean isConfirmed() {
    return confirmed;
  }

  /**
   * Example: with custom selected and 640 and 480 typed, this returns Dimension(640, 480); with
   * automatic selected, it returns the editor's size as is.
   */
  public Dimension getImageSize() {
    if (customSizeRadio.isSelected()) {
      return new Dimension(widthField.getInteger(), heightField.getInteger());
    } else {
      return editor.getEditorSize();
    }
  }

  /**
   * Uses the same XOR scheme as the other classes but with its own five keys; here indexes 3 and 4
   * use the same key, 42.
   */
  private static String decodeString(String string) {
    char[] chars = string.toCharArray();
    int max = chars.length;
    for (int i = 0; i < max; i++) {
      int pos = i;
      char ch = chars[pos];
      int mod = i%5;
      int key;
      if (mod == 0) {
        key = 21;
      }
      else if (mod == 1) {
        key = 43;
      } 
      else if (mod == 2) {
        key = 112;
      } 
      else if (mod == 3) {
        key = 42;
      } 
      else {
        key = 42;
      }
      chars[pos] = (char)(ch^key);
    }
    return new String(chars);
  }

}
