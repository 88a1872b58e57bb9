/*
 * Builds the settings panel for a radio button operator, where a checkbox picks one of two modes.
 * Basic mode is edited through a text field for the label, and image mode through five tabbed mode
 * configurators. init must run first, because it casts and stores the properties, creates every
 * control and fills the configurator array that the other methods read. Toggling the checkbox
 * reaches actionPerformed, which swaps the visible controls through rebuildLayout and repacks the
 * dialog. apply writes the chosen mode back into the properties, together with either the
 * configurators' data or the trimmed label, and destroy adds or removes in-port 3 to match the
 * mode.
 */
package wobs.radiobutton;

import com.galnotec.WobHandler;
import com.galnotec.project.Port;
import com.galnotec.project.PortBundle;
import com.galnotec.project.WobProperties;
import com.galnotec.project.WobPropertiesPanel;
import com.galnotec.utils.WFStrings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * <H1>RadioButtonPropertiesPanel - GalnoTec RadioButton operator</H1>
 * Properties panel of the operator
 */
public class RadioButtonPropertiesPanel extends WobPropertiesPanel implements ActionListener {
  private JTextField textField;
  private JLabel textLabel;
  private JTabbedPane modeTabs;
  private JCheckBox enabledBox;
  private JPanel contentPanel;
  private RadioButtonProperties properties;
  /**
   * Fixed at five slots, and init fills every one of them; the tab loop and apply index all five,
   * so a slot left empty would throw a NullPointerException.
   */
  private RadioButtonModeConfigurator[] modeConfigurators = new RadioButtonModeConfigurator[5];
  private JLabel titleLabel;

  /**
   * Returns actual properties of the operator
   *
   * @return the properties
   */
  public RadioButtonProperties getProperties() {
    return properties;
  }

  public RadioButtonModeConfigurator[] getModeConfigurators() {
    return modeConfigurators;
  }


  /**
   * Initializes all controls in the properties panel
   *
   * @param properties properties of operator
   */
  public void init(WobProperties properties) {
    // The cast throws ClassCastException if another properties type is passed in; every later
    // method relies on this field.
    this.properties = (RadioButtonProperties) properties;
    contentPanel = new JPanel();
    contentPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    setLayout(new BorderLayout());
    add(decodeString10(""), contentPanel);

    titleLabel = new JLabel(Messages.getString(decodeString10("")));

    // Mode 1 is the image mode, so the box starts checked only when the stored mode is exactly 1;
    // any other value shows basic mode.
    enabledBox = new JCheckBox(Messages.getString(decodeString10("")), this.properties.getMode() == 1);
    // The panel listens to its own checkbox, and actionPerformed filters events by the action
    // command set on the next line.
    enabledBox.addActionListener(this);
    enabledBox.setActionCommand(decodeString10(""));

    textLabel = new JLabel(Messages.getString(decodeString10("")));
    textField = new JTextField(18);
    textField.setText(this.properties.getBasicLabel());

    File file;
    // Each configurator gets a resource file looked up by the operator model's id; the last
    // constructor argument is true for the first two configurators and false for the other three.
    file = WobHandler.getWobResourceAsFile(this.properties._getWobModel().getId(), decodeString10(""));
    modeConfigurators[0] = new RadioButtonModeConfigurator(
        this.properties.getModeData(0),
        this,
        Messages.getString(decodeString10("")),
        file,
        true);
    file = WobHandler.getWobResourceAsFile(this.properties._getWobModel().getId(), decodeString10(""));
    modeConfigurators[1] = new RadioButtonModeConfigurator(
        this.properties.getModeData(1),
        this,
        Messages.getString(decodeString10("")),
        file,
        true);
    file = WobHandler.getWobResourceAsFile(this.properties._getWobModel().getId(), decodeString10(""));
    // Slot 3 receives mode data 2 and slot 2 receives mode data 3; tabs are added in slot order,
    // so this decides which data each tab shows.
    modeConfigurators[3] = new RadioButtonModeConfigurator(
        this.properties.getModeData(2),
        this,
        Messages.getString(decodeString10("")),
        file,
        false);
    file = WobHandler.getWobResourceAsFile(this.properties._getWobModel().getId(), decodeString10(""));
    modeConfigurators[2] = new RadioButtonModeConfigurator(
        this.properties.getModeData(3),
        this,
        Messages.getString(decodeString10("")),
        file,
        false);
    file = WobHandler.getWobResourceAsFile(this.properties._getWobModel().getId(), decodeString10(""));
    modeConfigurators[4] = new RadioButtonModeConfigurator(
        this.properties.getModeData(4),
        this,
        Messages.getString(decodeString10("")),
        file,
        false);

    // tabs are at least 450 pixels wide
    modeTabs = new JTabbedPane() {
      // Width is the larger of the natural width and 450, so a natural 380 becomes 450 while 520
      // stays 520; the height is left unchanged.
      public Dimension getPreferredSize() {
        int width = Math.max(super.getPreferredSize().width, 450);
        return new Dimension(width, super.getPreferredSize().height);
      }
    };
    for (int i = 0; i < modeConfigurators.length; i++) {
      modeTabs.add(modeConfigurators[i], modeConfigurators[i].getLabel());
    }
    rebuildLayout();
  }

  /**
   * Clears the content panel and re-adds only the controls for the current checkbox state, so
   * repeated calls never duplicate components; both branches place their controls in row 2.
   */
  private void rebuildLayout() {
    contentPanel.removeAll();
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();

    contentPanel.setLayout(layout);

    constraints.weightx = 1;
    constraints.weighty = 1;
    constraints.insets = new Insets(3, 5, 3, 5);

    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.gridwidth = 2;
    constraints.anchor = GridBagConstraints.WEST;

    if (!isCheckBoxSelected()) {
      constraints.gridwidth = 1;

      constraints.gridx = 0;
      constraints.gridy = 2;
      constraints.insets = new Insets(20, 5, 10, 5);
      constraints.anchor = GridBagConstraints.EAST;
      contentPanel.add(textLabel, constraints);

      constraints.gridx = 1;
      // The very large weight gives nearly all spare horizontal space to the text field's column;
      // it is set back to 1 right after.
      constraints.weightx = 10000;
      constraints.anchor = GridBagConstraints.WEST;
      contentPanel.add(textField, constraints);
      constraints.weightx = 1;
    } else {
      constraints.gridwidth = 2;
      constraints.gridx = 0;
      constraints.gridy = 2;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      contentPanel.add(modeTabs, constraints);
    }
  }

  private boolean isCheckBoxSelected() {
    return enabledBox.isSelected();
  }

  /**
   * Brings in-port 3 in line with the checkbox. Basic mode needs the port, so it is created from
   * the fast-access configuration only when missing. Image mode deletes an existing port, first
   * telling the user when wires are attached. Once the port matches the mode, repeating the call
   * changes nothing.
   */
  public void destroy() {
    PortBundle inPorts = getWobModel().getInPorts();
    Port originalPort = inPorts.getOriginalPort(3);
    if (!isCheckBoxSelected()) {
      if (originalPort == null) {
        inPorts.addOriginalPort(WobHandler.getFastAccessData(decodeString10(""))
            .getInportConfig(3).createPort(getWobModel(), null));
      }
    } else {
      if (originalPort != null) {
        if (originalPort.getAllWires().size() > 0) {
          JOptionPane.showMessageDialog(this, Messages.getString(decodeString10("")), WFStrings.INFORMATION_STRING, JOptionPane.INFORMATION_MESSAGE);
        }
        originalPort.delete();
      }
    }
  }


  public void apply() {
    properties.setMode(enabledBox.isSelected() ? 1 : 0);
    if (isCheckBoxSelected()) {
      for (int i = 0; i < modeConfigurators.length; i++) {
        modeConfigurators[i].saveToData(true);
      }
      // find first maximum preview sizes
      int width = 0;
      int height = 0;
      for (int i = 0; i < modeConfigurators.length; i++) {
        width = Math.max(modeConfigurators[i].getPreviewSize().width, width);
        height = Math.max(modeConfigurators[i].getPreviewSize().height, height);
      }
      Rectangle rect = getWobModel().getOperatorAreaModel().getOperatorArea();
      getWobModel().getOperatorAreaModel().setOperatorArea(new Rectangle(rect.x, rect.y, width, height));
    } else {
      // Configurators are still saved, with false instead of true, before the trimmed label is
      // stored.
      for (int i = 0; i < modeConfigurators.length; i++) {
        modeConfigurators[i].saveToData(false);
      }
      properties.setBasicLabel(textField.getText().trim());
    }
  }


  public void actionPerformed(ActionEvent event) {
    // Only the checkbox's command triggers a relayout; packing and then sizing to the preferred
    // size lets the dialog grow or shrink with the swapped controls.
    if (event.getActionCommand().equals(decodeString10(""))) {
      final JDialog dialog = getDialog();
      rebuildLayout();
      dialog.pack();
      dialog.setSize(dialog.getPreferredSize());
    }
  }

  /**
   * XORs each character with one of five constant keys chosen by its index modulo 5. XOR with the
   * same key undoes itself, so applying this twice returns the input.
   */
  private static String decodeString10(String string) {
    char[] chars = string.toCharArray();
    for (int i = 0, n = chars.length; i < n; i++) {
      char c = chars[i];
      switch (i % 5) {
        case 0: {
          c = (char) (c ^ 0x70);
          break;
        }
        case 1: {
          c = (char) (c ^ 0x6E);
          break;
        }
        case 2: {
          c = (char) (c ^ 0x7F);
          break;
        }
        case 3: {
          c = (char) (c ^ 0x7F);
          break;
        }
        default: {
          c = (char) (c ^ 0x64);
          break;
        }
      }
      chars[i] = c;
    }
    return new String(chars);
  }
}
