/*
 * Value editor for the number type: one NumberTextField seeded with the parsed value. getValue
 * returns the field's trimmed text rather than a reparsed number, so formatting typed by the user
 * is kept. validateInput defers to the field's own check.
 */
package wobs.externallink;

import com.galnotec.gui.misc.NumberTextField;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

class XPC_NumberValueConfigurator extends XPC_ValueConfigurator {
  private NumberTextField numberField;

  public XPC_NumberValueConfigurator(String value) {
    // parseDouble throws NumberFormatException when the text is not a number.
    double d = Double.parseDouble(value);

    JPanel dialogPanel = new JPanel();
    setLayout(new FlowLayout());
    add(dialogPanel);

    dialogPanel.setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(5, 5, 5, 5);
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.gridx = 0;
    c.weightx = 4.0;
    numberField = new NumberTextField(new Double(d), 20);
    dialogPanel.add(numberField, c);
  }

  @Override
  public String getValue() {
    return numberField.getText().trim();
  }

  @Override
  public boolean validateInput() {
    return numberField.check();
  }
}
