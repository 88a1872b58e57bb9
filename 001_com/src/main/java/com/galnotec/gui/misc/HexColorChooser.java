/*
 * Opens one shared modal JColorChooser, extended with a HexColorPanel page, and reports the choice
 * through static state. Callers use showDialog, which blocks until the dialog closes, and then
 * getSelectedColor. getSelectedColor returns the chooser's color only while colorSelected is true
 * and null otherwise, and showDialog clears that flag on every call.
 */
package com.galnotec.gui.misc;

import java.awt.Color;
import java.awt.Component;
import java.awt.HeadlessException;

import javax.swing.JColorChooser;
import javax.swing.JDialog;

public class HexColorChooser {
  private static JColorChooser colorChooser;
  static boolean colorSelected;
  static {
    colorChooser = new JColorChooser();
    HexColorChooser hc = new HexColorChooser();
    HexColorPanel hcp = new HexColorPanel(hc);
    colorChooser.addChooserPanel(hcp);
  }

  public static void showDialog(Component component, Color c) throws HeadlessException {
    // The flag is cleared first so that a dialog closed without confirming yields null.
    colorSelected = false;
    colorChooser.setColor(c);
    HexColorChooserListener listener = new HexColorChooserListener();
    JDialog dialog = JColorChooser.createDialog(component, Messages.getString(decode(""))
        , true, colorChooser, listener, null);
    // The dialog is modal, so setVisible blocks until it closes. dispose then frees the window,
    // while the static chooser stays for the next call.
    dialog.setVisible(true);
    dialog.dispose();
  }

  public static Color getSelectedColor() {
    return (colorSelected ? colorChooser.getColor() : null);
  }

  // Decodes an obfuscated string constant.
  private static String decode(String s) {
    // Each char is XORed with one of five keys picked by index mod 5, so running the same routine
    // twice restores the input.
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 99;
          break;
        case 1:
          key = 92;
          break;
        case 2:
          key = 114;
          break;
        case 3:
          key = 14;
          break;
        default:
          key = 89;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars);
  }
}
