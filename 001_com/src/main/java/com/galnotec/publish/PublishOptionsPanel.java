/*
 * Builds a grid of publish options and loading-bar settings, seeded from the project's properties
 * and project data, and writes them back through saveSettings. The constructor reads each stored
 * value, creates the controls row by row, and then syncs file labels and enabled states.
 * actionPerformed keeps those states in step as boxes and buttons are used. The loading-bar
 * checkbox gates the image files, transparency and colour: while it is off, the getters report
 * null files, no transparency and white. When the license type is 23, several options are
 * disabled, and confirmExit can ask the user to confirm before leaving when the fourth option is
 * set.
 */
package com.galnotec.publish;

import com.galnotec.LicenseManager;
import com.galnotec.gui.WF;
import com.galnotec.gui.misc.ColorButton;
import com.galnotec.gui.misc.ImageFileChooser;
import com.galnotec.project.FileDependency;
import com.galnotec.project.Project;
import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFStrings;
import com.galnotec.utils.WFUtils;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Options panel of the publish dialog.
 */
public class PublishOptionsPanel extends JPanel implements ActionListener {

	private JLabel backgroundTitleLabel = new JLabel(Messages.getString(decodeString("")));
	private JLabel foregroundTitleLabel = new JLabel(Messages.getString(decodeString("")));
	private JLabel backgroundFileLabel;
	private JLabel foregroundFileLabel;
	private JButton backgroundChangeButton;
	private JButton foregroundChangeButton;
	/**
	 * Both image files start in the application image folder, so updateFileLabels has a name to
	 * show before the project or a chooser supplies one.
	 */
	private File backgroundFile = new File(WFConstants.APPLICATION_DATA_IMAGE_FOLDER, decodeString(""));
	private File foregroundFile = new File(WFConstants.APPLICATION_DATA_IMAGE_FOLDER, decodeString(""));
	private JCheckBox loadingBarCheckBox;
	private JCheckBox secondOptionCheckBox;
	private JCheckBox fourthOptionCheckBox;
    private JCheckBox thirdOptionCheckBox;
    private JCheckBox firstOptionCheckBox;
    private JCheckBox dependentCheckBox;
    private ColorButton colorButton;
	private JLabel colorLabel;
	private JLabel transparencyLabel;
	private JCheckBox transparencyCheckBox;

	/**
	 * Used as the owner window for the image choosers and the info dialog opened from
	 * actionPerformed.
	 */
	private PublishDialog parentComponent;
	private Project project;

	/**
	 * Creates the options panel.
	 */
	public PublishOptionsPanel(Project project, PublishDialog parentComponent) {
		this.project = project;
		this.parentComponent = parentComponent;
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		setLayout(layout);

		// One constraints object is reused for every add, so each block sets its own grid
		// position, fill, anchor and width; weightx and insets are put back by hand after the rows
		// that change them.
		constraints.weightx = 0.5;
		constraints.weighty = 0.5;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.insets = new Insets(3,5,3,5);

        // Each option box starts selected when its stored property string equals the compared
        // literal; the two-argument getProperty supplies a fallback when the key is missing.
        String opt = project.getProperties().getProperty(decodeString(""), decodeString(""));
		firstOptionCheckBox = new JCheckBox(Messages.getString(decodeString("")), opt.equals(decodeString("")));
        firstOptionCheckBox.setActionCommand(decodeString(""));
        firstOptionCheckBox.addActionListener(this);
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 3;
		add(firstOptionCheckBox, constraints);
        // Under license type 23 the box is disabled but keeps its stored selection, unlike the
        // second option and the loading bar below, which are also cleared.
        if (LicenseManager.getLicenseType() == 23) {
            firstOptionCheckBox.setEnabled(false);
        }

        opt = project.getProperties().getProperty(decodeString(""), decodeString(""));
        // This box has no action command or listener of its own; the first option's branch in
        // actionPerformed enables or disables it through updateDependentCheckBox.
        dependentCheckBox = new JCheckBox(Messages.getString(decodeString("")), opt.equals(decodeString("")));
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridwidth = 3;
		add(dependentCheckBox, constraints);

		opt = project.getProperties().getProperty(decodeString(""), decodeString(""));
		secondOptionCheckBox = new JCheckBox(Messages.getString(decodeString("")), opt.equals(decodeString("")));
        if (LicenseManager.getLicenseType() == 23) {
            secondOptionCheckBox.setEnabled(false);
            secondOptionCheckBox.setSelected(false);
        }

		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.gridwidth = 3;
		add(secondOptionCheckBox, constraints);

        opt = project.getProperties().getProperty(decodeString(""), decodeString(""));
        thirdOptionCheckBox = new JCheckBox(Messages.getString(decodeString("")), opt.equals(decodeString("")));
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridx = 0;
        constraints.gridy = 3;
        constraints.gridwidth = 3;
        add(thirdOptionCheckBox, constraints);

        opt = project.getProperties().getProperty(decodeString(""), decodeString(""));
        fourthOptionCheckBox = new JCheckBox(Messages.getString(decodeString("")), opt.equals(decodeString("")));
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridx = 0;
        constraints.gridy = 4;
        constraints.gridwidth = 3;
        add(fourthOptionCheckBox, constraints);
        if (LicenseManager.getLicenseType() == 23) {
            fourthOptionCheckBox.setEnabled(false);
        }

        // The loading bar starts selected only if project data already holds a background file;
        // saveSettings writes null there while it is off, so an unchecked state is kept on the
        // next open.
        loadingBarCheckBox = new JCheckBox(Messages.getString(decodeString("")), project.getProjectData().loadingBarBg != null);
        if (LicenseManager.getLicenseType() == 23) {
            loadingBarCheckBox.setSelected(false);
            loadingBarCheckBox.setEnabled(false);
        }
        loadingBarCheckBox.setActionCommand(decodeString(""));
        loadingBarCheckBox.addActionListener(this);
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridx = 0;
		constraints.gridy = 5;
		constraints.gridwidth = 3;
		add(loadingBarCheckBox, constraints);

		// Read after the license check, so under license type 23 the stored files are ignored and
		// the defaults stay in place.
		if (isLoadingBarEnabled()) {
			backgroundFile = project.getProjectData().loadingBarBg.getAbsoluteFile();
			foregroundFile = project.getProjectData().loadingBarFg.getAbsoluteFile();
		}

		constraints.gridx = 0;
		constraints.gridy = 6;
		constraints.gridwidth = 1;

		constraints.anchor = GridBagConstraints.EAST;
		constraints.fill = GridBagConstraints.NONE;
		// The 30-pixel left inset indents the label column of the sub-controls under the
		// loading-bar checkbox; the inset is reset to 5 right after each label.
		constraints.insets = new Insets(3,30,3,5);
		add(foregroundTitleLabel, constraints);

		constraints.insets = new Insets(3,5,3,5);
		foregroundFileLabel = new JLabel(decodeString(""));
		constraints.gridx = 1;
		// A weight of 10000 against 0.5 for the other cells gives the file-name label nearly all
		// of the extra row width, keeping the change button at the right edge.
		constraints.weightx = 10000;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		add(foregroundFileLabel, constraints);
		constraints.weightx = 0.5;

		foregroundChangeButton = new JButton(WFStrings.CHANGE_BUTTON_STRING);
		foregroundChangeButton.setActionCommand(decodeString(""));
		foregroundChangeButton.addActionListener(this);
		constraints.gridx = 2;
		add(foregroundChangeButton, constraints);

		constraints.gridx = 0;
		constraints.gridy = 7;
		constraints.gridwidth = 1;

		constraints.anchor = GridBagConstraints.EAST;
		constraints.fill = GridBagConstraints.NONE;
		constraints.insets = new Insets(3,30,3,5);
		add(backgroundTitleLabel, constraints);

		constraints.insets = new Insets(3,5,3,5);
		backgroundFileLabel = new JLabel(decodeString(""));
		constraints.gridx = 1;
		constraints.weightx = 10000;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		add(backgroundFileLabel, constraints);
		constraints.weightx = 0.5;
		backgroundChangeButton = new JButton(WFStrings.CHANGE_BUTTON_STRING);
		backgroundChangeButton.setActionCommand(decodeString(""));
		backgroundChangeButton.addActionListener(this);
		constraints.gridx = 2;
		add(backgroundChangeButton, constraints);

		transparencyLabel = new JLabel(Messages.getString(decodeString("")));
		constraints.gridx = 0;
		constraints.gridy = 8;

		constraints.anchor = GridBagConstraints.EAST;
		constraints.fill = GridBagConstraints.NONE;
		constraints.insets = new Insets(3,30,3,5);
		add(transparencyLabel, constraints);

		constraints.insets = new Insets(3,5,3,5);
		// This one-argument getProperty returns null for a missing key, which the next line
		// replaces with a fallback before equals is called.
		opt = project.getProperties().getProperty(decodeString(""));
		if (opt == null) opt = decodeString("");
		transparencyCheckBox = new JCheckBox(WFStrings.ENABLE_CHECKBOX_STRING, opt.equals(decodeString("")));
		transparencyCheckBox.setActionCommand(decodeString(""));
		transparencyCheckBox.addActionListener(this);
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridx = 1;
		constraints.gridwidth = 2;
		add(transparencyCheckBox, constraints);
		constraints.gridwidth = 1;

		colorLabel = new JLabel(Messages.getString(decodeString("")));
		constraints.gridx = 0;
		constraints.gridy = 9;

		constraints.anchor = GridBagConstraints.EAST;
		constraints.fill = GridBagConstraints.NONE;
		constraints.insets = new Insets(3,30,3,5);
		add(colorLabel, constraints);

		constraints.insets = new Insets(3,5,3,5);
		opt = project.getProperties().getProperty(decodeString(""));
		if (opt == null) opt = decodeString("");
		// The stored value is the signed int that saveSettings writes from getRGB, e.g. opaque
		// white gives "-1", which parses back to -1 and becomes RGB 0xFFFFFF; new Color(int)
		// ignores the alpha bits. A value that is not a decimal integer makes parseInt throw
		// NumberFormatException and stops construction.
		Color c = new Color(Integer.parseInt(opt));

		colorButton = new ColorButton(c);
		constraints.gridx = 1;
		constraints.weightx = 10000;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		add(colorButton, constraints);


		// These calls come last because they use the labels, buttons, transparency box and colour
		// button created above.
		updateFileLabels();
		setControlsEnabled(isLoadingBarEnabled());
		updateDependentCheckBox();
	}

	/**
	 * Returns a value indicating if any option has been selected.
	 */
	public boolean isAnySelected() {
		// The dependent box counts even while it is disabled, since disabling it in
		// updateDependentCheckBox does not clear its selection.
		return dependentCheckBox.isSelected() || firstOptionCheckBox.isSelected();
	}

    public boolean isFirstOptionSelected() {
        return firstOptionCheckBox.isSelected();
    }

	public boolean isSecondOptionSelected() {
		return secondOptionCheckBox.isSelected();
	}

	public boolean isFourthOptionSelected() {
        return fourthOptionCheckBox.isSelected();
    }

    public boolean isThirdOptionSelected() {
        return thirdOptionCheckBox.isSelected();
    }

	/**
	 * Returns the background color for the loading bar.
	 */
	public Color getBackgroundColor() {
		// Falls back to white both when the loading bar is off and when transparency is on, so
		// saveSettings stores white in either case.
		if (isLoadingBarEnabled() && !isTransparencyEnabled()) {
			return colorButton.getColor();
		} else {
			return Color.WHITE;
		}
	}

	/**
	 * Returns the background file for the loading bar.
	 */
	public File getBackgroundFile() {
		// Returning null while the loading bar is off is what saveSettings writes into project
		// data, which in turn makes the loading-bar box start unchecked next time.
		if (isLoadingBarEnabled()) {
			return backgroundFile;
		} else {
			return null;
		}
	}

	/**
	 * Returns the forground file for the loading bar.
	 */
	public File getForegroundFile() {
		if (isLoadingBarEnabled()) {
			return foregroundFile;
		} else {
			return null;
		}
	}

	/**
	 * Returns a value indicating if transparency is enabled.
	 */
	public boolean isTransparencyEnabled() {
		// Gated on the loading bar, so a transparency box left checked while the bar is off reads
		// as false here and in setControlsEnabled.
		if (isLoadingBarEnabled()) {
			return transparencyCheckBox.isSelected();
		} else {
			return false;
		}
	}

	/**
	 * Returns a value indicating if the loading bar is enabled.
	 */
	public boolean isLoadingBarEnabled() {
		return loadingBarCheckBox.isSelected();
	}

	/**
	 * Respond to the button actions.
	 */
	public void actionPerformed(ActionEvent ae) {
		// Each branch matches one action command: two open an image chooser for a file field, two
		// re-derive enabled states, and the last reacts to the first option.
		if (ae.getActionCommand().equals(decodeString(""))) {
			File selectedDirectory = WFUtils.getDefaultFolder(decodeString(""), new File(WFConstants.USER_RESOURCES_FOLDER,decodeString("") + File.separator + decodeString("")));
			ImageFileChooser isc = new ImageFileChooser(selectedDirectory);
			isc.setImageFileFilters(new String[] {decodeString(""),decodeString("")});
			int result = isc.showOpenDialog(parentComponent);
			// saveDefaultFolder runs before the approve check, so it is called whether or not the
			// user approves the chooser.
			WFUtils.saveDefaultFolder(decodeString(""), isc.getSelectedFile());

			if (result != JFileChooser.APPROVE_OPTION) {
				return;
			}

			// Only an approved choice replaces the file; the labels are refreshed at once so the
			// row shows the new name.
			backgroundFile = FileDependency.prepareFile(isc.getSelectedFile(), true);
			updateFileLabels();
		} else if (ae.getActionCommand().equals(decodeString(""))) {
			File selectedDirectory = WFUtils.getDefaultFolder(decodeString(""), new File(WFConstants.USER_RESOURCES_FOLDER,decodeString("") + File.separator + decodeString("")));
			ImageFileChooser isc = new ImageFileChooser(selectedDirectory);
			isc.setImageFileFilters(new String[] {decodeString(""),decodeString("")});
			int result = isc.showOpenDialog(parentComponent);
			WFUtils.saveDefaultFolder(decodeString(""), isc.getSelectedFile());
			if (result != JFileChooser.APPROVE_OPTION) {
				return;
			}
			foregroundFile = FileDependency.prepareFile(isc.getSelectedFile(), true);
			updateFileLabels();
		} else if (ae.getActionCommand().equals(decodeString(""))) {
			// Reads the loading-bar box directly; isLoadingBarEnabled returns the same value.
			setControlsEnabled(loadingBarCheckBox.isSelected());
		} else if (ae.getActionCommand().equals(decodeString(""))) {
			// Re-running the full enable pass lets a transparency change toggle the colour button
			// and label, which depend on it.
			setControlsEnabled(isLoadingBarEnabled());
		} else if (ae.getActionCommand().equals(decodeString(""))) {
			// The info message appears only when the option has just been turned on, not when it
			// is cleared.
			if (firstOptionCheckBox.isSelected()) {
				String msg = Messages.getString(decodeString(""));
				WFUtils.showInfoDialogIfEnabled(parentComponent, msg, decodeString(""), false, false);
			}
			updateDependentCheckBox();
		}
	}

	/**
	 * Saves the settings into the project.
	 */
	public void saveSettings() {
		// Booleans are stored as the strings "true" or "false" through string concatenation, the
		// same form the constructor compares when it reads them back.
		project.getProperties().put(decodeString(""),""+ isSecondOptionSelected());
        project.getProperties().put(decodeString(""), ""+ isFourthOptionSelected());
        project.getProperties().put(decodeString(""), ""+ isThirdOptionSelected());
        project.getProperties().put(decodeString(""), ""+ isFirstOptionSelected());
        // Stores the combined result of isAnySelected rather than the dependent box alone.
        project.getProperties().put(decodeString(""), ""+ isAnySelected());
        project.getProperties().put(decodeString(""), ""+ getBackgroundColor().getRGB());
        project.getProperties().put(decodeString(""), ""+ isTransparencyEnabled());
		// Files go into project data rather than properties; both are null while the loading bar
		// is off.
		project.getProjectData().loadingBarBg = getBackgroundFile();
		project.getProjectData().loadingBarFg = getForegroundFile();
	}

	private void updateFileLabels() {
		// Neither file field is set to null in this class, so getName can be called without a
		// check.
		backgroundFileLabel.setText(FileDependency.removeCheckSum(backgroundFile.getName()));
		foregroundFileLabel.setText(FileDependency.removeCheckSum(foregroundFile.getName()));
	}

	private void setControlsEnabled(boolean enabled) {
		foregroundTitleLabel.setEnabled(enabled);
		backgroundTitleLabel.setEnabled(enabled);
		backgroundFileLabel.setEnabled(enabled);
		foregroundFileLabel.setEnabled(enabled);
		backgroundChangeButton.setEnabled(enabled);
		foregroundChangeButton.setEnabled(enabled);
		transparencyCheckBox.setEnabled(enabled);
		transparencyLabel.setEnabled(enabled);
		// The colour controls need both the loading bar on and transparency off, since a
		// transparent background has no colour to choose.
		colorButton.setEnabled(enabled && ! isTransparencyEnabled() );
		colorLabel.setEnabled(enabled && ! isTransparencyEnabled() );
	}

    private void updateDependentCheckBox() {
        // The dependent box is usable only while the first option is unselected.
        dependentCheckBox.setEnabled(!isFirstOptionSelected());
    }

    public boolean confirmExit() {
        // Returns false only when the fourth option is set and the user picks Cancel; choosing OK,
        // or closing the dialog, which gives CLOSED_OPTION, returns true.
        if(isFourthOptionSelected() && JOptionPane.showConfirmDialog(WF.mainFrame, Messages.getString(decodeString("")), "",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.CANCEL_OPTION) {
            return false;
        }
        return true;
    }

    /**
     * Decodes an obfuscated string literal with a repeating five-character XOR key.
     */
    private static String decodeString(String string) {
        // Each character is XORed with a value picked by its index mod 5, so the output has the
        // same length as the input and applying the method twice gives back the original.
        char[] chars = string.toCharArray();
        int n = chars.length;
        for (int i = 0; i < n; i++) {
            chars[i] = (char) (chars[i] ^ ((i % 5 == 0) ? 0x23 :
                    (i % 5 == 1) ? 0x4d :
                            (i % 5 == 2) ? 0x6f :
                                    (i % 5 == 3) ? 0x2e : 0x2e));
        }
        return new String(chars);
    }

}
