/*
 * Shows a modal question with two buttons and records the user's answer for the caller to read
 * after the dialog closes. The constructor lays out a single column: a message label, then an OK
 * button, then a cancel button. It registers the dialog itself as the listener for both buttons,
 * and actionPerformed sets the two flags and disposes the window. Because the dialog is modal,
 * making it visible blocks until it is disposed, so getConfirmed and getPending are meant to be
 * read afterwards.
 */
package com.galnotec.project;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class ConfirmDialog extends JDialog implements ActionListener {
  final WobModel model;
  /**
   * Stays false unless the confirming command is handled.
   */
  private boolean confirmed;
  /**
   * True until a button press is handled. If the window is closed any other way it stays true,
   * which tells the caller that no choice was made.
   */
  private boolean pending = true;

  public ConfirmDialog(WobModel model, Frame frame) {
    super(frame, true);
    this.model = model;

    JPanel about = new JPanel();
    about.setBorder(new CompoundBorder(new BevelBorder(BevelBorder.RAISED),
        new EmptyBorder(10, 10, 10, 10)));
    getContentPane().setLayout(new BorderLayout());
    this.getContentPane().add(decrypt(""), about); //$NON-NLS-1$

    // labels etc
    GridBagLayout gbl2 = new GridBagLayout();
    GridBagConstraints ct = new GridBagConstraints();
    about.setLayout(gbl2);
    ct.weightx = 1.0;
    ct.weighty = 1.0;
    ct.anchor = GridBagConstraints.WEST;
    ct.insets = new Insets(5, 5, 5, 5);
    ct.gridx = 0;
    ct.gridy = 0;
    about.add(new JLabel(Messages.getString(decrypt(""))), ct); //$NON-NLS-1$

    JButton ok = new JButton(Messages.getString(decrypt("")));
    ct.gridx = 0;
    ct.gridy = 1;
    // The larger top inset separates the buttons from the message. It is set back to 5 before the
    // cancel button is added because the same constraints object is reused.
    ct.insets = new Insets(15, 5, 5, 5);
    ct.fill = GridBagConstraints.HORIZONTAL;
    about.add(ok, ct);
    ok.setActionCommand(decrypt(""));
    ok.addActionListener(this);

    ct.insets = new Insets(5, 5, 5, 5);

    // cancel button
    JButton cancel = new JButton(Messages.getString(decrypt("")));
    ct.gridx = 0;
    ct.gridy = 2;
    ct.fill = GridBagConstraints.HORIZONTAL;
    about.add(cancel, ct);
    cancel.setActionCommand(decrypt(""));
    cancel.addActionListener(this);
  }

  public boolean getConfirmed() {
    return confirmed;
  }

  public boolean getPending() {
    return pending;
  }

  public void actionPerformed(ActionEvent ae) {
    // The first command compared confirms and the second declines. Either way the dialog leaves
    // the pending state and is disposed, and a command that matches neither changes nothing.
    if (ae.getActionCommand().equals(decrypt(""))) {
      confirmed = true;
      pending = false;
      this.dispose();
    } else if (ae.getActionCommand().equals(decrypt(""))) {
      confirmed = false;
      pending = false;
      this.dispose();
    }
  }

  /**
   * XORs each character with a key value picked by its position modulo 5, so applying it twice
   * returns the input.
   */
  private static String decrypt(String str) {
    char[] cstr = str.toCharArray();
    for (int i = 0, n = cstr.length; i < n; i++) {
      cstr[i] = (char) (cstr[i] ^ keyAt(i%5));
    }
    return new String(cstr);
  }

  private static int keyAt(int position) {
    switch(position) {
      case 0: return 31;
      case 1: return 7;
      case 2: return 41;
      case 3: return 59;
      default: return 60;
    }
  }
}
