/*
 * Top-level frame whose preferred size is fixed at 800 by 600, so pack() sizes it to that whatever
 * its contents.
 */
package com.galnotec.gui;

import java.awt.Dimension;

import javax.swing.JFrame;

final class FixedSizeFrame extends JFrame {
  FixedSizeFrame(String s) {
    super(s);
  }

  /**
   * Get the frame's preferred size.
   */
  @Override
  public Dimension getPreferredSize() {
    return new Dimension(800, 600);
  }


}
