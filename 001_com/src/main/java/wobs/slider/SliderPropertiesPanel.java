/*
 * Edits a slider WOB's settings in a dialog panel. init must run first: it casts the given
 * properties to SliderProperties, builds a grid with an orientation combo box, two image buttons
 * and four number fields, and seeds them from the properties. actionPerformed only changes the two
 * pending image files held in this panel. apply writes the orientation, the numbers and those
 * files back to the properties, and resizes the target area when an image name changed.
 * validateInput gates apply through the number fields' own checks.
 */
package wobs.slider;

import com.galnotec.gui.WF;
import com.galnotec.gui.misc.ImageFileChooser;
import com.galnotec.gui.misc.NumberTextField;
import com.galnotec.project.WobProperties;
import com.galnotec.project.WobPropertiesPanel;
import com.galnotec.project.WobUtilities;
import com.galnotec.utils.WFConstants;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel that shows the properties of a Slider WOB.
 */
public class SliderPropertiesPanel extends WobPropertiesPanel implements
		ActionListener {

	/**
	 * Held as a field but only set once in init; no other method reads it.
	 */
	private JLabel sliderLabel;

	private JLabel secondLabel;

	private JLabel thirdLabel;

	private JComboBox modeComboBox;

	private JButton firstImageButton;

	private JButton secondImageButton;

	/**
	 * Public, so other code can read the min, max, initial and tick values before apply; each is
	 * created in init, so it is null until then.
	 */
	public NumberTextField firstNumberField;

	public NumberTextField secondNumberField;

	public NumberTextField thirdNumberField;

	public NumberTextField fourthNumberField;

	/**
	 * Pending image choices; they reach the properties only when apply is called.
	 */
	private File firstImageFile;

	private File secondImageFile;

	/**
	 * Shared by every method; assigned only in init, so calling the others first fails on null.
	 */
	private SliderProperties properties;

	/**
	 * Initializes the WOB parameters panel.
	 *
	 * @param wobProperties
	 *            WOB properties that the panel belongs to
	 */
	@Override
	public void init(WobProperties wobProperties) {
		// Precondition: the properties must be a SliderProperties, otherwise this cast throws
		// ClassCastException.
		properties = (SliderProperties) wobProperties;

		JPanel modePanel = new JPanel();

		setLayout(new FlowLayout());
		add(modePanel);

		firstImageFile = properties.getPlayerResourceById("");
		secondImageFile = properties.getPlayerResourceById("");

		// One constraints object is changed between adds; GridBagLayout copies it on each add or
		// setConstraints, so later changes don't move earlier components.
		GridBagLayout gbagl = new GridBagLayout();
		GridBagConstraints gbagc = new GridBagConstraints();
		modePanel.setLayout(gbagl);
		gbagc.weightx = 1.0;
		gbagc.weighty = 1.0;
		gbagc.insets = new Insets(3, 5, 3, 5);

		JLabel modeLabel = new JLabel(Messages.getString(decodeString14("")));
		gbagc.gridx = 0;
		gbagc.gridy = 0;
		gbagc.anchor = GridBagConstraints.EAST;
		modePanel.add(modeLabel, gbagc);

		modeComboBox = new JComboBox();
		modeComboBox.setEditable(false);
		modeComboBox.addItem(Messages.getString(decodeString14("")));
		modeComboBox.addItem(Messages.getString(decodeString14("")));
		// Index 0 means horizontal, the same meaning isFirstOptionSelected and apply use.
		modeComboBox.setSelectedIndex(properties.isHorizontal() ? 0 : 1);
		gbagc.fill = GridBagConstraints.HORIZONTAL;
		gbagc.gridx = 1;
		modePanel.add(modeComboBox, gbagc);
		modeComboBox.addActionListener(this);
		// This command lets actionPerformed tell an orientation change apart from the image
		// buttons.
		modeComboBox.setActionCommand(decodeString14(""));

		JLabel firstImageLabel = new JLabel(Messages.getString(decodeString14("")));
		gbagc.gridx = 0;
		gbagc.gridy = 1;
		gbagc.fill = GridBagConstraints.NONE;
		gbagc.anchor = GridBagConstraints.EAST;
		modePanel.add(firstImageLabel, gbagc);

		firstImageButton = new JButton(decodeString14(""));
		firstImageButton.setActionCommand(decodeString14(""));
		// Fixes the width at 100 pixels but keeps the look-and-feel's natural height.
		firstImageButton
				.setPreferredSize(new Dimension(100, firstImageButton
						.getPreferredSize().height));
		firstImageButton.addActionListener(this);
		gbagc.anchor = GridBagConstraints.CENTER;
		gbagc.gridwidth = 1;
		gbagc.gridx = 1;
		gbagc.fill = GridBagConstraints.HORIZONTAL;
		modePanel.add(firstImageButton, gbagc);

		JLabel secondImageLabel = new JLabel(Messages
				.getString(decodeString14("")));
		gbagc.gridx = 0;
		gbagc.gridy = 2;
		gbagc.fill = GridBagConstraints.NONE;
		gbagc.anchor = GridBagConstraints.EAST;
		modePanel.add(secondImageLabel, gbagc);

		secondImageButton = new JButton(decodeString14(""));
		secondImageButton.setActionCommand(decodeString14(""));
		// Uses the first button's height, so both image buttons get the same size.
		secondImageButton.setPreferredSize(new Dimension(100,
				firstImageButton.getPreferredSize().height));
		secondImageButton.addActionListener(this);
		gbagc.gridx = 1;
		gbagc.fill = GridBagConstraints.HORIZONTAL;
		modePanel.add(secondImageButton, gbagc);

		sliderLabel = new JLabel(Messages.getString(decodeString14("")));
		gbagc.gridx = 0;
		gbagc.gridy = 3;
		gbagc.fill = GridBagConstraints.NONE;
		gbagc.anchor = GridBagConstraints.EAST;
		modePanel.add(sliderLabel, gbagc);

		firstNumberField = new NumberTextField(new Double(properties
				.getMinValue()));
		gbagc.gridx = 1;
		gbagc.fill = GridBagConstraints.HORIZONTAL;
		modePanel.add(firstNumberField, gbagc);

		secondLabel = new JLabel(Messages.getString(decodeString14("")));
		gbagc.gridx = 0;
		gbagc.gridy = 4;
		gbagc.fill = GridBagConstraints.NONE;
		modePanel.add(secondLabel, gbagc);

		secondNumberField = new NumberTextField(new Double(properties
				.getMaxValue()));
		gbagc.gridx = 1;
		gbagc.fill = GridBagConstraints.HORIZONTAL;
		// Setting constraints first and then adding without them places the field exactly like
		// add(component, constraints).
		gbagl.setConstraints(secondNumberField, gbagc);
		modePanel.add(secondNumberField);

		// Local label, separate from the field of the same name that is assigned a few lines
		// below.
		JLabel thirdLabel = new JLabel(Messages.getString(decodeString14("")));
		gbagc.gridy = 5;
		gbagc.gridx = 0;
		gbagc.fill = GridBagConstraints.NONE;
		modePanel.add(thirdLabel, gbagc);

		thirdNumberField = new NumberTextField(new Double(properties
				.getInitValue()));
		gbagc.gridx = 1;
		gbagc.fill = GridBagConstraints.HORIZONTAL;
		modePanel.add(thirdNumberField, gbagc);

		this.thirdLabel = new JLabel(Messages.getString(decodeString14("")));
		gbagc.gridx = 0;
		gbagc.gridy = 6;
		gbagc.fill = GridBagConstraints.NONE;
		modePanel.add(this.thirdLabel, gbagc);

		fourthNumberField = new NumberTextField(new Double(properties
				.getTickSpacing()));
		// Tick spacing is the only field given a lower bound, 0.0.
		fourthNumberField.setMin(0.0);
		gbagc.gridx = 1;
		gbagc.fill = GridBagConstraints.HORIZONTAL;
		gbagl.setConstraints(fourthNumberField, gbagc);
		modePanel.add(fourthNumberField);
	}

	/**
	 * Tells if the horizontal mode has been selected.
	 * 
	 * @return <code>true</code> if this is the case, <code>false</code> in
	 *         the opposite
	 */
	private boolean isFirstOptionSelected() {
		return modeComboBox.getSelectedIndex() == 0;
	}

	/**
	 * Shows a file choosing dialog to select a new image file.
	 * 
	 * @return the selected file if the dialog was approved, <code>null</code>
	 *         otherwise
	 */
	private File chooseImageFile() {
		// Stays null unless the dialog is approved, so callers can keep their current file.
		File imageFile = null;

		// Asks for the last folder remembered under a key, passing a default folder under the user
		// resources folder.
		File currentFolder = WobUtilities
				.getDefaultFolder(
						decodeString14(""),
						new File(
								WFConstants.USER_RESOURCES_FOLDER,
								decodeString14("") + File.separator
										+ decodeString14("") + File.separator));

		ImageFileChooser imageFileChooser = new ImageFileChooser(currentFolder);
		imageFileChooser.setImageFileFilters(new String[] {
				decodeString14(""), decodeString14(""),
				decodeString14("") });
		
		int result = imageFileChooser.showOpenDialog(getDialog());
		// Runs whether or not the dialog was approved, so the remembered folder follows the
		// chooser's selection even on cancel.
		WobUtilities.setDefaultFolder(decodeString14(""), imageFileChooser
				.getSelectedFile());

		if (result == JFileChooser.APPROVE_OPTION) {
			imageFile = imageFileChooser.getSelectedFile();
		}

		return imageFile;
	}

	/**
	 * Called when the user performs an action, such as pushing a button.
	 * 
	 * @param e
	 *            parameters of the event
	 */
	public void actionPerformed(ActionEvent e) {
		// Commands are compared with the ones set on the components in init; only the first match
		// runs.
		if (e.getActionCommand().equals(decodeString14(""))) {
			File file = chooseImageFile();

			// A cancelled dialog returns null, which leaves the earlier choice in place.
			if (file != null) {
				firstImageFile = file;
			}
		} else if (e.getActionCommand().equals(decodeString14(""))) {
			File file = chooseImageFile();

			if (file != null) {
				secondImageFile = file;
			}
		} else if (e.getActionCommand().equals(decodeString14(""))) {
			// Changing the orientation replaces both pending images with files from the WOB folder
			// for that orientation, discarding any images picked before.
			if (isFirstOptionSelected()) {
				firstImageFile = properties
						.getFileInWobFolder(decodeString14(""));
				secondImageFile = properties
						.getFileInWobFolder(decodeString14(""));
			} else {
				firstImageFile = properties
						.getFileInWobFolder(decodeString14(""));
				secondImageFile = properties
						.getFileInWobFolder(decodeString14(""));
			}
		}
	}

	/**
	 * Applies the changes made in the panel to the WOB properties.
	 */
	@Override
	public void apply() {
		// Numbers are copied as entered; this method does not check min against max or the initial
		// value against that range.
		properties.setHorizontal(isFirstOptionSelected());
		properties.setMinValue(firstNumberField.getDouble());
		properties.setMaxValue(secondNumberField.getDouble());
		properties.setInitValue(thirdNumberField.getDouble());
		properties.setTickSpacing(fourthNumberField.getDouble());

		// The old name is read before addPlayerResource replaces the resource, so the comparison
		// below can spot a change.
		String oldProgressImageName = properties.getPlayerResourceById(
				"").getName();
		properties.addPlayerResource(firstImageFile,
				"", true, 1);

		String oldTargetImageName = properties.getPlayerResourceById(
				"").getName();
		properties.addPlayerResource(secondImageFile,
				"", true, 1);

		// If images have been changed, the size of the target area is adjusted
		// to the size of the new images
		if (!oldProgressImageName.equals(properties.getPlayerResourceById(
				"").getName())
				|| !oldTargetImageName.equals(properties.getPlayerResourceById(
						"").getName())) {
			// The area gets the larger width and the larger height of the two images, for example
			// a 200x20 track and a 30x40 pointer give 200x40.
			try {
				Image progressImage = new ImageIcon(properties
						.getFirstImageFile().toURI().toURL()).getImage();

				Image targetImage = new ImageIcon(properties.getSecondImageFile()
						.toURI().toURL()).getImage();

				int width = Math.max(progressImage.getWidth(this),
						targetImage.getWidth(WF.mainFrame));
				int height = Math.max(progressImage.getHeight(this),
						targetImage.getHeight(WF.mainFrame));

				properties.getTargetArea().setSize(new Dimension(width, height));
			} catch (Exception e) {
				// A load failure is only printed, but the properties set above stay changed and
				// the area keeps its old size.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Checks whether the parameters entered by the user are valid or not
	 * 
	 * @return <code>true</code> if the parameters are valid,
	 *         <code>false</code> otherwise
	 */
	@Override
	public boolean validateInput() {
		// The && chain stops at the first field that fails, so later fields are not checked in
		// that call.
		return (firstNumberField.check() && secondNumberField.check()
				&& thirdNumberField.check() && fourthNumberField.check());
	}

	/**
	 * Decodes an encoded string.
	 * @param s3 encoded string to decode
	 * @return decoded String
	 */
	private static String decodeString14(String s3) {
		// XORs each character with one of five key characters, chosen by position modulo 5
		// (position 7 uses 'f'). Applying it twice gives back the input, since XOR undoes itself.
		char[] chars = s3.toCharArray();
		int len = chars.length;

		for (int i = 0; i < len; i++) {
			int c = chars[i];

			switch (i % 5) {
			case 0:
				c ^= 'd';
				break;
			case 1:
				c ^= 'F';
				break;
			case 2:
				c ^= 'f';
				break;
			case 3:
				c ^= 'B';
				break;
			default:
				c ^= '0';
				break;
			}

			// The XOR only changes bits within the char's 16-bit range, so the cast back to char
			// loses nothing.
			chars[i] = (char) c;
		}

		return new String(chars);
	}
}
