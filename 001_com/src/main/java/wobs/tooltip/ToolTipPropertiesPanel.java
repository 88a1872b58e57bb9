/*
 * A property panel for a tooltip component. init copies values from ToolTipProperties into Swing
 * controls and into pending fields (text, tipMode, colours, image, resourceFile). The action
 * buttons open a file chooser, the image editor or the text dialog, and these update only the
 * pending fields. apply writes everything back. cancel drops the player resource in resource mode.
 * destroy adds or deletes in-port 3 to match the resource radio. init must run first, because
 * every other method uses the components it creates.
 */
package wobs.tooltip;

import com.galnotec.WobHandler;
import com.galnotec.gui.WF;
import com.galnotec.gui.misc.ImageFileChooser;
import com.galnotec.gui.misc.NumberTextField;
import com.galnotec.gui.textimage.TextImage;
import com.galnotec.project.FileDependency;
import com.galnotec.project.Port;
import com.galnotec.project.PortBundle;
import com.galnotec.project.WobProperties;
import com.galnotec.project.WobPropertiesPanel;
import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFStrings;
import com.galnotec.utils.WFUtils;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ToolTipPropertiesPanel extends WobPropertiesPanel
		implements ActionListener {

	private JLabel widthLabel;
	private JLabel heightLabel;
	/**
	 * The checkbox holds the position flag and enables the X/Y controls; widthField and
	 * heightField edit position X and Y, not a size.
	 */
	private JCheckBox limitSizeBox;
	private NumberTextField widthField;
	private NumberTextField heightField;
	private NumberTextField showDelayField;
	private NumberTextField hideDelayField;
	/**
	 * OpacitySliderListener reads this to retitle the slider's border.
	 */
	JSlider opacitySlider;
	private JCheckBox enabledBox;

	private JRadioButton resourceRadio;
	private JRadioButton textRadio;
	private JRadioButton fileRadio;
	/**
	 * The file currently chosen for the tip. It is replaced whenever the chooser or image editor
	 * returns a file, and its name is stored on apply unless resource mode is selected.
	 */
	private File resourceFile = null;
	private JLabel fileNameLabel;
	private JLabel fileLabel;
	private JButton chooseFileButton;
	private JButton editTextButton;
	private JButton editImageButton;

	private TextImage image;

	/**
	 * Holds the font style value: it is loaded from getFontStyle, edited through the text dialog's
	 * combo and saved with setFontStyle. It is separate from the property's tip mode.
	 */
	private int tipMode;
	private String text;
	private Color textColor;
	private Color backgroundColor;

	/**
	 * Package-visible because the TextTipEditor constructor reads the font style from it.
	 */
	ToolTipProperties properties;

	/**
	 * Fills a message pattern with the value as a string, and is used for the opacity slider's
	 * title.
	 */
	final String formatValue(double value) {
		return WFUtils.format(Messages.getString(decode("")),
				new Object[] { WFUtils.doubleToString(value) });
	}

	@Override
	public void init(WobProperties prop) {
		properties = (ToolTipProperties) prop;

		JPanel panel;

		JLabel label;

		panel = new JPanel();
		setLayout(new FlowLayout());
		add(panel);

		// Edits act on the object returned by getClone, which is handed to properties only in
		// apply.
		image = properties.getTextImageData().getClone();
		// With no stored file name, a bundled resource is registered and the returned file is
		// used; otherwise the path is rebuilt in the temp folder. The name must not be null.
		if (properties.getTipImageFileName().equals("")) {
			resourceFile = properties
					.addPlayerResource(WobHandler.getWobResourceAsFile(
							properties._getWobModel().getId(), decode("")),
							"", true, 1);
		} else
			resourceFile = new File(WFConstants.TMPFILES_FOLDER,
					properties.getTipImageFileName());
		tipMode = properties.getFontStyle();
		text = properties.getTipText();
		textColor = properties.getBgColor();
		backgroundColor = properties.getTextColor();

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		panel.setLayout(gbl);
		gbc.weightx = 1d;
		gbc.weighty = 1d;
		gbc.insets = new Insets(3, 5, 3, 5);

		// adds the show hint time
		label = new JLabel(Messages.getString(decode("")));
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.EAST;
		panel.add(label, gbc);

		// Properties hold milliseconds while the field shows seconds, so 1500 shows as 1.5; apply
		// multiplies by 1000 again.
		showDelayField = new NumberTextField(
				new Double(properties.getTimeToPopup() / 1000.0), 10);
		gbc.gridx = 1;
		gbc.anchor = GridBagConstraints.WEST;
		panel.add(showDelayField, gbc);

		// adds the hide hint time
		label = new JLabel(Messages.getString(decode("")));
		gbc.gridy = 1;
		gbc.gridx = 0;
		gbc.anchor = GridBagConstraints.EAST;
		panel.add(label, gbc);

		hideDelayField = new NumberTextField(
				new Double(properties.getTimeToHide() / 1000.0), 10);
		gbc.gridx = 1;
		gbc.anchor = GridBagConstraints.WEST;
		panel.add(hideDelayField, gbc);

		// adds the opacity slider
		JPanel slidePanel = new JPanel();
		slidePanel.setLayout(new BoxLayout(slidePanel, BoxLayout.X_AXIS));
		slidePanel.setBorder(new EmptyBorder(0, 0, 0, 0));
		// JSlider throws IllegalArgumentException if the stored opacity lies outside 0 to 100.
		opacitySlider = new JSlider(JSlider.HORIZONTAL, 0, 100,
				properties.getOpacity());
		opacitySlider.addChangeListener(new OpacitySliderListener(this));
		TitledBorder sliderTitle = new TitledBorder(new EtchedBorder());
		// The title is set once here, and the listener keeps it current after that.
		sliderTitle.setTitle(formatValue(opacitySlider.getValue()));
		opacitySlider.repaint();
		opacitySlider.setBorder(sliderTitle);
		slidePanel.add(opacitySlider);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridy = 2;
		gbc.gridx = 0;
		gbc.gridwidth = 2;
		// Spans rows 2 and 3, beside the X and Y rows in columns 2 and 3.
		gbc.gridheight = 2;
		panel.add(slidePanel, gbc);

		// adds the fading checkbox
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.NONE;
		enabledBox = new JCheckBox(Messages.getString(decode("")),
				properties.getFading());
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.insets = new Insets(3, 30, 3, 5);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = 2;
		panel.add(enabledBox, gbc);

		// adds the position checkbox
		limitSizeBox = new JCheckBox(Messages.getString(decode("")),
				properties.getPosition());
		// Toggling the box enables or disables the X/Y labels and fields.
		limitSizeBox.addChangeListener(new ToolTipPropertiesPanel$cListener(this));
		gbc.gridx = 2;
		gbc.gridy = 1;
		panel.add(limitSizeBox, gbc);

		widthLabel = new JLabel(Messages.getString(decode("")));
		gbc.insets = new Insets(0, 50, 3, 5);
		gbc.gridx = 2;
		gbc.gridy = 2;
		gbc.weightx = 1.0d;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.gridwidth = 1;
		panel.add(widthLabel, gbc);

		widthField = new NumberTextField(new Integer(properties.getPositionX()),
				5);
		gbc.gridx = 3;
		gbc.weightx = 10000.0d;
		gbc.insets = new Insets(3, 5, 3, 5);
		gbc.anchor = GridBagConstraints.WEST;
		panel.add(widthField, gbc);

		gbc.insets = new Insets(3, 50, 3, 5);
		heightLabel = new JLabel(Messages.getString(decode("")));
		gbc.gridx = 2;
		gbc.gridy = 3;
		gbc.weightx = 1.0d;
		gbc.anchor = GridBagConstraints.EAST;
		panel.add(heightLabel, gbc);

		heightField = new NumberTextField(new Integer(properties.getPositionY()),
				5);
		gbc.gridx = 3;
		gbc.weightx = 10000.0d;
		gbc.insets = new Insets(3, 5, 3, 5);
		gbc.anchor = GridBagConstraints.WEST;
		panel.add(heightField, gbc);

		// tip mode radio buttons, each followed by its button
		resourceRadio = new JRadioButton(Messages.getString(decode("")),
				properties.getTipMode() == 1);
		resourceRadio.addChangeListener(new ToolTipPropertiesPanel$cListener(this));
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridy = 4;
		gbc.gridx = 0;
		gbc.gridwidth = 4;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(20, 5, 3, 5);
		panel.add(resourceRadio, gbc);

		editImageButton = new JButton(WFStrings.CHANGE_BUTTON_STRING);
		editImageButton.setActionCommand(decode(""));
		editImageButton.addActionListener(this);
		gbc.gridy = 5;
		gbc.insets = new Insets(3, 20, 3, 5);
		panel.add(editImageButton, gbc);

		textRadio = new JRadioButton(Messages.getString(decode("")),
				properties.getTipMode() == 2);
		textRadio.addChangeListener(new ToolTipPropertiesPanel$cListener(this));
		gbc.gridy = 6;
		gbc.insets = new Insets(3, 5, 3, 5);
		panel.add(textRadio, gbc);

		editTextButton = new JButton(WFStrings.CHANGE_BUTTON_STRING);
		editTextButton.setActionCommand(decode(""));
		editTextButton.addActionListener(this);
		gbc.gridy = 7;
		gbc.insets = new Insets(3, 20, 3, 5);
		panel.add(editTextButton, gbc);

		fileRadio = new JRadioButton(Messages.getString(decode("")),
				properties.getTipMode() == 0);
		fileRadio.addChangeListener(new ToolTipPropertiesPanel$cListener(this));
		gbc.gridy = 8;
		gbc.insets = new Insets(3, 5, 3, 5);
		panel.add(fileRadio, gbc);

		chooseFileButton = new JButton(WFStrings.CHANGE_BUTTON_STRING);
		chooseFileButton.setActionCommand(decode(""));
		chooseFileButton.addActionListener(this);
		// These labels must exist before updateEnabledStates runs, since it toggles them.
		fileLabel = new JLabel(Messages.getString(decode("")));
		fileNameLabel = new JLabel(
				FileDependency.removeCheckSum(resourceFile.getName()));
		gbc.gridy = 9;
		gbc.insets = new Insets(3, 20, 3, 5);
		panel.add(chooseFileButton, gbc);

		// Makes the three radios mutually exclusive.
		ButtonGroup typeGroup = new ButtonGroup();
		typeGroup.add(resourceRadio);
		typeGroup.add(fileRadio);
		typeGroup.add(textRadio);

		// Sets the enabled states once from the loaded values, because the change listeners react
		// only to later changes.
		updateEnabledStates();
	}

	@Override
	public void destroy() {
		// In-port 3 is created from the fast-access input config when resource mode is selected
		// and the port is missing, and deleted when another mode is selected.
		PortBundle in = getWobModel().getInPorts();
		Port imageTypePort = in.getOriginalPort(3);
		if (resourceRadio.isSelected()) {
			if (imageTypePort == null) {
				imageTypePort = WobHandler.getFastAccessData(decode("")).getInportConfig(3)
						.createPort(getWobModel(), null);
				in.addOriginalPort(imageTypePort);
			}
		} else {
			if (imageTypePort != null) {
				imageTypePort.delete();
			}
		}
	}

	/**
	 * Writes the values back to the properties.
	 * 
	 */
	@Override
	public void apply() {
		properties.setTipText(text.trim());
		// Parses seconds back to milliseconds, so "2.5" becomes 2500. validateInput checks only
		// these two fields, and Integer.parseInt below throws NumberFormatException on non-integer
		// X/Y text.
		properties.setTimeToPopup(Double.parseDouble(showDelayField.getText()
				.trim()) * 1000);
		properties.setTimeToHide(Double.parseDouble(hideDelayField.getText()
				.trim()) * 1000);
		properties.setBgColor(textColor);
		properties.setTextColor(backgroundColor);
		properties.setOpacity(opacitySlider.getValue());
		properties.setFading(enabledBox.isSelected());
		properties.setPosition(limitSizeBox.isSelected());
		properties.setPositionX(Integer.parseInt(widthField.getText().trim()));
		properties.setPositionY(Integer.parseInt(heightField.getText().trim()));
		// Maps the radios back to modes (file 0, resource 1); text or no selection gives 2.
		if (fileRadio.isSelected())
	 		properties.setTipMode(0);
		else if (resourceRadio.isSelected())
			properties.setTipMode(1);
		else properties.setTipMode(2);
		properties.setTextImageData(image);

		// In resource mode, the resource added under the same id literal passed to
		// addPlayerResource is removed and the stored file name is cleared.
		if (resourceRadio.isSelected()) {
			properties.removePlayerResourceById("");
			properties.setTipImageFileName("");
		} else {
			properties.setTipImageFileName(resourceFile.getName());
		}
		properties.setFontStyle(tipMode);
	}

	@Override
	public void cancel() {
		// Tests the stored tip mode, not the current radio state.
		if (properties.getTipMode() == 1)
			properties.removePlayerResourceById("");
		super.cancel();
	}

	@Override
	public boolean validateInput() {
		// Only the delay fields are checked; the X/Y fields are not.
		return showDelayField.check() && hideDelayField.check();
	}

	/**
	 * Called from init and on each cListener event, and needs every component init creates.
	 */
	final void updateEnabledStates() {
		widthField.setEnabled(limitSizeBox.isSelected());
		heightField.setEnabled(limitSizeBox.isSelected());
		widthLabel.setEnabled(limitSizeBox.isSelected());
		heightLabel.setEnabled(limitSizeBox.isSelected());
		fileLabel.setEnabled(fileRadio.isSelected());
		fileNameLabel.setEnabled(fileRadio.isSelected());
		chooseFileButton.setEnabled(fileRadio.isSelected());
		editImageButton.setEnabled(resourceRadio.isSelected());
		editTextButton.setEnabled(textRadio.isSelected());
	}

	public void actionPerformed(ActionEvent ev) {
		// Dispatches on the action commands set on the file, image and text buttons.
		if (ev.getActionCommand().equals(decode(""))) {
			File curFile = WFUtils.getDefaultFolder(decode(""),
					new File(WFConstants.USER_RESOURCES_FOLDER, decode("")));
			ImageFileChooser fileChooser = new ImageFileChooser(curFile);
			fileChooser.setImageFileFilters(new String[] { decode(""),
					decode(""), decode("") });
			// The default folder is saved before the result is checked, so it is recorded even
			// when the chooser is cancelled.
			int returnVal = fileChooser.showOpenDialog(getDialog());
			WFUtils.saveDefaultFolder(decode(""),
					fileChooser.getSelectedFile());
			if (returnVal != JFileChooser.APPROVE_OPTION) {
				return;
			}
			// Registers the chosen file as a player resource, and the returned file replaces
			// resourceFile.
			resourceFile = properties.addPlayerResource(fileChooser.getSelectedFile(), "", true,
					1);
			fileNameLabel.setText(FileDependency.removeCheckSum(resourceFile.getName()));
			// Relays out the panel so the label's new text width takes effect.
			invalidate();
			validate();
			revalidate();
			doLayout();
		} else if (ev.getActionCommand().equals(decode(""))) {
			File editedFile = image.openEditor(getDialog());
			// A null result leaves resourceFile and the label unchanged.
			if (editedFile != null) {
				resourceFile = properties.addPlayerResource(editedFile, "", true,
						1);
				fileNameLabel.setText(FileDependency.removeCheckSum(resourceFile.getName()));
				invalidate();
				validate();
				revalidate();
			}
		} else if (ev.getActionCommand().equals(decode(""))) {
			// The root of this panel must be a JDialog, or the cast throws ClassCastException.
			// Values are read right after showCenteredWindow returns, and only a confirmed dialog
			// overwrites the pending text, font style and colours.
			ToolTipPropertiesPanel$TextTipEditor ttfe = new ToolTipPropertiesPanel$TextTipEditor(this,
					(JDialog) SwingUtilities.getRoot(this), tipMode, text, textColor, backgroundColor);
			WF.showCenteredWindow(ttfe);
			if (ttfe.isConfirmed()) {
				tipMode = ttfe.getTipMode();
				text = ttfe.getText();
				textColor = ttfe.getForegroundColor();
				backgroundColor = ttfe.getBackgroundColor();
			}
		}
	}

	/**
	 * Same XOR scheme as the editor's decode, with a different five-value key.
	 */
	private static String decode(String str) {
		char[] chrs = str.toCharArray();
		int chrsl = chrs.length;
		for (int i = 0; i < chrsl; i++) {
			int o = 0;
			char c = chrs[i];
			switch (i % 5) {
			case 0:
				o = 1;
				break;
			case 1:
				o = 74;
				break;
			case 2:
				o = 100;
				break;
			case 3:
				o = 104;
				break;
			default:
				o = 4;
			}
			chrs[i] = (char) (c ^ o);
		}
		return new String(chrs);
	}

	/**
	 * Retitles the slider's border with the formatted value on every change; the cast relies on
	 * init having set a TitledBorder.
	 */
	private static final class OpacitySliderListener implements ChangeListener {
		final ToolTipPropertiesPanel panel;
	
		OpacitySliderListener(ToolTipPropertiesPanel panel) {
			this.panel = panel;
		}
	
		public void stateChanged(ChangeEvent ev) {
			((TitledBorder) this.panel.opacitySlider.getBorder()).setTitle(this.panel.formatValue(this.panel.opacitySlider.getValue()));
			this.panel.opacitySlider.repaint();
		}
	}
}
