/*
 * Holds the settings for one link node mode: a free text and a choice among six event types,
 * stored as a trimmed string and a combo box index. The nested panel edits both fields in place;
 * apply copies the widgets back, and updatePorts then rebuilds the node's ports for the chosen
 * type. saveState and loadState must stay symmetric, writing and reading the text before the
 * index, while writeData emits only the text.
 */
package wobs.externallink;

import com.galnotec.WobHandler;
import com.galnotec.project.Port;
import com.galnotec.project.PortBundle;
import com.galnotec.project.WobModel;
import com.galnotec.utils.WFStrings;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.DataOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class CreateEventProperties extends ExternalTypeProperties {
	/**
	 * Starts from a Messages lookup; apply replaces it with the trimmed field contents and
	 * loadState with the stored value.
	 */
	String text = Messages.getString(decodeString(""));
	/**
	 * Index into the six-entry combo box, 0 to 5; the panel passes it straight to
	 * setSelectedIndex, which throws for values outside that range other than -1.
	 */
	int selectedIndex = 0;
	
	/**
	 * These values line up with the six combo box positions, so selectedIndex holds one of them.
	 */
	public static final int FIRST_EVENT_TYPE = 0;
	public static final int SECOND_EVENT_TYPE = 1;
	public static final int THIRD_EVENT_TYPE = 2;
	public static final int FOURTH_EVENT_TYPE = 3;
	public static final int FIFTH_EVENT_TYPE = 4;
	public static final int SIXTH_EVENT_TYPE = 5;
	
	@Override
	public ExternalTypePropertiesPanel createTypePropertiesPanel() {
		return new CreateEventPropertiesPanel(this);
	}
	@Override
	public void writeData(DataOutputStream stream) {
		try{
			stream.writeUTF(text);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void saveState(ObjectOutputStream stream) {
		try{
			stream.writeUTF(text);
			
			stream.writeInt(selectedIndex);	
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void loadState(ObjectInputStream stream) {
		try{
			text = stream.readUTF();
			
			selectedIndex = stream.readInt();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	public static class CreateEventPropertiesPanel extends ExternalTypePropertiesPanel {
		private JTextField textField;
		private JComboBox comboBox;
		final CreateEventProperties properties;
		
		public CreateEventPropertiesPanel(CreateEventProperties properties) {
			this.properties = properties;
		    setLayout(new GridBagLayout());
		    // One constraints object is reused for every component, so each add below resets only
		    // the fields that differ; the HORIZONTAL fill left by the text field is reset to NONE
		    // before the second label.
		    GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.weighty = 1.0;
			gridBagConstraints.anchor = GridBagConstraints.EAST;
			gridBagConstraints.insets = new Insets(5, 0, 5, 0);
		    
			JLabel label = new JLabel(Messages.getString(decodeString("")));
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 1;
			gridBagConstraints.weightx = 1;
			gridBagConstraints.anchor = GridBagConstraints.EAST;
			add(label, gridBagConstraints);

			textField = new JTextField(15);
			textField.setText(properties.text);
			gridBagConstraints.gridx = 1;
			// A weight of 1000 against the label's 1 gives nearly all extra width to the field.
			gridBagConstraints.weightx = 1000;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			add(textField, gridBagConstraints);
			
			label = new JLabel(Messages.getString(decodeString("")));
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 2;
			gridBagConstraints.weightx = 1;
			gridBagConstraints.fill = GridBagConstraints.NONE;
			add(label, gridBagConstraints);
			
			String[] eventTypes = { 
				Messages.getString(decodeString("")),
				Messages.getString(decodeString("")),
				Messages.getString(decodeString("")),
				Messages.getString(decodeString("")),
				Messages.getString(decodeString("")),
				Messages.getString(decodeString(""))
			};
			comboBox = new JComboBox<String>(eventTypes);
			comboBox.setSelectedIndex(properties.selectedIndex);
			comboBox.setEditable(false);
			gridBagConstraints.gridx = 1;
			gridBagConstraints.weightx = 1000;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			add(comboBox, gridBagConstraints);
		}
		
		public boolean validateInput() {
			return true;
		}

		public void apply() {
			// Text is trimmed on apply, so leading or trailing spaces are never stored.
			properties.text = textField.getText().trim();
			properties.selectedIndex = comboBox.getSelectedIndex();
		} 
		
		public void updatePorts(WobModel model) {
			int selectedIndex = properties.selectedIndex;
			PortBundle nodeInports = model.getInPorts();
			// A null from getOriginalPort at the chosen index is taken as the sign that the ports
			// belong to another type; only then are all in-ports and out-ports dropped and one
			// in-port for this type added. Otherwise nothing changes.
			if (nodeInports.getOriginalPort(selectedIndex) == null) {
			    boolean wiresInvolved = false;
				Vector<Port> inPorts = nodeInports.getOriginalPorts();
				// Iterates over a copy, so deleting ports cannot disturb the loop even if delete
				// changes the bundle's own vector.
				Vector<Port> toRemove = (Vector<Port>) inPorts.clone();
				for (Port currentInport : toRemove ) {
					// Remembered so the user is told once, after both bundles are cleared.
					if (currentInport.getAllWires().size() > 0) {
						wiresInvolved = true;
					}
					currentInport.delete();
				}
				// The replacement comes from the shared in-port configuration at the same index;
				// for example selectedIndex 3 creates the port from config 3.
				nodeInports.addOriginalPort(WobHandler.getFastAccessData(decodeString("")).getInportConfig(selectedIndex).createPort(model, null));

				// Out-ports are removed but none are added, so this type leaves the node without
				// out-ports.
				nodeInports = model.getOutPorts();
				inPorts = nodeInports.getOriginalPorts();
				toRemove = (Vector<Port>) inPorts.clone();
				for (Port currentInport : toRemove ) {
					if (currentInport.getAllWires().size() > 0) {
						wiresInvolved = true;
					}
					currentInport.delete();
				}
				if (wiresInvolved) 
					JOptionPane.showMessageDialog(this, Messages.getString(decodeString("")), WFStrings.INFORMATION_STRING, JOptionPane.INFORMATION_MESSAGE);
			}
		}
		// Reverses the XOR obfuscation of string literals
		private static String decodeString(String str) {
			char arr[] = str.toCharArray();
			for (int i = 0; i < arr.length; i++) {
				// The five XOR values repeat by position, so index 7 uses the i % 5 == 2 value;
				// output length always equals input length.
				switch (i % 5) {
				case 0:
					arr[i] ^= 115;
					break;
				case 1:
					arr[i] ^= 115;
					break;
				case 2:
					arr[i] ^= 94;
					break;
				case 3:
					arr[i] ^= 48;
					break;
				default:
					arr[i] ^= 6;
				}
			}
			return new String(arr);
		}
	}

	// Reverses the XOR obfuscation of string literals
	private static String decodeString(String str) {
		char arr[] = str.toCharArray();
		for (int i = 0; i < arr.length; i++) {
			switch (i % 5) {
			case 0:
				arr[i] ^= 6;
				break;
			case 1:
				arr[i] ^= 102;
				break;
			case 2:
				arr[i] ^= 68;
				break;
			case 3:
				arr[i] ^= 110;
				break;
			default:
				arr[i] ^= 112;
			}
		}
		return new String(arr);
	}

}
