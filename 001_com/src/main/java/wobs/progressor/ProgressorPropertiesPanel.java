/*
 * Builds an editing panel for progressor properties. init copies the stored values into three
 * number fields, a combo box, check boxes and six mutually exclusive curve radio buttons, then
 * lays them out in one of two grids. The details check box switches between a compact grid and a
 * detailed grid that adds an image preview, the curve choice and the flip options. Both layouts
 * rebuild contentPanel from the same component instances, so edits survive a switch. Edits stay in
 * the widgets until apply copies them to the properties object, and init must run first because it
 * creates every component.
 */
package wobs.progressor;

import com.galnotec.WobHandler;
import com.galnotec.gui.misc.ImagePanel;
import com.galnotec.gui.misc.NumberTextField;
import com.galnotec.project.WobProperties;
import com.galnotec.project.WobPropertiesPanel;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Properties panel for the progressor wob.
 */
public class ProgressorPropertiesPanel extends WobPropertiesPanel implements ActionListener {

	/**
	 * Resolved once, when the panel is constructed, and shared by both layouts as the label of the
	 * combo row.
	 */
	private final String unitLabelText=Messages.getString(xorDecode("")); //$NON-NLS-1$
	
	
	/**
	 * Despite its name, minValueField is bound to the duration; secondValueField holds the start
	 * value and thirdValueField the stop value.
	 */
	private NumberTextField minValueField, secondValueField, thirdValueField;

	private JComboBox modeCombo;
		
	private JCheckBox detailsCheck;

	private JCheckBox flipVerticalCheck;

	private JCheckBox flipHorizontalCheck;

	/**
	 * Each of the six radio buttons stands for one curve number from 1 to 6, mapped by
	 * selectChoice and getSelectedChoice.
	 */
	private JRadioButton choice1Radio;

	private JRadioButton choice2Radio;

	private JRadioButton choice3Radio;

	private JRadioButton choice4Radio;

	private JRadioButton choice5Radio;

	private JRadioButton choice6Radio;

	/**
	 * Shown only in the detailed layout, but created in init because updatePreview uses it in
	 * either mode whenever a curve or flip event arrives.
	 */
	private ImagePanel previewPanel;

	/**
	 * Sits inside this panel's FlowLayout, and its own contents and layout are replaced on each
	 * switch between compact and detailed.
	 */
	private JPanel contentPanel;
	
	private ProgressorProperties properties;

	@Override
	public void init(WobProperties properties) {
		// Assigned first because every later step reads its initial values from this cast
		// reference.
		this.properties = (ProgressorProperties)properties;
			
		contentPanel = new JPanel();
		setLayout(new FlowLayout());
		add(contentPanel);

		detailsCheck = new JCheckBox(Messages.getString(xorDecode(""))); //$NON-NLS-1$
		detailsCheck.setSelected(this.properties.isAdvancedMode());
		// actionPerformed compares incoming commands against this one: a match rebuilds the
		// layout, any other command refreshes the preview.
		detailsCheck.setActionCommand(xorDecode("")); //$NON-NLS-1$
		detailsCheck.addActionListener(this);

		try {
			choice1Radio = new JRadioButton();
			choice2Radio = new JRadioButton();
			choice3Radio = new JRadioButton();
			choice4Radio = new JRadioButton();
			choice5Radio = new JRadioButton();
			choice6Radio = new JRadioButton();			
		} catch (Exception e1) {
			System.out.println(e1);
		}

		choice1Radio.addActionListener(this);
		choice2Radio.addActionListener(this);
		choice3Radio.addActionListener(this);
		choice4Radio.addActionListener(this);
		choice5Radio.addActionListener(this);
		choice6Radio.addActionListener(this);

		// The group keeps at most one curve selected; before selectChoice runs, none is.
		ButtonGroup gp = new ButtonGroup();
		gp.add(choice1Radio);
		gp.add(choice2Radio);
		gp.add(choice3Radio);
		gp.add(choice4Radio);
		gp.add(choice5Radio);
		gp.add(choice6Radio);

		// A stored curve outside 1 to 6 leaves every button unselected.
		selectChoice(this.properties.getSelectedCurve());

		flipVerticalCheck = new JCheckBox(Messages.getString(xorDecode(""))); //$NON-NLS-1$
		flipVerticalCheck.setSelected(this.properties.isFlipCurveV());
		flipVerticalCheck.addActionListener(this);

		flipHorizontalCheck = new JCheckBox(Messages.getString(xorDecode(""))); //$NON-NLS-1$
		flipHorizontalCheck.setSelected(this.properties.isFlipCurveH());
		flipHorizontalCheck.addActionListener(this);

		// The minimum of 0.0 applies only to the duration; the start and stop fields have no bound
		// here.
		minValueField = new NumberTextField(new Double(this.properties.getDuration()), 10);
		minValueField.setMin(0.0);
		secondValueField = new NumberTextField(new Double(this.properties.getStartValue()), 10);
		thirdValueField = new NumberTextField(new Double(this.properties.getStopValue()), 10);
		modeCombo = new JComboBox();
		modeCombo.addItem(Messages.getString(xorDecode(""))); //$NON-NLS-1$
		modeCombo.addItem(Messages.getString(xorDecode(""))); //$NON-NLS-1$
		modeCombo.addItem(Messages.getString(xorDecode(""))); //$NON-NLS-1$
		// The combo has exactly three items, so the stored mode must be -1, 0, 1 or 2; JComboBox
		// rejects any other index with an IllegalArgumentException.
		modeCombo.setSelectedIndex(this.properties.getStartupMode());
		previewPanel = new ImagePanel(WobHandler.getWobResourceAsFile(this.properties._getWobModel().getId(), xorDecode(""))); //$NON-NLS-1$

		// This call comes last because layoutDetailed also resizes the dialog and redraws the
		// preview, which needs every component built above.
		if (this.properties.isAdvancedMode())
			layoutDetailed();
		else
			layoutCompact();
	}

	/**
	 * Ignores values outside 1 to 6, so the previous selection, or none, remains.
	 */
	private void selectChoice(int curveType) {
		switch (curveType) {
			case 1 :
				choice1Radio.setSelected(true);
				break;
			case 2 :
				choice2Radio.setSelected(true);
				break;
			case 3 :
				choice3Radio.setSelected(true);
				break;
			case 4 :
				choice4Radio.setSelected(true);
				break;
			case 5 :
				choice5Radio.setSelected(true);
				break;
			case 6 :
				choice6Radio.setSelected(true);
				break;
		}
	}

	/**
	 * Checks the buttons in order and returns the first selected one's number.
	 */
	private int getSelectedChoice() {
		if (choice1Radio.isSelected()) {
			return 1;
		}
		if (choice2Radio.isSelected()) {
			return 2;
		}
		if (choice3Radio.isSelected()) {
			return 3;
		}
		if (choice4Radio.isSelected()) {
			return 4;
		}
		if (choice5Radio.isSelected()) {
			return 5;
		}
		// Also reached when no button is selected, so an unset curve is both previewed and applied
		// as 6.
		return 6;
	}

	/**
	 * Called from layoutDetailed and from every non-layout action event, so the preview always
	 * follows the current curve and flip state.
	 */
	private void updatePreview() {
		// The resource path is the file separator, then the curve number, then a fixed suffix;
		// curve 3, for example, gives the separator followed by "3" and the suffix.
		File file = WobHandler.getWobResourceAsFile(properties._getWobModel().getId(),
				File.separator + "" + getSelectedChoice() + xorDecode("")); //$NON-NLS-1$
		previewPanel.setImageFile(file);
		// The flips are applied to the panel's drawing, not to the file, so toggling them needs no
		// new image.
		previewPanel.flipH(flipHorizontalCheck.isSelected());
		previewPanel.flipV(flipVerticalCheck.isSelected());
		previewPanel.repaint();
	}

	/**
	 * Rows 0 to 4 match the compact layout; the preview takes column 2 of rows 1 and 2, row 5
	 * holds the curve strip across three columns, and rows 6 and 7 hold the flip boxes.
	 */
	private void layoutDetailed() {
		// Clearing first lets this method be called again on each toggle without piling up
		// duplicate components.
		contentPanel.removeAll();
		
		GridBagLayout gridBag = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		// A weight of 1.0/2 = 0.5 on both axes shares extra space evenly among the cells.
		gbc.weightx = 1.0D / 2D;
		gbc.weighty = 1.0D / 2D;
		gbc.insets = new Insets(3, 3, 3, 3);

		contentPanel.setLayout(gridBag);

		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 2;
		// The 25-pixel bottom inset separates the mode toggle from the value rows beneath it.
		gbc.insets = new Insets(3, 3, 25, 3);
		gridBag.setConstraints(detailsCheck, gbc);
		contentPanel.add(detailsCheck);
		
		gbc.insets = new Insets(3, 3, 3, 3);

		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		JLabel label0 = new JLabel(Messages.getString(xorDecode(""))); //$NON-NLS-1$
		gridBag.setConstraints(label0, gbc);
		contentPanel.add(label0);

		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 1;
		gridBag.setConstraints(secondValueField, gbc);
		contentPanel.add(secondValueField);

		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.NONE;
		JLabel label1 = new JLabel(Messages.getString(xorDecode(""))); //$NON-NLS-1$
		gridBag.setConstraints(label1, gbc);
		contentPanel.add(label1);

		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 1;
		gridBag.setConstraints(thirdValueField, gbc);
		contentPanel.add(thirdValueField);

		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridwidth = 1;
		JLabel label2 = new JLabel(Messages.getString(xorDecode(""))); //$NON-NLS-1$
		gridBag.setConstraints(label2, gbc);
		contentPanel.add(label2);

		gbc.gridx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		contentPanel.add(minValueField, gbc);
		
		gbc.gridx = 0;
		gbc.gridy = 4;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridwidth = 1;
		JLabel label4 = new JLabel(unitLabelText);
		contentPanel.add(label4, gbc);

		gbc.gridx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		contentPanel.add(modeCombo, gbc);
		
		// The 30-pixel left inset puts a gap between the value columns and the preview column.
		gbc.insets = new Insets(3, 30, 3, 3);
		gbc.gridx = 2;
		gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridwidth = 1;
		JLabel previewLabel = new JLabel(Messages.getString(xorDecode(""))); //$NON-NLS-1$
		gridBag.setConstraints(previewLabel, gbc);
		contentPanel.add(previewLabel);
		
		gbc.gridy = 2;
		gridBag.setConstraints(previewPanel, gbc);
		contentPanel.add(previewPanel);
		
		gbc.insets = new Insets(3, 3, 3, 3);

		// Twelve columns in one row alternate radio button and icon: curve n's button is at column
		// 2n-2 and its icon at 2n-1, so curve 4 uses columns 6 and 7.
		JPanel splineSelectionPanel = new JPanel();
		GridBagLayout subGridBag = new GridBagLayout();
		GridBagConstraints subgbc = new GridBagConstraints();
		subgbc.weightx = 1.0D / 2D;
		subgbc.weighty = 1.0D / 2D;
		subgbc.insets = new Insets(3, 3, 3, 3);
		splineSelectionPanel.setLayout(subGridBag);
		// Each button gets 20 pixels on its left and its icon 20 on its right, which groups each
		// pair and separates neighbouring pairs.
		subgbc.insets = new Insets(3, 20, 3, 0);
		subgbc.gridx = 0;
		subgbc.gridy = 0;
		subgbc.anchor = GridBagConstraints.EAST;
		subGridBag.setConstraints(choice1Radio, subgbc);
		splineSelectionPanel.add(choice1Radio);
		JLabel choice1Label = null;
		// If loading an icon throws, the label stays null and is still passed to setConstraints
		// and add below.
		try {
			choice1Label = new JLabel(new ImageIcon(WobHandler.getWobResource(properties._getWobModel().getId(),
					xorDecode("")))); //$NON-NLS-1$
		} catch (Exception e1) {
			System.out.println(e1);
		}
		subgbc.gridx = 1;
		subgbc.insets = new Insets(3, 3, 3, 20);
		subgbc.anchor = GridBagConstraints.WEST;
		subGridBag.setConstraints(choice1Label, subgbc);
		splineSelectionPanel.add(choice1Label);

		subgbc.insets = new Insets(3, 20, 3, 0);
		subgbc.gridx = 2;
		subgbc.gridy = 0;
		subgbc.anchor = GridBagConstraints.EAST;
		subGridBag.setConstraints(choice2Radio, subgbc);
		splineSelectionPanel.add(choice2Radio);
		JLabel choice2Label = null;
		try {
			choice2Label = new JLabel(new ImageIcon(WobHandler.getWobResource(properties._getWobModel().getId(),
					xorDecode("")))); //$NON-NLS-1$
		} catch (Exception e1) {
			System.out.println(e1);
		}
		subgbc.gridx = 3;
		subgbc.insets = new Insets(3, 3, 3, 20);
		subgbc.anchor = GridBagConstraints.WEST;
		subGridBag.setConstraints(choice2Label, subgbc);
		splineSelectionPanel.add(choice2Label);

		subgbc.insets = new Insets(3, 20, 3, 0);
		subgbc.gridx = 4;
		subgbc.gridy = 0;
		subgbc.anchor = GridBagConstraints.EAST;
		subGridBag.setConstraints(choice3Radio, subgbc);
		splineSelectionPanel.add(choice3Radio);
		JLabel choice3Label = null;
		try {
			choice3Label = new JLabel(new ImageIcon(WobHandler.getWobResource(properties._getWobModel().getId(),
					xorDecode("")))); //$NON-NLS-1$
		} catch (Exception e1) {
			System.out.println(e1);
		}
		subgbc.gridx = 5;
		subgbc.insets = new Insets(3, 3, 3, 20);
		subgbc.anchor = GridBagConstraints.WEST;
		subGridBag.setConstraints(choice3Label, subgbc);
		splineSelectionPanel.add(choice3Label);

		subgbc.insets = new Insets(3, 20, 3, 0);
		subgbc.gridx = 6;
		subgbc.gridy = 0;
		subgbc.anchor = GridBagConstraints.EAST;
		subGridBag.setConstraints(choice4Radio, subgbc);
		splineSelectionPanel.add(choice4Radio);
		JLabel choice4Label = null;
		try {
			choice4Label = new JLabel(new ImageIcon(WobHandler.getWobResource(properties._getWobModel().getId(),
					xorDecode("")))); //$NON-NLS-1$
		} catch (Exception e1) {
			System.out.println(e1);
		}
		subgbc.gridx = 7;
		subgbc.insets = new Insets(3, 3, 3, 20);
		subgbc.anchor = GridBagConstraints.WEST;
		subGridBag.setConstraints(choice4Label, subgbc);
		splineSelectionPanel.add(choice4Label);

		subgbc.insets = new Insets(3, 20, 3, 0);
		subgbc.gridx = 8;
		subgbc.gridy = 0;
		subgbc.anchor = GridBagConstraints.EAST;
		subGridBag.setConstraints(choice5Radio, subgbc);
		splineSelectionPanel.add(choice5Radio);
		JLabel choice5Label = null;
		try {
			choice5Label = new JLabel(new ImageIcon(WobHandler.getWobResource(properties._getWobModel().getId(),
					xorDecode("")))); //$NON-NLS-1$
		} catch (Exception e1) {
			System.out.println(e1);
		}
		subgbc.gridx = 9;
		subgbc.insets = new Insets(3, 3, 3, 20);
		subgbc.anchor = GridBagConstraints.WEST;
		subGridBag.setConstraints(choice5Label, subgbc);
		splineSelectionPanel.add(choice5Label);

		subgbc.insets = new Insets(3, 20, 3, 0);
		subgbc.gridx = 10;
		subgbc.gridy = 0;
		subgbc.anchor = GridBagConstraints.EAST;
		subGridBag.setConstraints(choice6Radio, subgbc);
		splineSelectionPanel.add(choice6Radio);
		JLabel choice6Label = null;
		try {
			choice6Label = new JLabel(new ImageIcon(WobHandler.getWobResource(properties._getWobModel().getId(),
					xorDecode("")))); //$NON-NLS-1$
		} catch (Exception e1) {
			System.out.println(e1);
		}
		subgbc.gridx = 11;
		subgbc.insets = new Insets(3, 3, 3, 20);
		subgbc.anchor = GridBagConstraints.WEST;
		subGridBag.setConstraints(choice6Label, subgbc);
		splineSelectionPanel.add(choice6Label);

		// The 40-pixel top inset sets the curve strip apart from the value rows; gridwidth 3 lets
		// it span both value columns and the preview column.
		gbc.gridx = 0;
		gbc.gridy = 5;
		gbc.insets = new Insets(40, 3, 3, 3);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridwidth = 3;
		gridBag.setConstraints(splineSelectionPanel, gbc);
		contentPanel.add(splineSelectionPanel);
		
		gbc.gridx = 0;
		gbc.gridy = 6;
		gbc.insets = new Insets(3, 15, 3, 3);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = 1;
		gridBag.setConstraints(flipVerticalCheck, gbc);
		contentPanel.add(flipVerticalCheck);

		gbc.gridx = 0;
		gbc.gridy = 7;
		gbc.insets = new Insets(3, 15, 3, 3);
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridwidth = 1;
		gridBag.setConstraints(flipHorizontalCheck, gbc);
		contentPanel.add(flipHorizontalCheck);


		// Resizing comes before the preview redraw so the dialog is packed around the new set of
		// components.
		resizeDialog();
		
		updatePreview();
	}
	
	/**
	 * Does nothing when getDialog returns null.
	 */
	private void resizeDialog() {
		JDialog dialog=getDialog();
		if (dialog!=null) {
			// pack sizes the dialog to its contents, and setSize then applies the preferred size
			// again so that switching layouts can also shrink it.
			dialog.pack();
			dialog.setSize(dialog.getPreferredSize());
		}
	}

	/**
	 * Builds the same five rows as the detailed layout, without the preview, curve strip or flip
	 * boxes; those keep their state and can still be applied.
	 */
	private void layoutCompact() {
		contentPanel.removeAll();
		
		GridBagLayout gridBag = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.weightx = 1.0D / 2D;
		gbc.weighty = 1.0D / 2D;
		gbc.insets = new Insets(3, 3, 3, 3);

		contentPanel.setLayout(gridBag);

		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 2;
		gbc.insets = new Insets(3, 3, 25, 3);
		gridBag.setConstraints(detailsCheck, gbc);
		contentPanel.add(detailsCheck);

		gbc.insets = new Insets(3, 3, 3, 3);

		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		JLabel label0 = new JLabel(Messages.getString(xorDecode(""))); //$NON-NLS-1$
		gridBag.setConstraints(label0, gbc);
		contentPanel.add(label0);

		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 1;
		gridBag.setConstraints(secondValueField, gbc);
		contentPanel.add(secondValueField);

		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.NONE;
		JLabel label1 = new JLabel(Messages.getString(xorDecode(""))); //$NON-NLS-1$
		gridBag.setConstraints(label1, gbc);
		contentPanel.add(label1);

		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 1;
		gridBag.setConstraints(thirdValueField, gbc);
		contentPanel.add(thirdValueField);

		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridwidth = 1;
		JLabel label2 = new JLabel(Messages.getString(xorDecode(""))); //$NON-NLS-1$
		gridBag.setConstraints(label2, gbc);
		contentPanel.add(label2);

		gbc.gridx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gridBag.setConstraints(minValueField, gbc);
		contentPanel.add(minValueField);
		
		gbc.gridx = 0;
		gbc.gridy = 4;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridwidth = 1;
		JLabel label4 = new JLabel(unitLabelText);
		contentPanel.add(label4, gbc);

		gbc.gridx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		contentPanel.add(modeCombo, gbc);

		// The preview is not redrawn here because it is not shown in this layout.
		resizeDialog();
	}
	
	/**
	 * Detail-mode events rebuild the whole layout, and every other event (radio buttons and flip
	 * boxes) only redraws the preview.
	 */
	public void actionPerformed(ActionEvent ev) {
		if (ev.getActionCommand().equals(xorDecode(""))) { //$NON-NLS-1$
			if (detailsCheck.isSelected())
				layoutDetailed();
			else
				layoutCompact();
		} else {
			updatePreview();
		}
	}
	
	/**
	 * Writes every widget back, including the controls hidden in compact mode, so their values
	 * persist; getSelectedChoice falls back to 6 when no curve is chosen.
	 */
	@Override
	public void apply() {
		properties.setDuration(minValueField.getDouble());
		properties.setStartValue(secondValueField.getDouble());
		properties.setStopValue(thirdValueField.getDouble());		
		properties.setSelectedCurve(getSelectedChoice());
		properties.setFlipCurveV(flipVerticalCheck.isSelected());
		properties.setFlipCurveH(flipHorizontalCheck.isSelected());		
		properties.setAdvancedMode(detailsCheck.isSelected());
		properties.setStartupMode(modeCombo.getSelectedIndex());
	}
	
	/**
	 * Checks the start, stop and duration fields in that order; && stops at the first field that
	 * fails, so later fields are not checked.
	 */
	@Override
	public boolean validateInput() {
		return secondValueField.check() && thirdValueField.check() && minValueField.check(); 
	}
	
	// XORs each char with a key chosen by its position modulo 5
	private static String xorDecode(String data) {
        // Works on a copy of the characters, leaving the argument unchanged.
        char[] d = data.toCharArray();
        final int l = d.length ;
        // The key cycles every five positions: position 7 gives 7 % 5 = 2, so its key is 81.
        // Because XOR undoes itself, applying the same keys twice returns the input.
        for (int i = 0; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 124;
                    break;
                default:
                    key = 97;
                    break;
            }
            d[i] = (char) (d[i] ^ key);
        }
        return new String(d);
	}
}
