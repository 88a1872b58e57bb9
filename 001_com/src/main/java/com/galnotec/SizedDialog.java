/*
 * Builds a dialog owned by another dialog whose preferred size is always 800 by 600 pixels, so
 * pack and layouts size it that way whatever it contains.
 */
package com.galnotec;

import java.awt.Dialog;
import java.awt.Dimension;

import javax.swing.JDialog;

@SuppressWarnings("serial")
final class SizedDialog extends JDialog {

  SizedDialog(Dialog owner, String title, boolean modal) {
    super(owner, title, modal);
  }

  /**
   * Overrides JDialog implementation.
   *
   */
  @Override
  public Dimension getPreferredSize() {
    return new Dimension(800, 600);
  }
}
