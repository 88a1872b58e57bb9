/*
 * Edits the size, count, fill flag, clock speed and display colour of a wob model. The constructor
 * fills the controls from its arguments and the model, and applySelected validates the four number
 * fields. Callers read the results through the getters, which do not validate. isSceneLocked and
 * updateControlsEnabled disable the colour controls for certain nested scene models.
 */
package com.galnotec.project;

import com.galnotec.gui.misc.ColorButton;
import com.galnotec.gui.misc.NumberTextField;
import com.galnotec.gui.misc.GalnoTecDialog;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

import wobs.scene.SceneWobProperties;

/**
 * Dialog that edits the properties of a wob model.
 */
class WobPropertiesDialog extends GalnoTecDialog {

	private NumberTextField heightField;

	private NumberTextField widthField;

	/**
	 * Starts at the constructor's xOffset argument, limited to 2..1000, and getCount reads it.
	 */
	private NumberTextField countField;

	/**
	 * Holds the clock speed, limited to 0.0000001..120.0; it is added to the dialog only for
	 * models without a parent.
	 */
	private NumberTextField doubleField;

	private JLabel colorLabel;

	private ColorButton colorButton;

	final WobModel model;

	private JCheckBox filledCheckBox;

	/**
	 * The getters here read the controls directly without running check, so the number values are
	 * known to be in range only after applySelected has returned true.
	 */
	public Color getColor() {

		return this.colorButton.getColor();
	}

	public double getValue() {
		return this.doubleField.getDouble();
	}

	public int getCount() {
		return this.countField.getInteger();
	}

	public boolean isChecked() {
		return this.filledCheckBox.isSelected();
	}

	/**
	 * Get the dimensions specified on the dialog
	 * 
	 * @return the dimensions
	 */
	public Dimension getDimension() {
		// getInteger on both fields; for a 640 by 480 entry this returns a Dimension of width 640
		// and height 480.
		int w = this.widthField.getInteger();
		int h = this.heightField.getInteger();

		return new Dimension(w, h);
	}

	@Override
	protected boolean applySelected() {
		// Fields are checked in the order width, height, count, clock, and the first failure ends
		// the check with false.
		if (!this.widthField.check()) {
			return false;
		}
		if (!this.heightField.check()) {
			return false;
		}
		if (!this.countField.check()) {
			return false;
		}
		if (!this.doubleField.check()) {
			return false;
		}

		return true;
	}

	public boolean isSceneLocked() {
		// True only for a SCENE model whose parent is also a SCENE, whose scene mode equals 1 and
		// which is a scene operator. Because && short-circuits, the cast to SceneWobProperties
		// runs only for SCENE models that have a SCENE parent.
		return (this.model.getType() == WobModel.SCENE) && (this.model.getParent() != null)
				&& (this.model.getParent().getType() == WobModel.SCENE)
				&& (((SceneWobProperties) this.model.getWobProperties()).getSceneMode() == 1)
				&& this.model.isSceneOperator();
	}

	public void updateControlsEnabled() {
		// Only the colour label and button depend on the lock; the other controls stay enabled.
		this.colorLabel.setEnabled(!isSceneLocked());
		this.colorButton.setEnabled(!isSceneLocked());
	}

	/**
	 * Labels take column 0 and controls take column 1, in rows 0 to 3 and then 5 and 6; row 4
	 * stays empty.
	 */
	WobPropertiesDialog(final WobModel model, Dimension size, int xOffset, boolean filled, double clockSpeed, Frame f) {
		super(f, Messages.getString(decode("")), false, true, //$NON-NLS-1$
				decode("")); //$NON-NLS-1$ 

		this.model = model;

		Container content = this.getContentPane();
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		content.setLayout(gridbag);
		// Zero weights keep every component at its preferred size and leave the grid centred in
		// the dialog.
		gbc.weightx = 0;
		gbc.weighty = 0;

		gbc.anchor = GridBagConstraints.EAST;

		gbc.insets = new Insets(5, 5, 5, 5);

		// width setting
		JLabel text = new JLabel(Messages.getString(decode(""))); //$NON-NLS-1$
		gbc.gridx = 0;
		gbc.gridy = 0;
		// GridBagLayout stores a copy of the constraints, so later changes to gbc do not affect
		// components already added.
		gridbag.setConstraints(text, gbc);
		content.add(text);

		this.widthField = new NumberTextField(new Integer(size.width), 7);
		this.widthField.setMin(1);
		this.widthField.setMax(3000);
		gbc.gridx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		content.add(this.widthField, gbc);
		// Reset so the next label does not stretch horizontally.
		gbc.fill = GridBagConstraints.NONE;

		// height setting
		JLabel text2 = new JLabel(Messages.getString(decode(""))); //$NON-NLS-1$
		gbc.gridx = 0;
		gbc.gridy = 1;
		gridbag.setConstraints(text2, gbc);
		content.add(text2);

		this.heightField = new NumberTextField(new Integer(size.height), 7);
		this.heightField.setMin(1);
		this.heightField.setMax(3000);
		gbc.gridx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		content.add(this.heightField, gbc);
		gbc.fill = GridBagConstraints.NONE;

		JLabel text3 = new JLabel(Messages.getString(decode(""))); //$NON-NLS-1$
		gbc.gridx = 0;
		gbc.gridy = 2;
		gridbag.setConstraints(text3, gbc);
		content.add(text3);

		this.countField = new NumberTextField(new Integer(xOffset), 7);
		this.countField.setMin(2);
		this.countField.setMax(1000);
		gbc.gridx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		content.add(this.countField, gbc);
		gbc.fill = GridBagConstraints.NONE;

		// filled setting
		this.filledCheckBox = new JCheckBox(Messages.getString(decode(""))); //$NON-NLS-1$
		this.filledCheckBox.setSelected(filled);
		gbc.gridx = 1;
		gbc.gridwidth = 1;
		gbc.gridy = 3;
		// anchor is not set back to EAST afterwards, so the clock and colour labels in rows 5 and
		// 6 are left-aligned, unlike the labels in rows 0 to 2.
		gbc.anchor = GridBagConstraints.WEST;
		gridbag.setConstraints(this.filledCheckBox, gbc);
		content.add(this.filledCheckBox);

		// only top-level models show the clock setting
		JLabel clockLabel = new JLabel(Messages.getString(decode(""))); //$NON-NLS-1$
		gbc.gridwidth = 1;
		gbc.gridx = 0;
		gbc.gridy = 5;
		gridbag.setConstraints(clockLabel, gbc);
		// The label's constraints are registered even when the label is not added.
		if (model.getParent() == null) {
			content.add(clockLabel);
		}

		// Created even for child models, so getValue still returns the passed clockSpeed when the
		// field is hidden.
		this.doubleField = new NumberTextField(new Double(clockSpeed), 7);
		this.doubleField.setMin(0.0000001);
		this.doubleField.setMax(120.0);

		gbc.gridx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gridbag.setConstraints(this.doubleField, gbc);
		if (model.getParent() == null) {
			content.add(this.doubleField);
		}
		gbc.fill = GridBagConstraints.NONE;

		this.colorLabel = new JLabel(Messages.getString(decode(""))); //$NON-NLS-1$
		gbc.gridwidth = 1;
		gbc.gridx = 0;
		gbc.gridy = 6;
		gridbag.setConstraints(this.colorLabel, gbc);
		content.add(this.colorLabel);

		// Starts with the model's current display colour; getColor returns the button's current
		// colour.
		this.colorButton = new ColorButton(model.getDisplayColor());
		gbc.gridx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gridbag.setConstraints(this.colorButton, gbc);
		content.add(this.colorButton);

		// Must come after colorLabel and colorButton are created, since updateControlsEnabled
		// calls methods on both.
		updateControlsEnabled();
	}

	// Restores a string constant that is stored XOR-encoded.
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 107;
				break;
			case 1:
				key = 24;
				break;
			case 2:
				key = 31;
				break;
			case 3:
				key = 88;
				break;
			default:
				key = 15;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}

}
