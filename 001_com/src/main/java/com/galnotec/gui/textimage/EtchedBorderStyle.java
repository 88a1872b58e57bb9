/*
 * Etched border setting that holds an etch type, lowered by default, and a highlight and a shadow
 * colour. It builds a Swing etched border, makes an independent copy, writes and reads the three
 * values as ints, and opens a FrameStyleDialog to edit them.
 */
package com.galnotec.gui.textimage;

import com.galnotec.gui.WF;

import java.awt.Color;
import java.awt.Dialog;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

public class EtchedBorderStyle extends BorderStyle {
  
  int etchType = EtchedBorder.LOWERED;
  Color highlight = Color.WHITE;
  Color shadow = Color.GRAY;
  
  @Override
  public BorderStyle copy() {
    EtchedBorderStyle newBorder = new EtchedBorderStyle();
    newBorder.etchType = etchType;
    // The colours are rebuilt from their RGB ints, so the copy and the original share no Color
    // objects.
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
    return BorderFactory.createEtchedBorder(etchType, highlight, shadow);
  }

  @Override
  public void writeTo(ObjectOutput out) {
    try {
      // Writes etch type, highlight RGB and shadow RGB; readFrom must read these three in the same
      // order.
      out.writeInt(etchType);
      out.writeInt(highlight.getRGB());
      out.writeInt(shadow.getRGB());
    } catch (Exception ex) {
      // Write errors are only printed, so callers cannot tell that the output is incomplete.
      ex.printStackTrace();
    }
  }

  @Override
  public void readFrom(ObjectInput in) {
    try {
      // If a read fails part way through, the fields already read keep their new values and the
      // rest keep their old ones.
      etchType = in.readInt();
      highlight = new Color(in.readInt());
      shadow = new Color(in.readInt());
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  @Override
  public void showEditor(Dialog parent) {
    WF.showCenteredWindow(new FrameStyleDialog(this, parent));
  }
  
  /**
   * Cycles five XOR keys by index modulo 5; for example, index 5 gives remainder 0 and uses the
   * first key again.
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
        key = 73;
      }
      else if (mod == 1) {
        key = 7;
      } 
      else if (mod == 2) {
        key = 21;
      } 
      else if (mod == 3) {
        key = 25;
      } 
      else {
        key = 111;
      }
      chars[pos] = (char)(ch^key);
    }
    return new String(chars);
  }

}
