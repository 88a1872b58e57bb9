/*
 * Builds the Swing panel that edits a CheckBoxProperties. A checkbox switches between a basic
 * layout, with a label text field, and an advanced layout, with one tab per state configurator.
 * init must run first because it caches the properties object and creates every widget; the
 * checkbox's action event then rebuilds the layout and resizes the enclosing dialog. apply writes
 * the chosen mode back to the properties along with either the configurators' changes or the
 * trimmed label, and destroy adds or removes input port 3 of the element to match the mode.
 */
package wobs.checkbox;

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

public class CheckBoxPropertiesPanel extends WobPropertiesPanel implements ActionListener{
	
	private JTextField basicLabelField;
	private JLabel basicLabelCaption;
	private JTabbedPane modeTabs;
	private JCheckBox advancedCheckBox;
	private JPanel contentPanel;
	private CheckBoxProperties properties;
	/**
	 * Indexed by the CheckBoxProperties state constants, so its length must match that class's
	 * state array.
	 */
	private CheckBoxModeConfigurator[] modeConfigurators = new CheckBoxModeConfigurator[5];
	
	public CheckBoxProperties getProperties() {
		return properties;
	}
	
	public CheckBoxModeConfigurator[] getModeConfigurators() {
		return modeConfigurators;
	}
	
    /**
     * The cast throws ClassCastException for any other properties type. The checkbox starts
     * checked when the stored mode is ADVANCED_MODE.
     */
    public void init(WobProperties props) {
		properties = (CheckBoxProperties)props;
		contentPanel = new JPanel();
		contentPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		setLayout(new BorderLayout());
		add(decryptString(""), contentPanel); //$NON-NLS-1$
		advancedCheckBox = new JCheckBox(Messages.getString(decryptString("")),properties.getMode() == CheckBoxProperties.ADVANCED_MODE); //$NON-NLS-1$
		advancedCheckBox.addActionListener(this);
		advancedCheckBox.setActionCommand(decryptString("")); //$NON-NLS-1$
		basicLabelCaption = new JLabel(Messages.getString(decryptString(""))); //$NON-NLS-1$
		basicLabelField = new JTextField(20);
		basicLabelField.setText(properties.getBasicLabel());
		// Each configurator gets a state entry from the properties, this panel, a localized title,
		// a resource file looked up by the element id, and a flag that is true only for the
		// DESELECTED and SELECTED slots.
		File oldAdvPortConfig = WobHandler.getWobResourceAsFile(properties._getWobModel().getId(), decryptString("")); //$NON-NLS-1$
		modeConfigurators[CheckBoxProperties.DESELECTED] = new CheckBoxModeConfigurator(properties.getAdvancedModeData(CheckBoxProperties.DESELECTED),this,Messages.getString(decryptString("")),oldAdvPortConfig,true);				 //$NON-NLS-1$ //$NON-NLS-2$
		oldAdvPortConfig = WobHandler.getWobResourceAsFile(properties._getWobModel().getId(), decryptString("")); //$NON-NLS-1$
		modeConfigurators[CheckBoxProperties.SELECTED] = new CheckBoxModeConfigurator(properties.getAdvancedModeData(CheckBoxProperties.SELECTED),this,Messages.getString(decryptString("")),oldAdvPortConfig,true);				 //$NON-NLS-1$ //$NON-NLS-2$
		oldAdvPortConfig = WobHandler.getWobResourceAsFile(properties._getWobModel().getId(), decryptString("")); //$NON-NLS-1$
		modeConfigurators[CheckBoxProperties.OVER_SELECTED] = new CheckBoxModeConfigurator(properties.getAdvancedModeData(CheckBoxProperties.OVER_DESELECTED),this,Messages.getString(decryptString("")),oldAdvPortConfig,false);							 //$NON-NLS-1$ //$NON-NLS-2$
		oldAdvPortConfig = WobHandler.getWobResourceAsFile(properties._getWobModel().getId(), decryptString("")); //$NON-NLS-1$
		modeConfigurators[CheckBoxProperties.OVER_DESELECTED] = new CheckBoxModeConfigurator(properties.getAdvancedModeData(CheckBoxProperties.OVER_SELECTED),this,Messages.getString(decryptString("")),oldAdvPortConfig,false);							 //$NON-NLS-1$ //$NON-NLS-2$
		oldAdvPortConfig = WobHandler.getWobResourceAsFile(properties._getWobModel().getId(), decryptString("")); //$NON-NLS-1$
		modeConfigurators[CheckBoxProperties.DISABLED] = new CheckBoxModeConfigurator(properties.getAdvancedModeData(CheckBoxProperties.DISABLED),this,Messages.getString(decryptString("")),oldAdvPortConfig,false);								 //$NON-NLS-1$ //$NON-NLS-2$
		// Keeps the preferred width at 450 or more while taking the computed height: a natural
		// width of 300 becomes 450, while 600 stays 600.
		modeTabs = new JTabbedPane(){
			public Dimension getPreferredSize() {
				int w = Math.max(super.getPreferredSize().width,450);
				return new Dimension(w, super.getPreferredSize().height);
			}
		};
		// Tabs are added in array index order, and each configurator supplies its own title.
		for (int i = 0; i < modeConfigurators.length; i++) {
			modeTabs.add(modeConfigurators[i],modeConfigurators[i].getTitle());	
		}
		rebuildLayout();
	}	
		
	/**
	 * Clears the panel first so that toggling the mode does not stack old components, then places
	 * either the basic caption and field or the tabs on row 1.
	 */
	private void rebuildLayout() {
		contentPanel.removeAll();
		GridBagLayout gbl = new GridBagLayout();		
		GridBagConstraints gbc = new GridBagConstraints();
		contentPanel.setLayout(gbl);
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.insets = new Insets(3,5,3,5);
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.WEST;

		if (!isAdvancedSelected()) {
			gbc.gridwidth = 1;
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.insets = new Insets(20,5,10,5);
			gbc.anchor = GridBagConstraints.EAST;
			contentPanel.add(basicLabelCaption, gbc);
			gbc.gridx = 1;
			// The very large weight gives the text field nearly all of the extra horizontal space.
			// It is reset to 1.0 afterwards so that later components do not inherit it.
			gbc.weightx = 10000.0;
			gbc.anchor = GridBagConstraints.WEST;
			contentPanel.add(basicLabelField, gbc);
			gbc.weightx = 1.0;
		} else {
			gbc.gridwidth = 2;
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.insets = new Insets(20,5,10,5);
			// The tabs span both columns and stretch horizontally.
			gbc.fill = GridBagConstraints.HORIZONTAL;
			contentPanel.add(modeTabs, gbc);
		}		
	}
	
	private boolean isAdvancedSelected() {
		return advancedCheckBox.isSelected();
	}
	
    /**
     * Basic mode needs input port 3, so the port is created from the shared config when it is
     * absent. Advanced mode deletes it, first showing an information message when wires are
     * attached to it.
     */
    public void destroy() {
		PortBundle inPorts = getWobModel().getInPorts();
		Port deselectedPort = inPorts.getOriginalPort(3);
		if (!isAdvancedSelected()) {
			if (deselectedPort == null) {
				inPorts.addOriginalPort(WobHandler.getFastAccessData(decryptString("")).getInportConfig(3).createPort(getWobModel(), null)); //$NON-NLS-1$
			}
		} else {
			if (deselectedPort != null) {
				if (deselectedPort.getAllWires().size() > 0) {
					JOptionPane.showMessageDialog(this, Messages.getString(decryptString("")), WFStrings.INFORMATION_STRING, JOptionPane.INFORMATION_MESSAGE);				
				}
				deselectedPort.delete();
			}
		}		
	}
	
    public void apply() {
		// The mode is stored before anything else, and no undo edit is recorded for it.
		properties.setMode(advancedCheckBox.isSelected()?CheckBoxProperties.ADVANCED_MODE:CheckBoxProperties.BASIC_MODE);
        if (isAdvancedSelected()) {
			for (int i = 0; i < modeConfigurators.length; i++) {
				// Each configurator gets applyChanges(true) here, and applyChanges(false) in the
				// basic branch.
				modeConfigurators[i].applyChanges(true);	
			}
				
			// Operators area modification
			int previewMaxW = 0;
			int previewMaxH = 0;
			// The operator area keeps its position and takes the largest preview width and the
			// largest preview height over all five states; for example, previews of 40x20 and
			// 60x15 give 60x20.
			for (int i = 0; i < modeConfigurators.length; i++) {
				previewMaxW = Math.max(modeConfigurators[i].getPreviewSize().width,previewMaxW);	
				previewMaxH = Math.max(modeConfigurators[i].getPreviewSize().height,previewMaxH);	
			}
			Rectangle oa = getWobModel().getOperatorAreaModel().getOperatorArea();
			getWobModel().getOperatorAreaModel().setOperatorArea(new Rectangle(oa.x,oa.y,previewMaxW, previewMaxH));
        } else {
			for (int i = 0; i < modeConfigurators.length; i++) {
				modeConfigurators[i].applyChanges(false);	
			}
			// Surrounding whitespace is trimmed before the label is stored.
			properties.setBasicLabel(basicLabelField.getText().trim());
		}
    }
	
	/**
	 * Only the command set on the checkbox in init triggers a relayout. pack recomputes the
	 * dialog's layout, and setSize then applies the preferred size so the dialog grows or shrinks
	 * with the new content. getDialog is called for every event, before the command check.
	 */
	public void actionPerformed(ActionEvent e) {
		JDialog dialog = getDialog();
		if (e.getActionCommand().equals(decryptString(""))) { //$NON-NLS-1$
			rebuildLayout();
			dialog.pack();
			dialog.setSize(dialog.getPreferredSize());
		}	
	}
	
	/**
	 * The same rotating XOR as in CheckBoxProperties, but it uses this class's own key array, so
	 * each class's strings pair only with its own key.
	 */
	private static String decryptString(String in) {
		char[] intermediate = in.toCharArray();
		int len = intermediate.length;
		for (int i = 0; i < len; i++) {
			intermediate[i] = (char) (intermediate[i] ^ ENCRYPT_KEY[i%5]);	
		}
		return new String(intermediate);
	}
	private static final int[] ENCRYPT_KEY = new int[] {0x0C,0x29,0x71,0x63,0x20};	
	
}
