/*
 * Label that paints a highlight behind its text when its row's model is selected or the row is
 * highlighted, and plain colors otherwise. Both flags are read from the row on every paint.
 */
package com.galnotec.gui;

import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.UIManager;

final class SelectionLabel extends JLabel {
  final WobNameLabelPanel row;

  SelectionLabel(WobNameLabelPanel row, String text, int alignment) {
    super(text, alignment);
    this.row = row;
  }

  @Override
  public void paint(Graphics g) {
    if (row.owner.getModel().isSelected() || row.highlighted) {
      g.setColor(UIManager.getColor(decode("")));
      // The fill starts 2 pixels down and is 40 pixels tall. Its width is the row's preferred
      // width minus 2, so the highlight follows the row rather than this label.
      g.fillRect(0, 2, row.getPreferredSize().width - 2, 40);
      setForeground(UIManager.getColor(decode("")));
    } else {
      setForeground(UIManager.getColor(decode("")));
      setBackground(UIManager.getColor(decode("")));
    }
    // The superclass paints last, so the text is drawn over the highlight.
    super.paint(g);
  }

  /**
   * Decodes an obfuscated string literal.
   */
  private static String decode(String s) {
    // Each character is XORed with a key chosen by index mod 5. For example, index 2 uses key 87,
    // the same key as index 0.
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 87;
          break;
        case 1:
          key = 13;
          break;
        case 2:
          key = 87;
          break;
        case 3:
          key = 104;
          break;
        default:
          key = 77;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars);
  }

}
