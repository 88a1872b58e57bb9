/*
 * Bevel border setting that holds a bevel type and a highlight and a shadow colour. It builds a
 * Swing bevel border from them, makes an independent copy, writes and reads the three values as
 * ints, and opens a LineStyleDialog to edit them.
 */
package com.galnotec.gui.textimage;

import com.galnotec.gui.WF;

import java.awt.Color;
import java.awt.Dialog;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public class BevelBorderStyle extends BorderStyle {
  
  int bevelType = 0;
  Color highlight = Color.WHITE;
  Color shadow = Color.GRAY;
  
  @Override
  public BorderStyle copy() {
    // Each Color is rebuilt from its RGB int, so the copy shares no Color object with this style.
    BevelBorderStyle newBorder = new BevelBorderStyle();
    newBorder.bevelType = bevelType;
    newBorder.highlight = new Color(highlight.getRGB());
    newBorder.shadow = new Color(shadow.getRGB());
    return newBorder;
  }

  @Override
  public String getName() {
    return Messages.getString(decodeString("")); //$NON-NLS-1$
  }

  @Override
  public Border createBorder() {
    return BorderFactory.createBevelBorder(bevelType, highlight, shadow);
  }

  @Override
  public void writeTo(ObjectOutput out) {
    try {
      // Order is bevel type, highlight RGB, shadow RGB; readFrom reads them back in this same
      // order.
      out.writeInt(bevelType);
      out.writeInt(highlight.getRGB());
      out.writeInt(shadow.getRGB());
    } catch (Exception ex) {
      // The exception is printed and not rethrown, so the caller gets no sign that the write
      // failed.
      ex.printStackTrace();
    }
  }

  @Override
  public void readFrom(ObjectInput in) {
    try {
      // Read order must match writeTo; a read failure is printed and leaves any fields not yet
      // read at their old values.
      bevelType = in.readInt();
      highlight = new Color(in.readInt());
      shadow = new Color(in.readInt());
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  @Override
  public void showEditor(Dialog parent) {
    WF.showCenteredWindow(new LineStyleDialog(this, parent));
  }

  /**
   * XORs each character with one of five fixed keys, chosen by the index modulo 5; index 7 gives 7
   * % 5 = 2, so that character uses the third key.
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
        key = 31;
      }
      else if (mod == 1) {
        key = 59;
      } 
      else if (mod == 2) {
        key = 61;
      } 
      else if (mod == 3) {
        key = 93;
      } 
      else {
        key = 62;
      }
      chars[pos] = (char)(ch^key);
    }
    return new String(chars);
  }
  
}
