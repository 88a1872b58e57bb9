/*
 * A Swing panel that edits one named state of a button: whether the state is enabled, which button
 * image it uses, and a text label that is rendered to an image file. The constructor copies the
 * state's current files, and a clone of its label config, into local fields. Edits stay in those
 * fields until applyChanges writes them back into the ButtonStateData. Button clicks go through
 * actionPerformed, which updates the fields, reloads the ButtonPreview built on this panel, and
 * resizes the enclosing dialog.
 */
package wobs.button;

import com.galnotec.gui.WF;
import com.galnotec.gui.misc.ImageFileChooser;
import com.galnotec.gui.textimage.TextImage;
import com.galnotec.project.WobUtilities;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

public class ButtonStateConfigurator extends JPanel implements ActionListener {

	private ButtonStateData stateData;
	private JButton chooseImageButton;
	private JButton editTextButton;
	private JCheckBox enabledCheckBox;
	/**
	 * Starts as the state's stored image, or as the constructor argument when the state stores
	 * none.
	 */
	private File buttonImageFile;
	private File labelImageFile;
	/**
	 * Working label config, held as a clone. It is null until the state has a config or the text
	 * button is first used.
	 */
	private TextImage labelImage;
	private ButtonPreview preview;
	private ButtonPropertiesPanel propertiesPanel;
	private String stateName;
	
	public String getStateName() {
		return stateName;
	}
	
	/**
	 * A disabled state reports 0 x 0 instead of the preview's image size.
	 */
	public Dimension getPreviewSize() {
		if (enabledCheckBox.isSelected()) {
			return preview.getImageSize();
		} else {
			return new Dimension(0, 0);
		}
	}
	
	/**
	 * Writes the local edits into stateData. The first three calls always run, but the branch
	 * below then overrides files and label config. Only an enabled state in advanced mode keeps
	 * its button image. It keeps a label only if a label file exists and the text is not blank.
	 * Every other case clears the button image, label file and config.
	 */
	public void applyChanges() {
		boolean advanced = propertiesPanel.isAdvancedMode();
		
		stateData.setButtonImageFile(buttonImageFile);
		stateData.setEnabled(enabledCheckBox.isSelected());
		stateData.setLabelImageConfig(labelImage);

		if (enabledCheckBox.isSelected() && advanced) {
			stateData.setButtonImageFile(buttonImageFile);
			// Blank text counts as no label: text "   " trims to empty and clears both the label
			// file and the config.
			if (labelImageFile == null || labelImage.getPlainText().trim().equals("")) {
				stateData.setLabelImageFile(null);
				stateData.setLabelImageConfig((TextImage)null);
			} else {
				stateData.setLabelImageFile(labelImageFile);
				stateData.setLabelImageConfig(labelImage.getClone());
			}
		} else {
			stateData.setButtonImageFile((File) null);
			stateData.setLabelImageFile(null);
			stateData.setLabelImageConfig((TextImage)null);
		}
		stateData.setEnabled(enabledCheckBox.isSelected());
	}
	
	/**
	 * Opens an image chooser at a remembered folder. It stores the selection as the new default
	 * folder whatever the user answered, and returns the file only on approval, otherwise null.
	 */
	private File chooseImageFile() {
		File defaultFolder = WobUtilities.getDefaultFolder(decodeString(""), 
				new File(WobUtilities.USER_RESOURCES_FOLDER, decodeString("")));
		ImageFileChooser chooser = new ImageFileChooser(defaultFolder);
		chooser.setImageFileFilters(new String[] { 
			decodeString(""), 
			decodeString(""), 
			decodeString("") });
		
		
		int r = chooser.showOpenDialog((JDialog)SwingUtilities.getRoot(this));
		WobUtilities.setDefaultFolder(decodeString(""), chooser.getSelectedFile());
		if (r == JFileChooser.APPROVE_OPTION) {
			return chooser.getSelectedFile();
		} else {
			return null;
		}
	}
	
	/**
	 * The image button, the text button and the preview are enabled or disabled together with the
	 * check box.
	 */
	private void updateEnabledState() {
		boolean enabled = enabledCheckBox.isSelected();
		chooseImageButton.setEnabled(enabled);
		editTextButton.setEnabled(enabled);
		preview.setEnabled(enabled);
	}

	/**
	 * Stored files win over the buttonImageFile argument, which is only a fallback when the state
	 * has no button image. The label config is copied as a clone, so the panel edits a separate
	 * object.
	 */
	public ButtonStateConfigurator(ButtonStateData stateData,
			ButtonPropertiesPanel parent, String stateName,
			File buttonImageFile, boolean onlyEditLabel) {
		this.stateData = stateData;	
		this.propertiesPanel = parent;
		this.stateName = stateName;
		if (stateData.getLabelImageConfig() != null) {
			labelImage = stateData.getLabelImageConfig().getClone();
		}
		
		if (stateData.getButtonImageFile() == null) {
			this.buttonImageFile = buttonImageFile;
		} else {
			this.buttonImageFile = stateData.getButtonImageFile();
		}
		
		if (stateData.getLabelImageFile() != null) {
			this.labelImageFile = stateData.getLabelImageFile();
		}

		
		enabledCheckBox = new JCheckBox(Messages.getString(decodeString("")), stateData.isEnabled());
		enabledCheckBox.setActionCommand(decodeString(""));
		enabledCheckBox.addActionListener(this);
		
		chooseImageButton = new JButton(Messages.getString(decodeString("")));
		chooseImageButton.setActionCommand(decodeString(""));
		chooseImageButton.addActionListener(this);
		
		editTextButton = new JButton(Messages.getString(decodeString("")));
		editTextButton.setActionCommand(decodeString(""));
		editTextButton.addActionListener(this);
		
		// Created after the file fields are set and loaded at once, so the first preview shows the
		// stored images.
		preview = new ButtonPreview(this);
		preview.loadImages();

		setLayout(new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();
		c.weightx = 1;
		c.weighty = 1;
		c.insets = new Insets(3, 5, 3, 5);
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
		// When only the label may be edited, an empty panel of the check box's preferred size
		// fills its cell. This keeps the layout's shape while hiding the box, whose value still
		// feeds applyChanges.
		if (onlyEditLabel) {
			JPanel panel = new JPanel();
			panel.setPreferredSize(enabledCheckBox.getPreferredSize());
			add(panel, c);
		} else {
			add(enabledCheckBox, c);
		}
		
		c.gridx = 0;
		c.gridy = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		add(chooseImageButton, c);
	
		c.gridx = 0;
		c.gridy = 2;
		// Column weight is the largest weight in the column, so column 0 (1000000) takes nearly
		// all spare width against the preview column (1).
		c.weightx = 1000000;
		add(editTextButton, c);
		
		// The preview panel spans all three rows of column 1 and fills its cell both ways.
		c.gridheight = 3;
		c.gridx = 1;
		c.gridy = 0;
		c.weightx = 1;
		c.fill = GridBagConstraints.BOTH;
		
		JPanel panel = new JPanel();
		
		panel.setMinimumSize(new Dimension(100, 80));
		TitledBorder titledBorder = BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(),
				Messages.getString(decodeString("")));
		panel.setBorder(titledBorder);
		panel.add(preview);
		add(panel, c);

		// Run last so the buttons match the check box's initial value.
		updateEnabledState();
	}

	public File getButtonImageFile() {
		return buttonImageFile;
	}
	
	/**
	 * Called on every configurator when a label is applied to all states; it reloads each preview.
	 */
	private void setLabelImageFile(File file) {
		labelImageFile = file;
		preview.loadImages();
	}

	public File getLabelImageFile() {
		return labelImageFile;
	}

	/**
	 * Dispatches on the action command prefixes set in the constructor. The check box toggles
	 * enabling, the image button replaces the button image, and the text button opens the label
	 * editor.
	 */
	public void actionPerformed(ActionEvent event) {
		// The root is cast to JDialog, so this panel must sit inside a dialog.
		JDialog parent = (JDialog) SwingUtilities.getRoot(this);
		
		if (event.getActionCommand().startsWith(decodeString(""))) {
			updateEnabledState();
		} else if (event.getActionCommand().startsWith(decodeString(""))) {
			File imgFile = chooseImageFile();
			
			// A cancelled chooser returns null and leaves the current image and preview unchanged.
			if (imgFile != null) {
				buttonImageFile = imgFile;
				preview.loadImages();				
				WobUtilities.updateWindowSize(parent);
				validate();
				repaint();
			}
			
		} else if (event.getActionCommand().startsWith(decodeString(""))) {
			if (labelImage == null) {
				labelImage = new TextImage(2);
			}
			
			// The name joins the wob name, the state name with spaces removed, and a random
			// integer from 0 to 999999.
			labelImage.setImageName(
					this.propertiesPanel.getProperties().getWobName() + 
					"" + 
					this.stateName.replaceAll(" ", "") + 
					"" + 
					(int) (Math.random() * 1000000));
			// The current button image is loaded uncached and handed to the editor.
			Image backImage = WF.getNonCachedImage(buttonImageFile);
			File file = labelImage.openEditor(parent, backImage);
			
			// A null result from the editor leaves everything unchanged.
			if (file != null) {
				if (labelImage.getPlainText().trim().equals("")) {
					file = null;
				}
				
				labelImageFile = file;				
				preview.loadImages();

				// If the user answers Yes, the label file and a fresh clone of the label go to
				// every configurator the properties panel returns. Otherwise only this panel is
				// updated.
				boolean applyToAllStates = false;
				if (JOptionPane.showConfirmDialog(parent, 
						Messages.getString(decodeString("")), 
						"",
						JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
					applyToAllStates = true;
				}
			
				ButtonStateConfigurator[] configurators;
				if (! applyToAllStates) {
					configurators = new ButtonStateConfigurator[] {this};
				} else {
					configurators = this.propertiesPanel.getStateConfigurators();
				}
				for (int i = 0; i < configurators.length; i++) {
					configurators[i].setLabelImageFile(file);
					configurators[i].labelImage = labelImage.getClone();
				}
				
				// Runs after the previews reload, so the dialog size accounts for new label
				// images.
				WobUtilities.updateWindowSize(parent);
				validate();
				repaint();
			}
		}
	}

	/**
	 * XORs each character with one of five key characters, chosen by index mod 5. Because XOR
	 * undoes itself, the same step both encodes and decodes.
	 */
	private static String decodeString(String encodedString) {
		char encoded[] = encodedString.toCharArray();
		for (int i = 0; i < encoded.length; i++) {
			encoded[i] = (char)(encoded[i] ^ (i % 5 == 0 ? ' ' : i % 5 == 1 ? '?' : i % 5 == 2 ? '=' : i % 5 == 3 ? 'm' : 0x1c));
		}
		return new String(encoded);
	}

}
