/*
 * Builds a Swing editor for one MathProperties object and copies the edited values back into it.
 * init casts the given properties, builds every control and seeds it from the stored values.
 * actionPerformed keeps the operator combos and the second operand's enabled state in step with
 * the chosen operator radio. apply writes the controls back into the same object. init must run
 * before either other method, because every control field stays null until then.
 */
package wobs.math;

import com.galnotec.gui.misc.NumberTextField;
import com.galnotec.project.WobProperties;
import com.galnotec.project.WobPropertiesPanel;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class MathPropertiesPanel extends WobPropertiesPanel implements
		ActionListener {

	private JComboBox singleOpCombo;

	private JComboBox doubleOpCombo;

	private JRadioButton singleOpRadio;

	private JRadioButton doubleOpRadio;

	private JRadioButton outputRadio1;

	private JRadioButton outputRadio2;

	private JRadioButton outputRadio3;

	private JRadioButton outputRadio0;

	private NumberTextField operandAField;

	private NumberTextField operandBField;

	private JLabel operandALabel;

	private JLabel operandBLabel;

	private JCheckBox sendAtStartupBox;

	/**
	 * The object given to init. apply writes into this same instance, so edits reach the caller's
	 * object without anything being returned.
	 */
	private MathProperties properties;

	/**
	 * Registered only on the two operator radios. Because they share a ButtonGroup, one of them is
	 * selected after a click, so one combo is enabled and the other disabled. Operand B and its
	 * label are enabled only while the two-operand radio is selected.
	 */
	public void actionPerformed(ActionEvent ae) {
		if (this.doubleOpRadio.isSelected()) {
			this.doubleOpCombo.setEnabled(true);
		} else {
			this.doubleOpCombo.setEnabled(false);
		}

		if (this.singleOpRadio.isSelected()) {
			this.singleOpCombo.setEnabled(true);
		} else {
			this.singleOpCombo.setEnabled(false);
		}

		if (this.doubleOpRadio.isSelected()) {
			this.operandBField.setEnabled(true);
			this.operandBLabel.setEnabled(true);
		} else {
			this.operandBField.setEnabled(false);
			this.operandBLabel.setEnabled(false);
		}

	}

	public void init(WobProperties module_properties) {
		// module_properties must be a MathProperties, or this cast throws ClassCastException.
		this.properties = (MathProperties) module_properties;
		JPanel pan = new JPanel();
		// put panel into flow layout
		this.setLayout(new FlowLayout());
		this.add(pan);
		GridBagConstraints gbc = new GridBagConstraints();

		pan.setLayout(new GridBagLayout());
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.insets = new Insets(5, 5, 5, 5);

		gbc.gridx = 0;
		gbc.gridy = 0;
		JPanel opPanel = new JPanel();
		opPanel.setBorder(new TitledBorder(new EtchedBorder(), Messages
				.getString(decode("")))); //$NON-NLS-1$

		// The operator panel is a two-column grid: radios in column 0 and combos in column 1, with
		// the single-operand row above the two-operand row.
		GridBagConstraints opGBC = new GridBagConstraints();
		opPanel.setLayout(new GridBagLayout());
		opGBC.weightx = 1.0;
		opGBC.weighty = 1.0;
		opGBC.insets = new Insets(5, 5, 5, 5);
		opGBC.gridx = 0;
		opGBC.gridy = 0;
		singleOpRadio = new JRadioButton(Messages
				.getString(decode("")), this.properties
				.isSingleOp()); //$NON-NLS-1$
		singleOpRadio.addActionListener(this);
		singleOpCombo = new JComboBox();
		// No action event fires while the controls are built, so the initial enabled states here
		// and below repeat by hand what actionPerformed would set.
		singleOpCombo.setEnabled(this.properties.isSingleOp());
		// Fifteen entries give single-operand indices 0 to 14. MathProperties.writeData sends such
		// an index unchanged.
		singleOpCombo.addItem(Messages.getString(decode(""))); //$NON-NLS-1$
		singleOpCombo.addItem(Messages.getString(decode(""))); //$NON-NLS-1$
		singleOpCombo.addItem(Messages.getString(decode(""))); //$NON-NLS-1$
		singleOpCombo.addItem(Messages.getString(decode(""))); //$NON-NLS-1$
		singleOpCombo.addItem(Messages.getString(decode(""))); //$NON-NLS-1$
		singleOpCombo.addItem(Messages.getString(decode(""))); //$NON-NLS-1$
		singleOpCombo.addItem(Messages.getString(decode(""))); //$NON-NLS-1$
		singleOpCombo.addItem(Messages.getString(decode(""))); //$NON-NLS-1$
		singleOpCombo.addItem(Messages.getString(decode(""))); //$NON-NLS-1$
		singleOpCombo.addItem(Messages.getString(decode(""))); //$NON-NLS-1$
		singleOpCombo.addItem(Messages.getString(decode(""))); //$NON-NLS-1$
		singleOpCombo.addItem(Messages.getString(decode(""))); //$NON-NLS-1$
		singleOpCombo.addItem(Messages.getString(decode(""))); //$NON-NLS-1$
		singleOpCombo.addItem(Messages.getString(decode(""))); //$NON-NLS-1$
		singleOpCombo.addItem(Messages.getString(decode(""))); //$NON-NLS-1$

		// JComboBox.setSelectedIndex throws IllegalArgumentException for an index below -1 or at
		// or past the item count. A stored index must therefore fit the 15 entries here, and the 9
		// double-operand entries below.
		singleOpCombo.setSelectedIndex(this.properties.getSingleOpIndex());
		singleOpCombo.setEditable(false);
		opPanel.add(singleOpRadio, opGBC);
		opGBC.gridx = 1;
		opGBC.fill = GridBagConstraints.HORIZONTAL;
		opPanel.add(singleOpCombo, opGBC);
		opGBC.gridx = 0;
		opGBC.gridy = 1;
		doubleOpRadio = new JRadioButton(Messages
				.getString(decode("")), !this.properties
				.isSingleOp()); //$NON-NLS-1$
		doubleOpRadio.addActionListener(this);
		doubleOpCombo = new JComboBox();
		doubleOpCombo.setEnabled(!this.properties.isSingleOp());
		// Nine entries give indices 0 to 8. writeData sends doubleOpIndex + 15, so the third entry
		// (index 2) goes out as 17. Two-operand codes thus span 15 to 23, just past the
		// single-operand range.
		doubleOpCombo.addItem(Messages.getString(decode(""))); //$NON-NLS-1$
		doubleOpCombo.addItem(Messages.getString(decode(""))); //$NON-NLS-1$
		doubleOpCombo.addItem(Messages.getString(decode(""))); //$NON-NLS-1$
		doubleOpCombo.addItem(Messages.getString(decode(""))); //$NON-NLS-1$
		doubleOpCombo.addItem(Messages.getString(decode(""))); //$NON-NLS-1$
		doubleOpCombo.addItem(Messages.getString(decode(""))); //$NON-NLS-1$
		doubleOpCombo.addItem(Messages.getString(decode(""))); //$NON-NLS-1$
		doubleOpCombo.addItem(Messages.getString(decode(""))); //$NON-NLS-1$
		doubleOpCombo.addItem(Messages.getString(decode(""))); //$NON-NLS-1$

		doubleOpCombo.setSelectedIndex(this.properties.getDoubleOpIndex());
		doubleOpCombo.setEditable(false);
		opGBC.fill = GridBagConstraints.NONE;
		opPanel.add(doubleOpRadio, opGBC);
		opGBC.gridx = 1;
		opGBC.fill = GridBagConstraints.HORIZONTAL;
		opPanel.add(doubleOpCombo, opGBC);
		// Grouping makes the radios exclusive. Their initial flags come from isSingleOp and its
		// negation, so exactly one starts selected.
		ButtonGroup group1 = new ButtonGroup();
		group1.add(singleOpRadio);
		group1.add(doubleOpRadio);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		pan.add(opPanel, gbc);

		JPanel panOps = new JPanel();
		panOps.setBorder(new TitledBorder(new EtchedBorder(), Messages
				.getString(decode("")))); //$NON-NLS-1$	
		GridBagConstraints gbc2 = new GridBagConstraints();

		panOps.setLayout(new GridBagLayout());
		gbc2.weighty = 1.0;
		gbc2.insets = new Insets(3, 3, 3, 3);
		gbc2.weightx = 1.0;
		operandALabel = new JLabel(Messages
				.getString(decode(""))); //$NON-NLS-1$
		gbc2.gridx = 0;
		gbc2.gridy = 0;
		gbc2.anchor = GridBagConstraints.EAST;
		panOps.add(operandALabel, gbc2);
		operandAField = new NumberTextField(new Double(this.properties
				.getOperandA()));
		gbc2.gridx = 1;
		gbc2.gridy = 0;
		// Weight 10 lets the field column take most of the spare width. It is reset to 1
		// afterwards so the next label does not inherit it.
		gbc2.weightx = 10.0;
		gbc2.fill = GridBagConstraints.HORIZONTAL;
		panOps.add(operandAField, gbc2);
		gbc2.weightx = 1.0;

		operandBLabel = new JLabel(Messages
				.getString(decode(""))); //$NON-NLS-1$
		operandBLabel.setEnabled(!this.properties.isSingleOp());
		gbc2.gridx = 0;
		gbc2.gridy = 1;
		gbc2.fill = GridBagConstraints.NONE;
		panOps.add(operandBLabel, gbc2);
		operandBField = new NumberTextField(new Double(this.properties
				.getOperandB()));
		gbc2.gridx = 1;
		gbc2.gridy = 1;
		gbc2.weightx = 10.0;
		operandBField.setEnabled(!this.properties.isSingleOp());
		gbc2.fill = GridBagConstraints.HORIZONTAL;
		panOps.add(operandBField, gbc2);

		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 2;
		pan.add(panOps, gbc);

		JPanel panOutputs = new JPanel();
		panOutputs.setBorder(new TitledBorder(new EtchedBorder(), Messages
				.getString(decode("")))); //$NON-NLS-1$	

		panOutputs.setLayout(new BoxLayout(panOutputs, BoxLayout.Y_AXIS));
		outputRadio1 = new JRadioButton(Messages
				.getString(decode(""))); //$NON-NLS-1$

		outputRadio2 = new JRadioButton(Messages
				.getString(decode(""))); //$NON-NLS-1$
		outputRadio3 = new JRadioButton(Messages
				.getString(decode(""))); //$NON-NLS-1$
		outputRadio0 = new JRadioButton(Messages
				.getString(decode(""))); //$NON-NLS-1$

		// Only stored values 0 to 3 select a radio. Any other value leaves all four unselected,
		// and apply then keeps the old outputIndex, because none of its branches match.
		switch (this.properties.getOutputIndex()) {
		case 0:
			this.outputRadio0.setSelected(true);
			break;
		case 1:
			this.outputRadio1.setSelected(true);
			break;
		case 2:
			this.outputRadio2.setSelected(true);
			break;
		case 3:
			this.outputRadio3.setSelected(true);
			break;
		}

		ButtonGroup group2 = new ButtonGroup();
		group2.add(outputRadio1);
		group2.add(outputRadio2);
		group2.add(outputRadio3);
		group2.add(outputRadio0);

		// The radios are added in the order 1, 2, 3, 0, so the index-0 option is shown last but
		// still maps to index 0.
		panOutputs.add(this.outputRadio1);
		panOutputs.add(this.outputRadio2);
		panOutputs.add(this.outputRadio3);
		panOutputs.add(this.outputRadio0);
		
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 2;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		pan.add(panOutputs, gbc);
		// fill is reset so the checkbox added below keeps its natural width.
		gbc.fill = GridBagConstraints.NONE;

		this.sendAtStartupBox = new JCheckBox(Messages
				.getString(decode("")), this.properties //$NON-NLS-1$
				.isSendAtStartup());
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.WEST;

		pan.add(sendAtStartupBox, gbc);
	}

	/**
	 * Both combo indices and both operands are saved whichever radio is selected, so the inactive
	 * operator choice and operand B survive a later switch back.
	 */
	public void apply() {

		this.properties.setSingleOpIndex(this.singleOpCombo.getSelectedIndex());
		this.properties.setDoubleOpIndex(this.doubleOpCombo.getSelectedIndex());
		// Only the single-operand radio is read. Since the group keeps one of the two selected,
		// false here means the two-operand choice.
		this.properties.setSingleOp(this.singleOpRadio.isSelected());

		if (this.outputRadio1.isSelected()) {
			this.properties.setOutputIndex(1);
		} else if (this.outputRadio2.isSelected()) {
			this.properties.setOutputIndex(2);
		} else if (this.outputRadio3.isSelected()) {
			this.properties.setOutputIndex(3);
		} else if (this.outputRadio0.isSelected()) {
			this.properties.setOutputIndex(0);
		}

		this.properties.setOperandA(this.operandAField.getDouble());
		this.properties.setOperandB(this.operandBField.getDouble());
		this.properties.setSendAtStartup(this.sendAtStartupBox.isSelected());

	}

	// Decodes an obfuscated string literal.
	private static String decode(String s) {
		// Each character is XORed with a key chosen by i % 5, so the key repeats every five
		// positions. XOR undoes itself, so applying the same cycle twice restores the input.
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 49;
				break;
			case 1:
				key = 123;
				break;
			case 2:
				key = 86;
				break;
			case 3:
				key = 65;
				break;
			default:
				key = 120;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}

}
