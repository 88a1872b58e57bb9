/*
 * Renders each favorite folder entry as one reused opaque label. The label shows the item's
 * display name, an icon chosen by tree depth, a left indent that grows with depth, and foreground
 * and background colors from the look-and-feel defaults that depend on whether the cell is
 * selected.
 */
package com.galnotec.gui;

import com.galnotec.utils.WFUtils;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

class FavoriteCellRenderer extends JLabel implements ListCellRenderer {
  final WobLibraryPanel owner;

  public FavoriteCellRenderer(WobLibraryPanel owner) {
    super();
    this.owner = owner;
    // The label must be opaque, or the per-cell background color set below would not be painted.
    setOpaque(true);

    setIcon(WFUtils.getImageIcon(decode("")));
  }

  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
    FavoriteFolderItem item = (FavoriteFolderItem) value;
    setText(item.getDisplayName());
    if (item.getDepth() == 1) {
      setIcon(WFUtils.getImageIcon(decode("")));
    } else {
      setIcon(WFUtils.getImageIcon(decode("")));
    }
    // The left inset is (depth - 1) * 16 + 2 pixels, so depth 1 gets 2 pixels and depth 3 gets 34,
    // which indents nested folders like a tree.
    setBorder(BorderFactory.createEmptyBorder(1, (item.getDepth() - 1) * 16 + 2, 0, 1));

    if (isSelected) {
      setBackground(UIManager.getColor(decode("")));
      setForeground(UIManager.getColor(decode("")));
    } else {
      setBackground(UIManager.getColor(decode("")));
      setForeground(UIManager.getColor(decode("")));
    }
    // The same label instance is returned for every cell, so the text, icon, border and colors
    // must all be set again on each call.
    return this;
  }

  /**
   * Decodes an obfuscated string literal.
   */
  private static String decode(String s) {
    // Each character is XORed with one of five keys chosen by its index mod 5. For example, index
    // 7 uses 7 % 5 = 2, which is key 36. Applying the method twice restores the input.
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 52;
          break;
        case 1:
          key = 62;
          break;
        case 2:
          key = 36;
          break;
        case 3:
          key = 124;
          break;
        default:
          key = 73;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars);
  }

}
