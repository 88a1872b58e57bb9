/*
 * A configurator panel that edits a value as one line of free text; the value is read straight
 * from the field, and every input passes validation.
 */
package wobs.externallink;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JTextField;

class XPC_TextValueConfigurator extends XPC_ValueConfigurator {
  private JTextField textField;

  public XPC_TextValueConfigurator(String value) {
    JPanel dialogPanel = new JPanel();
    setLayout(new FlowLayout());
    add(dialogPanel);

    dialogPanel.setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(5, 5, 5, 5);
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.gridx = 0;
    // Only the last weightx takes effect, so the field is laid out with 4.0 and not the 1.0 set
    // above.
    c.weightx = 4.0;
    textField = new JTextField(value, 20);
    dialogPanel.add(textField, c);
  }

  @Override
  public String getValue() {
    return textField.getText();
  }

  @Override
  public boolean validateInput() {
    // No check is made here, so any text, even an empty one, is accepted.
    return true;
  }
}
