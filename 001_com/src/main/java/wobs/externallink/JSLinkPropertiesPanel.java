/*
 * Builds the dialog content for a link node: a mode combo box above a content area that shows the
 * editor panel of the selected mode. One panel per mode is created in init and kept for the
 * dialog's lifetime, so switching modes only swaps which panel is visible. Validation and apply
 * act only on the visible panel, and apply writes the mode before letting that panel store its
 * values and rework the node's ports.
 */
package wobs.externallink;

import com.galnotec.project.WobProperties;
import com.galnotec.project.WobPropertiesPanel;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class JSLinkPropertiesPanel extends WobPropertiesPanel implements ActionListener{
	
	private JComboBox modeComboBox;
	private JPanel contentPanel;
	private JSLinkProperties properties;
	
	private ExternalTypePropertiesPanel [] typePanels;

	
	
	public void init(WobProperties properties) {
		this.properties = (JSLinkProperties) properties;
		
		// Panels are created in array order, so combo index, mode and panel index all name the
		// same mode.
		typePanels = new ExternalTypePropertiesPanel [this.properties.getTypeProperties().length];
		for (int i=0; i<typePanels.length; i++) {
			typePanels[i] = this.properties.getTypeProperties()[i].createTypePropertiesPanel();
		}
		
		JPanel mainPanel = new JPanel();
		
		mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		this.setLayout(new BorderLayout());
		this.add(decodeString(""), mainPanel);
		
		
		mainPanel.setLayout(new BorderLayout());
		
		
		
		String[] modesList = { 
			Messages.getString(decodeString("")),
			Messages.getString(decodeString("")),
			Messages.getString(decodeString("")),
			Messages.getString(decodeString("")),
			Messages.getString(decodeString(""))
		};
		modeComboBox = new JComboBox<String>(modesList);
		// The stored mode is selected before the listener is added, so no refresh runs while
		// contentPanel is still null.
		modeComboBox.setSelectedIndex(this.properties.getMode());
		
		modeComboBox.addActionListener(this);
		
				
			
		JPanel modePanel = new JPanel();
		
		modePanel.setLayout(new BorderLayout());
		
		modePanel.add(decodeString(""), new JLabel(Messages.getString(decodeString(""))));
		modePanel.add(decodeString(""), modeComboBox);
		
		mainPanel.add(decodeString(""), modePanel);
		
		
		
		contentPanel = new JPanel();
		contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		
		mainPanel.add(decodeString(""), contentPanel);
		
		// Shows the initial panel and sizes the dialog once every component exists.
		refreshTypePanel();
	}

	
	private int getSelectedMode () {
		return modeComboBox.getSelectedIndex();
	}
	
	public ExternalTypePropertiesPanel getCurrentTypePanel() {
		return this.typePanels[getSelectedMode()];
	}

	
	
	public void actionPerformed (ActionEvent evt) {
		refreshTypePanel();
	}
	
	/**
	 * Swaps in the selected panel, repacks the dialog to fit it and centers it on screen; for a
	 * 1920-pixel-wide screen and a 600-pixel dialog the left edge lands at (1920 - 600) / 2 = 660.
	 */
	private void refreshTypePanel () {
		contentPanel.removeAll();
		contentPanel.add(getCurrentTypePanel());
		
		validate();
		
		Window dialog = getDialog();
		dialog.pack();
		dialog.setSize(dialog.getPreferredSize());	
		dialog.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - dialog.getSize().width) / 2, (Toolkit.getDefaultToolkit().getScreenSize().height - dialog.getSize().height) / 2);
		dialog.validate();
		dialog.repaint();
	}
	
	public boolean validateInput() {
		return getCurrentTypePanel().validateInput();
	}
	
	public void apply () {
		// The mode is stored first; the visible panel then copies its widgets into its own
		// properties object and updates the model's ports. Panels for other modes are not applied,
		// so edits made in them before switching are not stored.
		properties.setMode(modeComboBox.getSelectedIndex() );
		getCurrentTypePanel().apply();
		getCurrentTypePanel().updatePorts(this.getWobModel());
		
		
	}
	
	// Reverses the XOR obfuscation of string literals
	private static String decodeString(String str) {
		char arr[] = str.toCharArray();
		for (int i = 0; i < arr.length; i++) {
			switch (i % 5) {
			case 0:
				arr[i] ^= 20;
				break;
			case 1:
				arr[i] ^= 73;
				break;
			case 2:
				arr[i] ^= 54;
				break;
			case 3:
				arr[i] ^= 124;
				break;
			default:
				arr[i] ^= 83;
			}
		}
		return new String(arr);
	}
}
