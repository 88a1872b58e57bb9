/*
 * Swing editor for a ReadParameterProperties object. It offers fields for name and description, a
 * combo box for the value type, a startup checkbox, and a value area holding one type-specific
 * XPC_ValueConfigurator. Choosing another type fires actionPerformed, which calls
 * updateValueConfigurator(null). That call resets the description, swaps in a configurator holding
 * the type's default value and repacks and centers the enclosing window. updatePorts rebuilds the
 * element's in- and out-ports to match the selected type, apply copies every control into the
 * properties object, and validateInput defers to the current configurator.
 */
package wobs.externallink;

import com.galnotec.WobHandler;
import com.galnotec.project.Port;
import com.galnotec.project.PortBundle;
import com.galnotec.project.WobModel;
import com.galnotec.utils.WFStrings;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

class ReadParameterPropertiesPanel extends ExternalTypePropertiesPanel implements ActionListener {
  /**
   * The object that apply writes into; the constructor's other arguments only seed the controls.
   */
  private ReadParameterProperties properties;

  private JTextField nameField;
  private JCheckBox startupCheckBox;

  private JComboBox typeComboBox;
  private JPanel valuePanel;
  /**
   * Replaced on every type change, so apply and validateInput always act on the editor for the
   * currently selected type.
   */
  private XPC_ValueConfigurator valueConfigurator;
  private JTextField descriptionField;

  public ReadParameterPropertiesPanel(ReadParameterProperties properties, String parameterName, int type, String value, String parameterDescription, boolean startupPush) {
    this.properties = properties;

    JPanel dialogPanel = new JPanel();
    setLayout(new FlowLayout());
    add(dialogPanel);
    GridBagConstraints c;

    dialogPanel.setLayout(new GridBagLayout());
    c = new GridBagConstraints();
    c.insets = new Insets(5, 5, 5, 5);
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 1.0;
    c.anchor = GridBagConstraints.EAST;
    dialogPanel.add(new JLabel(Messages.getString(decodeString(""))), c);
    c.gridx = 1;
    // The large weight gives nearly all extra width to the second column, so labels stay at their
    // natural size while the fields stretch.
    c.weightx = 10000.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    nameField = new JTextField(parameterName);
    dialogPanel.add(nameField, c);

    c.gridx = 0;
    c.gridy = 1;
    c.weightx = 1.0;
    c.anchor = GridBagConstraints.EAST;
    c.fill = GridBagConstraints.NONE;
    dialogPanel.add(new JLabel(Messages.getString(decodeString(""))), c);

    // Indexed by the TYPE_ constants, so a combo index equals the stored type number. A new type
    // needs a slot here and a branch in every type switch of this class.
    String[] types = new String[5];
    types[ReadParameterProperties.TYPE_NUMBER] = Messages.getString(decodeString(""));
    types[ReadParameterProperties.TYPE_BOOLEAN] = Messages.getString(decodeString(""));
    types[ReadParameterProperties.TYPE_TEXT] = Messages.getString(decodeString(""));
    types[ReadParameterProperties.TYPE_LOCATION] = Messages.getString(decodeString(""));
    types[ReadParameterProperties.TYPE_COLOR] = Messages.getString(decodeString(""));

    typeComboBox = new JComboBox(types);
    // The selection is set before the listener is registered, so building the panel does not run
    // the reset path that would overwrite the stored value and description.
    typeComboBox.setSelectedIndex(type);
    typeComboBox.setActionCommand(decodeString(""));
    typeComboBox.addActionListener(this);
    c.gridx = 1;
    c.weightx = 10000.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    dialogPanel.add(typeComboBox, c);

    valuePanel = new JPanel();
    valuePanel.setLayout(new FlowLayout());
    valuePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), 
        Messages.getString(decodeString(""))));
    c.gridx = 0;
    c.gridy = 2;
    // The constraints object is reused, so gridwidth 2 carries over to every later row, each of
    // which spans both columns.
    c.gridwidth = 2;
    dialogPanel.add(valuePanel, c);

    JPanel descriptionPanel = new JPanel();
    descriptionPanel.setLayout(new BorderLayout());
    descriptionPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), 
        Messages.getString(decodeString(""))));
    c.gridx = 0;
    c.gridy = 3;
    c.gridwidth = 2;
    dialogPanel.add(descriptionPanel, c);

    descriptionField = new JTextField(15);
    descriptionField.setText(parameterDescription);
    descriptionPanel.add(decodeString(""), descriptionField);

    c.gridx = 0;
    c.gridy = 4;
    c.gridwidth = 2;
    c.anchor = GridBagConstraints.WEST;
    startupCheckBox = new JCheckBox(Messages.getString(decodeString("")), startupPush);
    dialogPanel.add(startupCheckBox, c);

    // A non-null value keeps the stored value and description. If the panel is not yet inside a
    // window, the repack step is skipped.
    updateValueConfigurator(value);
  }

  /**
   * A type outside 0 to 4 leaves the description text unchanged.
   */
  private void setDefaultDescription(int type) {
    if (type == ReadParameterProperties.TYPE_NUMBER) {
      descriptionField.setText(Messages.getString(decodeString(""))); 
    } else if (type == ReadParameterProperties.TYPE_BOOLEAN) {
      descriptionField.setText(Messages.getString(decodeString(""))); 
    } else if (type == ReadParameterProperties.TYPE_TEXT) {
      descriptionField.setText(Messages.getString(decodeString(""))); 
    } else if (type == ReadParameterProperties.TYPE_LOCATION) {
      descriptionField.setText(Messages.getString(decodeString(""))); 
    } else if (type == ReadParameterProperties.TYPE_COLOR) {
      descriptionField.setText(Messages.getString(decodeString("")));
    }
  }

  public void actionPerformed(ActionEvent e) {
    // Only the combo box's action command is handled; other events are ignored.
    if (e.getActionCommand().equals(decodeString(""))) {
      updateValueConfigurator(null);
    }
  }

  // A null value means the type changed: reset the description and use the type's default value
  private void updateValueConfigurator(String value) {
    // The type comes from the combo box, not from the properties object, so it reflects the
    // selection that has not yet been applied.
    int type = typeComboBox.getSelectedIndex();

    if (value == null) {
      setDefaultDescription(type);
    }

    if (type == ReadParameterProperties.TYPE_NUMBER) { 
      if (value == null) value = "";
      valueConfigurator = new XPC_NumberValueConfigurator(value);
    } else if (type == ReadParameterProperties.TYPE_BOOLEAN) { 
      if (value == null) value = decodeString("");
      valueConfigurator = new XPC_BooleanValueConfigurator(value);
    } else if (type == ReadParameterProperties.TYPE_TEXT) { 
      if (value == null) value = Messages.getString(decodeString(""));
      valueConfigurator = new XPC_TextValueConfigurator(value);
    } else if (type == ReadParameterProperties.TYPE_LOCATION) { 
      if (value == null) value = decodeString("");
      valueConfigurator = new XPC_LocationValueConfigurator(value);
    } else if (type == ReadParameterProperties.TYPE_COLOR) { 
      if (value == null) value = decodeString("");
      valueConfigurator = new XPC_ColorValueConfigurator(value, this);
    }
    // The old configurator is removed first, so the value panel always holds exactly one
    // configurator.
    valuePanel.removeAll();
    valuePanel.add(valueConfigurator);

    // Re-lays out the panel after the swap, so the new configurator gets a size before the window
    // is repacked.
    validate();

    Window parentWindow = (Window)SwingUtilities.getAncestorOfClass(Window.class, this);

    if (parentWindow != null) {
      // Packs the window to the new content and then centers it. For example, a 400-pixel-wide
      // window on a 1920-pixel screen gets x = (1920 - 400) / 2 = 760.
      parentWindow.pack();
      parentWindow.setSize(parentWindow.getPreferredSize());
      parentWindow.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - parentWindow.getSize().width) / 2, 
          (Toolkit.getDefaultToolkit().getScreenSize().height - parentWindow.getSize().height) / 2);
      parentWindow.validate();
    }
  }

  @Override
  public void updatePorts(WobModel wob) {
    PortBundle inPorts = wob.getInPorts();

    // If the expected in-port is missing, every existing original in-port is deleted and replaced
    // by a single port built from the port configuration.
    if (inPorts.getOriginalPortFromConfigXmlId(decodeString("")) == null) {
      // Iterates over a copy of the port list, so deleting ports cannot disturb the loop even if
      // delete changes the bundle's own list.
      Vector oldPorts = (Vector)inPorts.getOriginalPorts().clone();
      
      for (Iterator portIterator = oldPorts.iterator(); portIterator.hasNext();) {
        Port oldPort = (Port)portIterator.next();
        oldPort.delete();
      }

      inPorts.addOriginalPort(WobHandler.getFastAccessData(decodeString("")).getPortConfig(decodeString("")).createPort(wob, null));
    }

    PortBundle outPorts = wob.getOutPorts();
    int type = typeComboBox.getSelectedIndex();
    // The out-port configuration id depends on the selected type; the branches below pick it.
    String portName = null;

    if (type == ReadParameterProperties.TYPE_NUMBER) {
      portName = decodeString("");
    } else if (type == ReadParameterProperties.TYPE_BOOLEAN) {
      portName = decodeString("");
    } else if (type == ReadParameterProperties.TYPE_TEXT) {
      portName = decodeString("");
    } else if (type == ReadParameterProperties.TYPE_LOCATION) {
      portName = decodeString("");
    } else if (type == ReadParameterProperties.TYPE_COLOR) {
      portName = decodeString("");
    }

    // If an out-port for this type already exists, nothing changes and its wires survive.
    // Otherwise all original out-ports are replaced by one new port.
    if (outPorts.getOriginalPortFromConfigXmlId(portName) == null) {
      if (outPorts.getOriginalPorts().size() > 0) {
        boolean oldPortsConnected = false;
        Vector oldPorts = (Vector)outPorts.getOriginalPorts().clone();
        
        for (Iterator portIterator = oldPorts.iterator(); portIterator.hasNext();) {
          Port oldPort = (Port)portIterator.next();
          
          // Only records whether any deleted port was wired, so the user gets one notice after the
          // loop rather than one per port.
          if (oldPort.getAllWires().size() > 0) {
            oldPortsConnected = true;
          }
          
          oldPort.delete();
        }

        if (oldPortsConnected) {
          JOptionPane.showMessageDialog(this, Messages.getString(decodeString("")), WFStrings.INFORMATION_STRING, JOptionPane.INFORMATION_MESSAGE);
        }
      }
      outPorts.addOriginalPort(WobHandler.getFastAccessData(decodeString("")).getPortConfig(portName).createPort(wob, null));
    }
  }

  @Override
  public void apply() {
    // Reads the live controls. The value comes from the configurator of the currently selected
    // type, so type and value stay consistent.
    properties.setParameterName(nameField.getText());
    properties.setType(typeComboBox.getSelectedIndex());
    properties.setStartupPush(startupCheckBox.isSelected());
    properties.setValue(valueConfigurator.getValue());
    properties.setParameterDescription(descriptionField.getText());
  }

  @Override
  public boolean validateInput() {
    // Only the value is checked; name and description are accepted as typed.
    return valueConfigurator.validateInput();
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
        xorKey = 93; break;
      case 1:
        xorKey = 37; break;
      case 2:
        xorKey = 66; break;
      case 3:
        xorKey = 48; break;
      default:
        xorKey = 76;
      }

      buffer[charIndex] = (char)(currentChar ^ xorKey);
    }
    return new String(buffer);
  }
}
