/*
 * Line border setting that holds a thickness, default 1, and a colour, default black. It builds a
 * Swing line border, makes an independent copy, writes and reads both values as ints, and opens a
 * WidthColorDialog to edit them.
 */
package com.galnotec.gui.textimage;

import com.galnotec.gui.WF;

import java.awt.Color;
import java.awt.Dialog;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public class LineBorderStyle extends BorderStyle {
  
  int thickness = 1;
  Color lineColor = Color.BLACK;

  @Override
  public BorderStyle copy() {
    LineBorderStyle newBorder = new LineBorderStyle();
    newBorder.thickness = thickness;
    // The colour is rebuilt from its RGB, so editing the copy's colour later leaves this style
    // unchanged.
    newBorder.lineColor = new Color(lineColor.getRGB());
    return newBorder;
  }
  
  /**
   * Unlike copy, this stores the given Color object itself and applies no check to the thickness.
   */
  public void setLine(Color color, int thickness) {
    this.lineColor = color;
    this.thickness = thickness;
  }

  @Override
  public String getName() {
    return Messages.getString(decodeString("")); //$NON-NLS-1$
  }

  @Override
  public Border createBorder() {
    return BorderFactory.createLineBorder(lineColor, thickness);
  }

  @Override
  public void writeTo(ObjectOutput out) {
    try {
      // Thickness comes first, then the colour's RGB int; readFrom depends on this order.
      out.writeInt(thickness);
      out.writeInt(lineColor.getRGB());
    } catch (Exception ex) {
      // Failures are printed and not rethrown, so the caller continues as if the write had worked.
      ex.printStackTrace();
    }
  }

  @Override
  public void readFrom(ObjectInput in) {
    try {
      // A failed read is printed and leaves any fields not yet read at their earlier values.
      thickness = in.readInt();
      lineColor = new Color(in.readInt());
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  @Override
  public void showEditor(Dialog parent) {
    WF.showCenteredWindow(new WidthColorDialog(this, parent));
  }
  
  /**
   * Each character is XORed with a key that repeats every five positions, picked by index modulo
   * 5; index 6 gives 6 % 5 = 1 and uses the second key.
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
        key = 36;
      }
      else if (mod == 1) {
        key = 40;
      } 
      else if (mod == 2) {
        key = 16;
      } 
      else if (mod == 3) {
        key = 87;
      } 
      else {
        key = 94;
      }
      chars[pos] = (char)(ch^key);
    }
    return new String(chars);
  }

}
