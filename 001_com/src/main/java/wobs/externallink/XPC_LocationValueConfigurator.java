/*
 * Value editor for the location type. The constructor splits one stored string at a separator into
 * latitude and longitude, parses each as a double and shows them in two NumberTextFields.
 * validateInput requires both fields to pass their check, and getValue rebuilds a single string
 * from the two fields' doubles.
 */
package wobs.externallink;

import com.galnotec.gui.misc.NumberTextField;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class XPC_LocationValueConfigurator extends XPC_ValueConfigurator {
  private NumberTextField latitudeField;
  private NumberTextField longitudeField;

  public XPC_LocationValueConfigurator(String location) {
    // Latitude is the text before the first occurrence of the separator. Longitude starts one
    // character past that index.
    String latitudeString = location.substring(0, location.indexOf(""));
    String longitudeString = location.substring(location.indexOf("") + 1);
    // parseDouble throws NumberFormatException on a part that is not a number, so the stored
    // location must have two numeric parts.
    double latitude = Double.parseDouble(latitudeString);
    double longitude = Double.parseDouble(longitudeString);

    JPanel dialogPanel = new JPanel();
    GridBagConstraints c;
      
    setLayout(new FlowLayout());
    add(dialogPanel);
    
    c = new GridBagConstraints();
    dialogPanel.setLayout(new GridBagLayout());
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.insets = new Insets(5, 5, 5, 5);
    c.gridx = 0;
    c.gridy = 0;
    c.anchor = GridBagConstraints.WEST;
    dialogPanel.add(new JLabel(Messages.getString(decodeString(""))), c);
    c.anchor = GridBagConstraints.WEST;
    c.gridx = 1;
    c.weightx = 4.0;
    // Both fields are 16 columns wide and start with the parsed coordinate.
    latitudeField = new NumberTextField(new Double(latitude), 16);
    dialogPanel.add(latitudeField, c);
    
    c.gridx = 0;
    c.gridy = 1;
    dialogPanel.add(new JLabel(Messages.getString(decodeString(""))), c);
    c.gridx = 1;
    c.weightx = 4.0;
    longitudeField = new NumberTextField(new Double(longitude), 16);
    dialogPanel.add(longitudeField, c);
  }

  @Override
  public boolean validateInput() {
    // Because of short-circuit evaluation, the longitude is not checked when the latitude already
    // fails.
    return latitudeField.check() && longitudeField.check();
  }

  @Override
  public String getValue() {
    // Each double is turned into text with Double's usual formatting, so 47 becomes "47.0".
    return "" + latitudeField.getDouble() + "" + longitudeField.getDouble();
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
        xorKey = 5; break;
      case 1:
        xorKey = 15; break;
      case 2:
        xorKey = 63; break;
      case 3:
        xorKey = 84; break;
      default:
        xorKey = 15;
      }

      buffer[charIndex] = (char)(currentChar ^ xorKey);
    }
    return new String(buffer);
  }
}
