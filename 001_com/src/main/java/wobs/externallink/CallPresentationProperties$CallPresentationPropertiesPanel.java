/*
 * Swing panel editing a CallPresentationProperties holder through a link-name field, three radio
 * buttons in one group that select the widget type, and a text field that is enabled only while
 * the second radio is selected. validateInput rejects a link name containing spaces, apply copies
 * the controls back to the holder, and updatePorts removes all in ports and rebuilds the out ports
 * when a required one is missing. The action event of each radio re-runs updateFieldStates, so the
 * text field follows the selection.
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

	public class CallPresentationProperties$CallPresentationPropertiesPanel extends ExternalTypePropertiesPanel  implements ActionListener {
		private JTextField linkField;
		private JRadioButton linkRadio, textRadio;
		private JLabel textLabel;
		private JTextField textField;
		final CallPresentationProperties holder;
        
		public CallPresentationProperties$CallPresentationPropertiesPanel( CallPresentationProperties holder ) {
			super();
			this.holder = holder;
            
			this.setLayout( new GridBagLayout() );
			GridBagConstraints gbc = new GridBagConstraints();
            
			gbc.weighty = 1;
			gbc.weightx = 1;
			gbc.insets = new Insets(5,5,20,5);
            
			ButtonGroup bg = new ButtonGroup();

			JLabel descLabel = new JLabel( Messages.getString(decodeString("")) ); //$NON-NLS-1$
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.anchor = GridBagConstraints.EAST;
            
			this.add( descLabel, gbc );

			linkField = new JTextField( 15 );
			linkField.setText( 
				holder.linkName );
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 1000;
			gbc.gridx = 1;
			this.add( linkField, gbc );

			textRadio = new JRadioButton(Messages.getString(decodeString(""))); //$NON-NLS-1$
			// textRadio is checked for TYPE_LINK and linkRadio for TYPE_TEXT; apply() uses the
			// same pairing, so changing one side without the other would swap the stored type.
			textRadio.setSelected( holder.widgetType == CallPresentationProperties.TYPE_LINK );
			bg.add( textRadio );
			textRadio.addActionListener( this );
			textRadio.setActionCommand( decodeString("") ); //$NON-NLS-1$
			gbc.gridx = 0;
			gbc.gridy = 1;
			// gridwidth 2 is never reset, so every later row, including the text panel and the
			// button radio, spans both columns.
			gbc.gridwidth = 2;
            
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.NONE;
			gbc.insets = new Insets(0,5,0,5);
			this.add( textRadio, gbc );

			linkRadio = new JRadioButton(Messages.getString(decodeString(""))); //$NON-NLS-1$
			linkRadio.setSelected( holder.widgetType == CallPresentationProperties.TYPE_TEXT );
			bg.add( linkRadio );
			linkRadio.addActionListener( this );
			linkRadio.setActionCommand( decodeString("") ); //$NON-NLS-1$
			gbc.gridx = 0;
			gbc.gridy = 2;
            
			this.add( linkRadio, gbc );
			// send this text
			textLabel = new JLabel(Messages.getString(decodeString(""))); //$NON-NLS-1$
			textField = new JTextField( 10 );
			textField.setText( holder.textToSend );

			JPanel panel = new JPanel();
			panel.add(textLabel);
			panel.add(textField);
			gbc.fill = GridBagConstraints.NONE;       
			gbc.anchor = GridBagConstraints.WEST;
			gbc.gridy = 3;
			// The larger left inset indents the text row under its radio; the insets are restored
			// right after, so the button radio lines up with the other radios.
			gbc.insets = new Insets(0,17,0,5);
			this.add( panel, gbc );
			gbc.insets = new Insets(0,5,0,5);

			JRadioButton buttonRadio = new JRadioButton(Messages.getString(decodeString(""))); //$NON-NLS-1$
			buttonRadio.setSelected( holder.widgetType == CallPresentationProperties.TYPE_BUTTON );
			bg.add( buttonRadio );
			buttonRadio.addActionListener( this );
			buttonRadio.setActionCommand( decodeString("") ); //$NON-NLS-1$
			gbc.gridx = 0;
			gbc.gridy = 4;
			gbc.gridwidth = 2;

			this.add( buttonRadio, gbc );
            
			// Called once here so that the text field state matches the initially selected radio
			// before any click.
			updateFieldStates();
		}

		public void actionPerformed( ActionEvent e )
		{
			updateFieldStates();
		}
        
			/**
		 return true if the data in the form is valid.
			 **/
		@Override
		public boolean validateInput() {
            //  Make sure that there are no spaces in the linkName
            if( linkField.getText().trim().indexOf(" ") != -1 ){ //$NON-NLS-1$
				// The name is trimmed first, so only inner spaces fail. Focus returns to the field
				// so the user can correct it.
				JOptionPane.showMessageDialog( this, Messages.getString(decodeString("")), WFStrings.ERROR_STRING, JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
				linkField.requestFocus();
				return false;
			}
			return true;
		}

			/**
		 Apply new values to the associated ExternalTypeProperties instance.
		 **/
		@Override
		public void apply() {
			holder.linkName = linkField.getText().trim();
			// If no radio is selected, which happens when widgetType held none of the three
			// constants, the final branch stores TYPE_BUTTON.
			if( textRadio.isSelected() )
			{
				holder.widgetType = CallPresentationProperties.TYPE_LINK;
			}
			else if( linkRadio.isSelected() )
			{
				holder.widgetType = CallPresentationProperties.TYPE_TEXT;
			}
			else
			{
				holder.widgetType = CallPresentationProperties.TYPE_BUTTON;
			}
            
			// The text is saved trimmed whatever widget type is chosen.
			holder.textToSend = textField.getText().trim();
		}

			/**
		 update input and output ports based on new property values.
			 **/
		@Override
		public void updatePorts(WobModel wobModel) {

            // delete all input ports
			Vector portList = (Vector) wobModel.getInPorts().getOriginalPorts().clone();
			// Every in port is removed unconditionally, walking a clone of the list; answer
			// becomes 1 if any removed port, in or out, had wires, which triggers a single notice
			// at the end.
			int answer=0;
			for(Enumeration en = portList.elements(); en.hasMoreElements(); ){
				Port p = (Port) en.nextElement();
				if(p.getAllWires().size() > 0){ answer = 1; }
				p.delete();
			}
            // recreate the out ports if they are missing
			PortBundle pb = wobModel.getOutPorts();
			// Only the presence of one out port id is checked; if it exists, the out ports and
			// their wires are kept as they are.
			Port p = pb.getOriginalPortFromConfigXmlId(decodeString("")); //$NON-NLS-1$
			if(p == null){            
                // delete all ports and their wires
				portList = (Vector) pb.getOriginalPorts().clone();
				for(Enumeration en = portList.elements(); en.hasMoreElements(); ){
					p = (Port) en.nextElement();
					if(p.getAllWires().size() > 0){ answer = 1; }
					p.delete();
				}
                // add new out ports
				pb.addOriginalPort(WobHandler.getFastAccessData(decodeString("")).getPortConfig(decodeString("")).createPort(wobModel,null)); //$NON-NLS-1$
				pb.addOriginalPort(WobHandler.getFastAccessData(decodeString("")).getPortConfig(decodeString("")).createPort(wobModel,null)); //$NON-NLS-1$
			}

			if(answer == 1){
				JOptionPane.showMessageDialog( this, Messages.getString(decodeString("")), WFStrings.INFORMATION_STRING, JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$
			}
		}
        
		private void updateFieldStates()
		{
			// Enabled and editable both follow the second radio, so text typed for other types
			// stays in the field but greyed out.
			textLabel.setEnabled( linkRadio.isSelected() );
			textField.setEnabled( linkRadio.isSelected() );
			textField.setEditable( linkRadio.isSelected() );
		}

		// XOR-decodes an obfuscated string constant
		private static String decodeString(String encoded) {
			// Same position-cycled XOR as the holder class but with its own five keys, so the
			// strings in this class are decoded only by this method.
			char[] chars = encoded.toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int key;
				switch (i % 5) {
					case 0: key = 86; break;
					case 1: key = 76; break;
					case 2: key = 92; break;
					case 3: key = 56; break;
					default: key = 16; break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			return new String(chars);
		}
	}
