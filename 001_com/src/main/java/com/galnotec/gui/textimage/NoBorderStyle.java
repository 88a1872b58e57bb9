/*
 * Border setting meaning no border. It builds an empty border with zero insets, has no fields, so
 * writing and reading touch nothing, and its editor is only a message box.
 */
package com.galnotec.gui.textimage;

import java.awt.Dialog;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.border.Border;

public class NoBorderStyle extends BorderStyle {

  @Override
  public String getName() {
    return Messages.getString(decodeString("")); //$NON-NLS-1$
  }

  @Override
  public BorderStyle copy() {
    // There is no state, so a new instance is a complete copy.
    return new NoBorderStyle();
  }

  @Override
  public Border createBorder() {
    return BorderFactory.createEmptyBorder(0, 0, 0, 0);
  }

  /**
   * Nothing is written, so this style takes up no bytes in the stream, and readFrom must consume
   * none to keep later records lined up.
   */
  @Override
  public void writeTo(ObjectOutput out) {
    // do nothing
  }

  @Override
  public void readFrom(ObjectInput in) {
    // do nothing
  }

  @Override
  public void showEditor(Dialog parent) {
    // There is nothing to edit, so only a message is shown to the user.
    JOptionPane.showMessageDialog(parent, Messages.getString(decodeString("")));
  }

  /**
   * XORs each character with a key picked by its index modulo 5 from five fixed values; an empty
   * input gives an empty result.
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
        key = 77;
      }
      else if (mod == 1) {
        key = 20;
      } 
      else if (mod == 2) {
        key = 41;
      } 
      else if (mod == 3) {
        key = 116;
      } 
      else {
        key = 4;
      }
      chars[pos] = (char)(ch^key);
    }
    return new String(chars);
  }

}
