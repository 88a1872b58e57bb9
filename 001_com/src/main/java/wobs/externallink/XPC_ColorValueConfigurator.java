/*
 * Value editor for the colour type. It shows a label and a ColorButton initialized from the value
 * string. getValue writes the button's background colour back as a prefix followed by uppercase
 * hex RGB digits.
 */
package wobs.externallink;

import com.galnotec.gui.misc.ColorButton;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class XPC_ColorValueConfigurator extends XPC_ValueConfigurator {
  private ColorButton colorButton;

  public XPC_ColorValueConfigurator(String value, ReadParameterPropertiesPanel parentPanel) {
    // Color.decode accepts decimal, hex with a 0x or # prefix, or octal with a leading 0. Other
    // text throws NumberFormatException.
    Color color = Color.decode(value);

    JPanel dialogPanel = new JPanel();
    setLayout(new FlowLayout());
    add(dialogPanel);

    dialogPanel.setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(5, 5, 5, 5);
    c.weightx = 1.0;
    c.weighty = 1d;
    c.gridx = 0;
    c.gridy = 0;
    c.anchor = GridBagConstraints.WEST;
    dialogPanel.add(new JLabel(Messages.getString(decodeString(""))), c);

    colorButton = new ColorButton(color);
    c.gridx = 1;
    dialogPanel.add(colorButton, c);
  }
  
  @Override
  public boolean validateInput() {
    // The colour comes from the button rather than from typed text, so there is nothing to reject.
    return true;
  }

  @Override
  public String getValue() {
    // Drop the alpha component of the ARGB hex string
    String rgb = Integer.toHexString(colorButton.getBackground().getRGB()).substring(2);
    return decodeString("") + rgb.toUpperCase();
  }
  
  // XOR-decodes an obfuscated string literal
  private static String decodeString(String stringToDecode) {
    char[] buffer = stringToDecode.toCharArray();
    int bufferSize = buffer.length;

    for (int charIndex = 0; charIndex < bufferSize; charIndex++) {
      char currentChar = buffer[charIndex];

      int xorKey;
      switch(charIndex % 5) {
      case 0:
        xorKey = 11; break;
      case 1:
        xorKey = 5; break;
      case 2:
        xorKey = 109; break;
      case 3:
        xorKey = 61; break;
      default:
        xorKey = 18;
      }

      buffer[charIndex] = (char)(currentChar ^ xorKey);
    }
    return new String(buffer);
  }
}
