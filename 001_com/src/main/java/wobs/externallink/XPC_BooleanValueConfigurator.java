/*
 * Value editor for the boolean type: two radio buttons in one ButtonGroup, with the constructor
 * preselecting the one that matches the given text. getValue turns the selection back into "true"
 * or "false", which the constructor parses again, so a saved value round-trips.
 */
package wobs.externallink;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class XPC_BooleanValueConfigurator extends XPC_ValueConfigurator {
  private JRadioButton trueButton;
  private JRadioButton falseButton;

  public XPC_BooleanValueConfigurator(String value) {
    // parseBoolean returns true only for "true", ignoring case. Any other text, including null,
    // selects the false button.
    boolean b = Boolean.parseBoolean(value);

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
    c.fill = GridBagConstraints.HORIZONTAL;

    JPanel trueFalsePanel = new JPanel(new FlowLayout());
    trueButton = new JRadioButton(Messages.getString(decodeString("")));
    falseButton = new JRadioButton(Messages.getString(decodeString("")));
    // The group makes the two buttons mutually exclusive. Because the constructor always selects
    // one of them, exactly one stays selected afterwards.
    ButtonGroup group = new ButtonGroup();
    group.add(trueButton);
    group.add(falseButton);
    trueFalsePanel.add(trueButton);
    trueFalsePanel.add(falseButton);
    dialogPanel.add(trueFalsePanel, c);

    if (b) {
      trueButton.setSelected(true);
    } else {
      falseButton.setSelected(true);
    }
  }

  @Override
  public boolean validateInput() {
    // No free-form input exists, so the selection is always acceptable.
    return true;
  }

  @Override
  public String getValue() {
    // Concatenating the boolean with an empty string yields "true" or "false".
    return "" + trueButton.isSelected();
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
        xorKey = 84; break;
      case 1:
        xorKey = 87; break;
      case 2:
        xorKey = 7; break;
      case 3:
        xorKey = 87; break;
      default:
        xorKey = 36;
      }

      buffer[charIndex] = (char)(currentChar ^ xorKey);
    }
    return new String(buffer);
  }
}
