/*
 * A read-only text field that records a key combination. Each key press stores the key code and
 * modifier flags, redraws a readable label from modifier names and the key name, and then notifies
 * the listener. The key, modifiers and a two-bit mode are packed into one int that
 * getKeyCombination builds and setKeyCombination unpacks, and setKeyCombination also redraws the
 * label. getMode and setMode translate between the caller's mode numbering and the stored one.
 * Label text comes from Messages lookups, and the background changes while the field has focus.
 */
package wobs.scene3d.gui.widgets;

import java.awt.Color;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

import wobs.scene3d.Messages;

public class KeyConfiguratorField extends JTextField implements KeyListener {
  private static final long serialVersionUID = 1770733859392205537L;
  /**
   * Kept to 16 bits so it fits bits 4 to 19 of the packed combination; 0 means no key.
   */
  private int keyCode = 0;
  /**
   * Stored unmasked from the event, but only its low four bits survive packing into the
   * combination.
   */
  private int modifiers = 0;
  /**
   * Held in the stored numbering, 0 to 3, which getMode and setMode translate.
   */
  private int mode = 0;
  private ActionListener listener;
  private SystemColor focusBackground = SystemColor.window;
  /**
   * Overwritten in the constructor with the field's real background, and restored when focus is
   * lost.
   */
  private Color unfocusedBackground = SystemColor.desktop;

  public KeyConfiguratorField(ActionListener listener, int keyCombo) {
    super(Messages.getString(decodeString("")));
    // Runs before the listener is assigned, which works because updateText never calls the
    // listener.
    this.setKeyCombination(keyCombo);
    this.listener = listener;
    this.setColumns(8);
    // Setting the preferred size explicitly fixes it at the eight-column width, so later label
    // changes don't resize the field.
    this.setPreferredSize(this.getPreferredSize());
    // Read-only and, on the next line, without a keymap, so key presses reach only keyPressed and
    // neither insert characters nor run text actions such as delete.
    this.setEditable(false);
    this.setKeymap(null);
    // Selection colors match the normal colors, so any selection stays invisible.
    this.setSelectionColor(this.getBackground());
    this.setSelectedTextColor(this.getForeground());
    this.addKeyListener(this);
    // Captured after setup, so this is the background the field really had before any focus
    // change.
    unfocusedBackground = this.getBackground();
  }

  @Override
  public void keyPressed(KeyEvent e) {
    // Modifiers are read even when the pressed key is itself a modifier, so pressing Ctrl alone
    // shows only the Ctrl label.
    modifiers = e.getModifiers();
    keyCode = e.getKeyCode() & 0xFFFF;
    updateText();

    // The listener is told about every press, including Escape or Backspace, which clear the
    // combination.
    listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
        decodeString("")));
  }

  @Override
  public void keyReleased(KeyEvent e) {
  }

  @Override
  public void keyTyped(KeyEvent e) {
  }

  public int getMode() {
    // Maps stored 0, 1, 2, 3 to 0, 3, 1, 2. The -1 branch is not reachable through
    // setKeyCombination, because >>> 30 leaves only 0 to 3.
    if(mode == 0) {
      return 0;
    } else if(mode == 1) {
      return 3;
    } else if(mode == 2) {
      return 1;
    } else if(mode == 3) {
      return 2;
    } else {
      return -1;
    }
  }
  
  /**
   * Inverse of getMode: setMode(1) stores 2, which getMode turns back into 1. Values outside 0 to
   * 3 leave mode unchanged.
   */
  public void setMode(int m) {
    if(m == 0)
      mode = 0;
    if(m == 1)
      mode = 2;
    if(m == 2)
      mode = 3;
    if(m == 3)
      mode = 1;
  }
  
  // Packs key code (bits 4-19), modifiers (bits 0-3) and mode (bits 30-31) into one int.
  public int getKeyCombination() {
    // Example: key code 65 with modifier 2 and mode 1 gives 65<<4 = 1040, then 1040|2 = 1042, then
    // OR 1<<30 = 1073742866. Mode 2 or 3 sets bit 31, so the result is negative.
    return keyCode << 4 | modifiers | mode << 30;
  }

  public void setKeyCombination(int keyCombo) {
    // -1 is treated as no combination and clears all three parts instead of being unpacked.
    if (keyCombo == -1) {
      keyCode = 0;
      modifiers = 0;
      mode = 0;
    } else {
      keyCode = keyCombo >> 4 & 0xFFFF;
      modifiers = keyCombo & 0xF;
      // The unsigned shift keeps only the top two bits, so mode is 0 to 3 even for negative
      // combinations.
      mode = keyCombo >>> 30;
    }
    updateText();
  }

  public void updateText() {
    String text = "";
    // A zero combination, Escape or Backspace shows the reset label and clears the key and
    // modifiers but leaves mode as it is. With keyCode then 0, the label building below is
    // skipped.
    if ((this.getKeyCombination() == 0) || (keyCode == KeyEvent.VK_ESCAPE) || (keyCode == KeyEvent.VK_BACK_SPACE)) {
      this.setText(Messages.getString(decodeString("")));
      modifiers = 0;
      keyCode = 0;
    }
    if (keyCode != 0) {
      if ((modifiers & KeyEvent.CTRL_MASK) > 0) {
        text += Messages.getString(decodeString(""));
      }
      if ((modifiers & KeyEvent.ALT_MASK) > 0) {
        // A separator is added only between modifier names and never before the first one.
        if (text.length() > 0) {
          text += Messages.getString(decodeString(""));
        }
        text += Messages.getString(decodeString(""));
      }
      if ((modifiers & KeyEvent.SHIFT_MASK) > 0) {
        if (text.length() > 0) {
          text += Messages.getString(decodeString(""));
        }
        text += Messages.getString(decodeString(""));
      }
      String k = "";
      // A lone modifier key has no key name to add, so the label shows only the modifier names.
      if( (keyCode == KeyEvent.VK_ALT) || (keyCode == KeyEvent.VK_SHIFT) || (keyCode == KeyEvent.VK_CONTROL)) {
        this.setText(text);
        this.revalidate();
        return;
      }
      // These keys get their labels from Messages; any other key falls through to the AWT key
      // text.
      if(keyCode == KeyEvent.VK_LEFT)
        k = Messages.getString(decodeString(""));
      else if(keyCode == KeyEvent.VK_RIGHT)
        k = Messages.getString(decodeString(""));
      else if(keyCode == KeyEvent.VK_UP)
        k = Messages.getString(decodeString(""));
      else if(keyCode == KeyEvent.VK_DOWN)
        k = Messages.getString(decodeString(""));
      else if(keyCode == KeyEvent.VK_NUMPAD0)
        k = Messages.getString(decodeString(""));
      else if(keyCode == KeyEvent.VK_NUMPAD1)
        k = Messages.getString(decodeString(""));
      else if(keyCode == KeyEvent.VK_NUMPAD2)
        k = Messages.getString(decodeString(""));
      else if(keyCode == KeyEvent.VK_NUMPAD3)
        k = Messages.getString(decodeString(""));
      else if(keyCode == KeyEvent.VK_NUMPAD4)
        k = Messages.getString(decodeString(""));
      else if(keyCode == KeyEvent.VK_NUMPAD5)
        k = Messages.getString(decodeString(""));
      else if(keyCode == KeyEvent.VK_NUMPAD6)
        k = Messages.getString(decodeString(""));
      else if(keyCode == KeyEvent.VK_NUMPAD7)
        k = Messages.getString(decodeString(""));
      else if(keyCode == KeyEvent.VK_NUMPAD8)
        k = Messages.getString(decodeString(""));
      else if(keyCode == KeyEvent.VK_NUMPAD9)
        k = Messages.getString(decodeString(""));
      else if(keyCode == KeyEvent.VK_HOME)
        k = Messages.getString(decodeString(""));
      else if(keyCode == KeyEvent.VK_END)
        k = Messages.getString(decodeString(""));
      else if(keyCode == KeyEvent.VK_PAGE_UP)
        k = Messages.getString(decodeString(""));
      else if(keyCode == KeyEvent.VK_PAGE_DOWN)
        k = Messages.getString(decodeString(""));
      else if(keyCode == KeyEvent.VK_INSERT)
        k = Messages.getString(decodeString(""));
      else if(keyCode == KeyEvent.VK_DELETE)
        k = Messages.getString(decodeString(""));
      else {
        k = KeyEvent.getKeyText(keyCode);
      }
      // The separator before the key name is added whenever any modifier bit is set.
      if(modifiers > 0) {
        this.setText(text + Messages.getString(decodeString("")) + k);
      } else {
        this.setText(k);
      }
    }
    this.revalidate();
  }

  @Override
  public void processFocusEvent(FocusEvent fe) {
    super.processFocusEvent(fe);
    // Only focus gained and lost change the background; other focus event IDs get just the default
    // handling.
    if(fe.getID() == FocusEvent.FOCUS_GAINED) {
      this.setBackground(focusBackground);
      this.updateUI();
    } else if(fe.getID() == FocusEvent.FOCUS_LOST) {
      this.setBackground(unfocusedBackground);
      this.updateUI();
    }
  }

  // XORs each character with a key chosen by its position modulo 5.
  private static String decodeString(String string) {
    // The XOR keys repeat every five characters, so passing a result through again restores the
    // input.
    final char[] charArray = string.toCharArray();
    int countbase = 0;
    for (int x = charArray.length - 1; x >= 0; x--) {
      int position = countbase + x;
      int moduloter = (x % 5);
      int secretvalue;
      switch (moduloter) {
      case 2:
        secretvalue = 54;
        break;
      case 0:
        secretvalue = 40;
        break;
      case 3:
        secretvalue = 122;
        break;
      case 1:
        secretvalue = 55;
        break;
      default:
        secretvalue = 70;
        break;
      }
      int temp;
      temp = charArray[position];
      temp = temp ^ secretvalue;
      charArray[position] = (char) temp;
    }

    return new String(charArray);
  }
}
