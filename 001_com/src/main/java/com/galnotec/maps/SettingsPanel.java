/*
 * A Swing panel for editing an ImageEditor's output: format, target resolution, detail level,
 * eight slider adjustments and a reset button, with a scaled preview of the output file and its
 * raw and file sizes. The combo boxes report to separate listener objects that also get the
 * project, while the sliders and the reset button report to actionPerformed here. Each slider
 * change writes one setting, starts background processing and calls refresh(), which copies the
 * settings back into the widgets. The ignoreEvents flag lets reset zero every slider with only one
 * processing run. The refreshing flag marks when refresh is changing the combo boxes.
 */
package com.galnotec.maps;

import com.galnotec.player.PlayerTools;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SettingsPanel extends JPanel implements ActionListener {
	private JLabel usedMemoryLabel;
	private JLabel totalMemoryLabel;
	JComboBox resolutionCombo;
	private JLabel detailLabel;
	JComboBox detailCombo;
	/**
	 * Going by the constructor and actionPerformed, the sliders map to settings as follows:
	 * xOffsetSlider to brightness, yOffsetSlider to contrast, zRotationSlider to saturation,
	 * xScaleSlider to intensity, yScaleSlider to red shift, zScaleSlider to green shift,
	 * depthSlider to blue shift and qualitySlider to blur radius.
	 */
	private SliderSpinner xOffsetSlider;
	private SliderSpinner yOffsetSlider;
	private SliderSpinner zRotationSlider;
	private SliderSpinner xScaleSlider;
	private SliderSpinner yScaleSlider;
	private SliderSpinner zScaleSlider;
	private SliderSpinner depthSlider;
	private SliderSpinner qualitySlider;
	ImageEditor settings;
	private ScaledImagePanel preview;
	private final MapOptionsPanel project;
	JComboBox modeCombo;
	/**
	 * Set true at the start of refresh and set false only near the end of the branch for an
	 * enabled workspace.
	 */
	boolean refreshing = false;
	/**
	 * While true, slider events still store their value in the settings but skip processing and
	 * refresh.
	 */
	private boolean ignoreEvents = false;

	public SettingsPanel(ImageEditor settings, MapOptionsPanel project) {
		this.settings = settings;
		this.project = project;

		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		setLayout(layout);

		// Every cell starts with weight 1.0 and 3-pixel insets; later cells overwrite only the
		// fields they need.
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.insets = new Insets(3, 3, 3, 3);
		JLabel usedMemoryLabel2 = new JLabel(decode(""));
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.weightx = 1.0;
		add(usedMemoryLabel2, constraints);
		usedMemoryLabel = new JLabel("");
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.anchor = GridBagConstraints.WEST;
		// The large weight gives the value column nearly all spare width, so the right-anchored
		// captions stay narrow.
		constraints.weightx = 1000.0;
		add(usedMemoryLabel, constraints);

		JLabel totalMemoryLabel2 = new JLabel(decode(""));
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.weightx = 1.0;
		add(totalMemoryLabel2, constraints);
		totalMemoryLabel = new JLabel("");
		constraints.gridx = 1;
		constraints.gridy = 1;
		constraints.gridwidth = 2;
		constraints.anchor = GridBagConstraints.WEST;
		add(totalMemoryLabel, constraints);

		JLabel modeLabel = new JLabel(decode(""));
		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.gridwidth = 1;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.weightx = 1.0;
		add(modeLabel, constraints);
		modeCombo = new JComboBox(new String[] { decode(""), decode("") });
		// Only format 0 selects the first entry, and any other format value selects the second, so
		// the combo tells zero apart from everything else.
		if (this.getSettings().getFormat() == 0)
			modeCombo.setSelectedIndex(0);
		else
			modeCombo.setSelectedIndex(1);
		// The listener is attached after the initial selection, so setting that selection does not
		// reach FormatChangeListener.
		modeCombo.addActionListener(new FormatChangeListener(this, project));
		constraints.gridx = 1;
		constraints.gridy = 2;
		constraints.gridwidth = 2;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		add(modeCombo, constraints);
		// fill is reset to NONE so the captions added next do not stretch; the same pattern
		// follows each combo.
		constraints.fill = GridBagConstraints.NONE;

		JLabel resolutionLabel = new JLabel(decode(""));
		constraints.gridx = 0;
		constraints.gridy = 3;
		constraints.gridwidth = 1;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.weightx = 1.0;
		add(resolutionLabel, constraints);

		// Candidate sizes come from the primary tab's image size, so the project must already have
		// a primary tab with a model when this panel is built.
		Vector dimensions = ImageEditor.candidateSizes(project.getPrimaryTab().getModel().getSize());
		resolutionCombo = new JComboBox(dimensions);
		// The combo selects its first item when built from a non-empty vector, and this happens
		// before SizeChangeListener is attached, so that selection is not reported to it.
		ActionListener resolutionListener = new SizeChangeListener(this, project);
		resolutionCombo.addActionListener(resolutionListener);
		constraints.gridx = 1;
		constraints.gridy = 3;
		constraints.gridwidth = 2;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		add(resolutionCombo, constraints);
		constraints.fill = GridBagConstraints.NONE;

		detailLabel = new JLabel(decode(""));
		constraints.gridx = 0;
		constraints.gridy = 4;
		constraints.gridwidth = 1;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.weightx = 1.0;
		add(detailLabel, constraints);

		detailCombo = new JComboBox(new String[] { decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode("") });
		// The detail entries run in reverse order of quality: quality 10 selects index 0, and
		// quality 1 selects index 9. Only quality values 1 to 10 map to one of the ten entries.
		int index = 10 - this.settings.getQuality();
		detailCombo.setSelectedIndex(index);
		ActionListener detailListener = new LevelChangeListener(this, project);
		detailCombo.addActionListener(detailListener);
		constraints.gridx = 1;
		constraints.gridy = 4;
		constraints.gridwidth = 2;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		add(detailCombo, constraints);
		constraints.fill = GridBagConstraints.NONE;

		JLabel offsetLabel = new JLabel(decode(""));
		constraints.gridx = 0;
		constraints.gridy = 5;
		constraints.gridwidth = 1;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 1.0;
		add(offsetLabel, constraints);
		// The int cast drops any fraction of the stored setting, for example 12.7 becomes 12,
		// before the slider is given its start value.
		xOffsetSlider = new SliderSpinner(decode(""), -100, 100, (int) this.getSettings().getBrightness(), this);
		constraints.gridx = 1;
		constraints.gridy = 5;
		constraints.gridwidth = 2;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		add(xOffsetSlider, constraints);

		JLabel contrastLabel = new JLabel(decode(""));
		constraints.gridx = 0;
		constraints.gridy = 6;
		constraints.gridwidth = 1;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 1.0;
		add(contrastLabel, constraints);
		yOffsetSlider = new SliderSpinner(decode(""), -100, 100, (int) this.getSettings().getContrast(), this);
		constraints.gridx = 1;
		constraints.gridy = 6;
		constraints.gridwidth = 2;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		add(yOffsetSlider, constraints);

		JLabel saturationLabel = new JLabel(decode(""));
		constraints.gridx = 0;
		constraints.gridy = 7;
		constraints.gridwidth = 1;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 1.0;
		add(saturationLabel, constraints);
		// This slider uses the range -180 to 180, while the other signed sliders use -100 to 100.
		zRotationSlider = new SliderSpinner(decode(""), -180, 180, (int) this.getSettings().getSaturation(), this);
		constraints.gridx = 1;
		constraints.gridy = 7;
		constraints.gridwidth = 2;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		add(zRotationSlider, constraints);

		JLabel intensityLabel = new JLabel(decode(""));
		constraints.gridx = 0;
		constraints.gridy = 8;
		constraints.gridwidth = 1;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 1.0;
		add(intensityLabel, constraints);
		xScaleSlider = new SliderSpinner(decode(""), -100, 100, (int) this.getSettings().getIntensity(), this);
		constraints.gridx = 1;
		constraints.gridy = 8;
		constraints.gridwidth = 2;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		add(xScaleSlider, constraints);

		JLabel redBalanceLabel = new JLabel(decode(""));
		constraints.gridx = 0;
		constraints.gridy = 9;
		constraints.gridwidth = 1;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 1.0;
		add(redBalanceLabel, constraints);
		yScaleSlider = new SliderSpinner(decode(""), -100, 100, (int) this.getSettings().getRedShift(), this);
		constraints.gridx = 1;
		constraints.gridy = 9;
		constraints.gridwidth = 2;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		add(yScaleSlider, constraints);

		JLabel greenBalanceLabel = new JLabel(decode(""));
		constraints.gridx = 0;
		constraints.gridy = 10;
		constraints.gridwidth = 1;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 1.0;
		add(greenBalanceLabel, constraints);
		zScaleSlider = new SliderSpinner(decode(""), -100, 100, (int) this.getSettings().getGreenShift(), this);
		constraints.gridx = 1;
		constraints.gridy = 10;
		constraints.gridwidth = 2;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		add(zScaleSlider, constraints);

		JLabel blueBalanceLabel = new JLabel(decode(""));
		constraints.gridx = 0;
		constraints.gridy = 11;
		constraints.gridwidth = 1;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 1.0;
		add(blueBalanceLabel, constraints);
		depthSlider = new SliderSpinner(decode(""), -100, 100, (int) this.getSettings().getBlueShift(), this);
		constraints.gridx = 1;
		constraints.gridy = 11;
		constraints.gridwidth = 2;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		add(depthSlider, constraints);

		JLabel blurLabel = new JLabel(decode(""));
		constraints.gridx = 0;
		constraints.gridy = 12;
		constraints.gridwidth = 1;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 1.0;
		add(blurLabel, constraints);
		// Blur radius runs from 0 to 50 and is passed without a cast.
		qualitySlider = new SliderSpinner(decode(""), 0, 50, this.getSettings().getBlurRadius(), this);
		constraints.gridx = 1;
		constraints.gridy = 12;
		constraints.gridwidth = 2;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		add(qualitySlider, constraints);

		JButton resetButton = new JButton(decode(""));
		// This action command is matched by the last branch of actionPerformed.
		resetButton.setActionCommand(decode(""));
		resetButton.addActionListener(this);
		constraints.gridx = 1;
		constraints.gridy = 13;
		constraints.gridwidth = 2;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		add(resetButton, constraints);

		// The preview uses row 20, but GridBagLayout gives empty rows 14 to 19 no height, so the
		// preview sits directly below the reset button.
		preview = new ScaledImagePanel(new Dimension(150, 90));
		constraints.gridx = 0;
		constraints.gridy = 20;
		constraints.gridwidth = 2;
		constraints.gridheight = 2;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.NORTH;
		add(preview, constraints);

		// refresh needs every combo, label and the preview to exist, so it runs after all of them
		// are added.
		refresh();
	}

	public void actionPerformed(ActionEvent event) {
		// Slider events come from SliderSpinner with the spinner panel itself as source, so each
		// one is matched by identity against the slider fields.
		if (event.getSource() == this.xOffsetSlider) {
			// The value is stored before the ignoreEvents check, so zeroing during reset still
			// writes the zeros into the settings.
			this.getSettings().setBrightness(this.xOffsetSlider.getValue());
			if(!this.ignoreEvents){
				this.getSettings().processInBackground(this);
				this.refresh();
			}
		} else if (event.getSource() == this.qualitySlider) {
			this.getSettings().setBlurRadius(this.qualitySlider.getValue());
			if(!this.ignoreEvents){
				this.getSettings().processInBackground(this);
				this.refresh();
			}
		} else if (event.getSource() == this.yOffsetSlider) {
			this.getSettings().setContrast(this.yOffsetSlider.getValue());
			if(!this.ignoreEvents){
				this.getSettings().processInBackground(this);
				this.refresh();
			}
		} else if (event.getSource() == this.zRotationSlider) {
			this.getSettings().setSaturation(this.zRotationSlider.getValue());
			if(!this.ignoreEvents){
				this.getSettings().processInBackground(this);
				this.refresh();
			}
		} else if (event.getSource() == this.xScaleSlider) {
			this.getSettings().setIntensity(this.xScaleSlider.getValue());
			if(!this.ignoreEvents){
				this.getSettings().processInBackground(this);
				this.refresh();
			}
		} else if (event.getSource() == this.yScaleSlider) {
			this.getSettings().setRedShift(this.yScaleSlider.getValue());
			if(!this.ignoreEvents){
				this.getSettings().processInBackground(this);
				this.refresh();
			}
		} else if (event.getSource() == this.zScaleSlider) {
			this.getSettings().setGreenShift(this.zScaleSlider.getValue());
			if(!this.ignoreEvents){
				this.getSettings().processInBackground(this);
				this.refresh();
			}
		} else if (event.getSource() == this.depthSlider) {
			this.getSettings().setBlueShift(this.depthSlider.getValue());
			if(!this.ignoreEvents){
				this.getSettings().processInBackground(this);
				this.refresh();
			}
		} else if (event.getActionCommand().equals(decode(""))) {
			// SliderSpinner.setValue makes the slider report through this method, so without the
			// flag the eight resets would start eight processing runs and eight refreshes.
			this.ignoreEvents = true;
			this.xOffsetSlider.setValue(0);
			this.yOffsetSlider.setValue(0);
			this.zRotationSlider.setValue(0);
			this.xScaleSlider.setValue(0);
			this.yScaleSlider.setValue(0);
			this.zScaleSlider.setValue(0);
			this.depthSlider.setValue(0);
			this.qualitySlider.setValue(0);
			this.ignoreEvents = false;
			// After the flag is cleared, one processing run and one refresh cover all eight zeroed
			// values.
			this.getSettings().processInBackground(this);
			this.refresh();
		}
	}

	public void refresh() {
		// The flag is raised before any combo is changed, because changing a combo's selection or
		// contents can fire its action listeners, which were given this panel.
		this.refreshing = true;

		// fill mode combo
		if (this.getSettings().getFormat() == 0)
			modeCombo.setSelectedIndex(0);
		else
			modeCombo.setSelectedIndex(1);

		// fill resolution combo
		if (settings.getWorkspace().isEnabled()) {

			// The list is rebuilt on every refresh because the primary tab's image, and so its
			// candidate sizes, may have changed since the last refresh.
			Vector dimensions = ImageEditor.candidateSizes(project.getPrimaryTab().getModel().getSize());
			resolutionCombo.removeAllItems();
			for (Enumeration enumeration = dimensions.elements(); enumeration.hasMoreElements();) {
				Dimension dimension = (Dimension) enumeration.nextElement();
				resolutionCombo.addItem(dimension);
			}
			// Dimension.equals compares width and height. If no candidate equals the target size,
			// the combo keeps whatever selection it got while the items were added.
			for (Enumeration enumeration = dimensions.elements(); enumeration.hasMoreElements();) {
				Dimension dimension = (Dimension) enumeration.nextElement();
				if (dimension.equals(settings.getTargetSize()))
					resolutionCombo.setSelectedItem(dimension);
			}

			// The preview is fitted to the primary image's size before loading the processed
			// output file, and invalidate then validate apply the new size.
			preview.fitTo(project.getPrimaryTab().getModel().getSize());
			preview.load(settings.getOutputFile(), true);
			preview.invalidate();
			preview.validate();

			// The raw size is shown in mebibytes and the file size in kibibytes, for example
			// 4,194,304 raw bytes gives 4.0.
			this.usedMemoryLabel.setText(PlayerTools.cutDecimals(settings.getRawSize() / 1024d / 1024d, 1) + decode(""));
			this.totalMemoryLabel.setText(PlayerTools.cutDecimals(settings.getFileSize() / 1024d, 1) + decode(""));

			this.preview.doLayout();

			// The detail row is shown only for format 0, matching the first mode entry.
			detailLabel.setVisible(this.getSettings().getFormat() == 0);
			detailCombo.setVisible(this.getSettings().getFormat() == 0);

			this.refreshing = false;

			// The panel is laid out again because the detail row may have appeared or disappeared.
			this.revalidate();
			this.validate();
			this.doLayout();
			this.repaint();

		} else {
			// With the workspace disabled, the preview is cleared with null and both size labels
			// are blanked, while the combos and sliders keep their current values.
			preview.load(null, true);
			usedMemoryLabel.setText("");
			totalMemoryLabel.setText("");
		}
	}

	public ImageEditor getSettings() {
		return settings;
	}

	/**
	 * XOR descrambling
	 */
	private static String decode(String s) {
		// Uses the same five-step XOR pattern as the other panel's decode but with different keys;
		// for example, index 6 uses the key for 6 % 5 = 1, which is 78. The same input therefore
		// decodes differently in the two classes.
		char[] chars = s.toCharArray();
		for (int i = 0, n = chars.length; i < n; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 25;
				break;
			case 1:
				key = 78;
				break;
			case 2:
				key = 115;
				break;
			case 3:
				key = 44;
				break;
			default:
				key = 76;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}

}
