/*
 * Swing panel for editing a CallJavaScriptProperties holder through a text field for the link name
 * and a four-item combo box whose index is stored as the holder's choice. The constructor copies
 * the holder's values into the controls, apply() writes them back, and updatePorts() then rebuilds
 * the wob's ports to match the choice. validateInput accepts every input.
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
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

	public class CallJavaScriptProperties$CallJavaScriptPropertiesPanel extends ExternalTypePropertiesPanel {
		private JTextField linkField;
		private JComboBox comboBox;
		final CallJavaScriptProperties holder;

		public CallJavaScriptProperties$CallJavaScriptPropertiesPanel(CallJavaScriptProperties holder) {
			super();
			this.holder = holder;

			this.setLayout(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			gbc.anchor = GridBagConstraints.EAST;
			gbc.insets = new Insets(5,0,5,0);

			JLabel descLabel = new JLabel(Messages.getString(decodeString(""))); //$NON-NLS-1$
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.weightx = 1.0;
			gbc.anchor = GridBagConstraints.EAST;
			this.add(descLabel, gbc);

			linkField = new JTextField(15);
			linkField.setText(holder.linkName);
			gbc.gridx = 1;
			gbc.weightx = 1000;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			this.add(linkField, gbc);

			JLabel label = new JLabel(Messages.getString(decodeString(""))); //$NON-NLS-1$
			gbc.gridx = 0;
			gbc.gridy = 2;
			gbc.weightx = 1.0;
			gbc.fill = GridBagConstraints.NONE;
			this.add(label, gbc);

			// The combo box index becomes the choice value tested in updatePorts, so the item
			// order must stay aligned with the 0 to 3 branches there.
			String[] comboBoxItems = new String[4];
			comboBoxItems[0] = Messages.getString(decodeString("")); //$NON-NLS-1$
			comboBoxItems[1] = Messages.getString(decodeString("")); //$NON-NLS-1$
			comboBoxItems[2] = Messages.getString(decodeString("")); //$NON-NLS-1$
			comboBoxItems[3] = Messages.getString(decodeString("")); //$NON-NLS-1$
			comboBox = new JComboBox(comboBoxItems);
			// JComboBox throws IllegalArgumentException for an index above 3 or below -1, so a
			// loaded choice must stay in that range.
			comboBox.setSelectedIndex(holder.choice);
			comboBox.setEditable(false);

			gbc.gridx = 1;
			gbc.weightx = 1000;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			this.add(comboBox, gbc);
		}

		@Override
		public boolean validateInput() {
			return true;
		}

		@Override
		public void apply() {
			holder.linkName = linkField.getText().trim();
			holder.choice = comboBox.getSelectedIndex();
		}

		@Override
		public void updatePorts(WobModel wobModel){
			// Choice 0 keeps the default port id, and choices 1 to 3 each select another one.
			String outPort = decodeString(""); //$NON-NLS-1$
			if(holder.choice == 1){ outPort = decodeString(""); }//$NON-NLS-1$
			else if(holder.choice == 2){ outPort = decodeString(""); }//$NON-NLS-1$
			else if(holder.choice == 3){ outPort = decodeString(""); }//$NON-NLS-1$

			// The port for the choice is looked up among the in ports; if it already exists
			// nothing changes, so re-applying the same choice keeps the existing wires.
			PortBundle out_ports = wobModel.getInPorts();
			Port port = out_ports.getOriginalPortFromConfigXmlId(outPort);
			if(port == null){
				// delete all old ports and their wires
				boolean showErrorMessage = false;
				// The loop walks a clone of the list, so it is unaffected if delete() changes the
				// bundle's own list. Any deleted port that had wires sets the flag, and the user
				// is told once after both in and out ports are cleared.
				Vector portList = (Vector) out_ports.getOriginalPorts().clone();
				for(Enumeration en = portList.elements(); en.hasMoreElements();){
					Port thisPort = (Port) en.nextElement();
					if(thisPort.getAllWires().size() > 0){ showErrorMessage = true; }
					thisPort.delete();
				}

				// add new in port
				out_ports.addOriginalPort(WobHandler.getFastAccessData(decodeString("")).getPortConfig(outPort).createPort(wobModel,null)); //$NON-NLS-1$
				// After the new in port is added, every out port is removed as well, with the same
				// wire check.
				out_ports = wobModel.getOutPorts();
				portList = (Vector) out_ports.getOriginalPorts().clone();
				for(Enumeration en = portList.elements(); en.hasMoreElements();){
					Port thisPort = (Port) en.nextElement();
					if(thisPort.getAllWires().size() > 0){ showErrorMessage = true; }
					thisPort.delete();
				}
				if(showErrorMessage){
					JOptionPane.showMessageDialog(this,Messages.getString(decodeString("")),WFStrings.INFORMATION_STRING, JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$
				}
			}
		}

		// XOR-decodes an obfuscated string constant
		private static String decodeString(String encoded) {
			// Each character is XORed with one of five keys chosen by its position modulo 5;
			// applying the same operation twice gives back the input.
			char[] chars = encoded.toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int key;
				switch (i % 5) {
					case 0: key = 11; break;
					case 1: key = 44; break;
					case 2: key = 125; break;
					case 3: key = 73; break;
					default: key = 126; break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			return new String(chars);
		}
	}
