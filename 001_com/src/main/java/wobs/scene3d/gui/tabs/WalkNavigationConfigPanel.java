/*
 * Builds a Swing settings panel for walking navigation and keeps it in step with the scene held by
 * a Scene3DDataModel. The constructor copies scene floats 12 to 14, booleans 10 to 12 and float 2
 * of node 2, and the key array stored as int array 6 of node 2, into number fields, check boxes, a
 * slider and key fields, where keyFieldN always mirrors slot N. Widget events come back through
 * actionPerformed, which writes single values to the scene or, for key changes, rebuilds the whole
 * array in applyKeys. Presets are binary files that the save branch writes and loadSettings reads
 * back in one fixed order.
 */
package wobs.scene3d.gui.tabs;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import wobs.scene3d.GBC;
import wobs.scene3d.Messages;
import wobs.scene3d.Scene3DDataModel;
import wobs.scene3d.gui.widgets.KeyConfiguratorField;
import wobs.scene3d.gui.widgets.NumberFieldWithFocusAction;
import wobs.scene3d.gui.widgets.Slider;
import wobs.scene3d.player.ArrayWrapper;
import wobs.scene3d.util.Utils;

/**
 * Serves as the ActionListener for every widget and button and as the ItemListener of the preset
 * combo, so all dispatch runs through actionPerformed and itemStateChanged by comparing event
 * sources.
 */
public class WalkNavigationConfigPanel extends JPanel implements ActionListener, ItemListener {

	private static final long serialVersionUID = -790654714850934206L;

	/**
	 * Seeded from scene float 12.
	 */
	private NumberFieldWithFocusAction heightField;

	/**
	 * Seeded from scene float 13; preset files store it first.
	 */
	private NumberFieldWithFocusAction radiusField;

	/**
	 * Seeded from scene float 14.
	 */
	private NumberFieldWithFocusAction stepField;

	/**
	 * The three check boxes start from booleans 10, 11 and 12 of scene node 2.
	 */
	private JCheckBox mouseInvertCheck;

	private JCheckBox flyCheck;
	
	private JCheckBox jumpCheck;
	
	/**
	 * Slider position 0 to 100 maps inversely to float 2 of node 2; see the constructor and
	 * actionPerformed.
	 */
	private Slider speedSlider;
	
	/**
	 * Mode selectors, each paired with the key field of the same number; actionPerformed passes
	 * the selected index to that field's setMode.
	 */
	private JComboBox keyCombo0;

	private JComboBox keyCombo1;

	private JComboBox keyCombo2;
	
	private JComboBox keyCombo20;

	private JComboBox keyCombo22;
	
	/**
	 * Delete removes the preset file chosen in presetCombo; save asks for a name and writes the
	 * current fields.
	 */
	private JButton deleteButton;
	
	private JButton saveButton;
	
	/**
	 * Holds a message label first, then one entry per preset file; a selection change reaches
	 * itemStateChanged.
	 */
	private JComboBox presetCombo;

	/**
	 * keyFieldN edits slot N of the key array; applyKeys writes the fields back by the same index,
	 * and preset files store them in ascending order 0 to 22.
	 */
	private KeyConfiguratorField keyField0;

	private KeyConfiguratorField keyField1;

	private KeyConfiguratorField keyField2;

	private KeyConfiguratorField keyField20;

	private KeyConfiguratorField keyField22;

	private KeyConfiguratorField keyField3;

	private KeyConfiguratorField keyField4;

	private KeyConfiguratorField keyField5;

	private KeyConfiguratorField keyField6;

	private KeyConfiguratorField keyField7;

	private KeyConfiguratorField keyField8;

	private KeyConfiguratorField keyField9;

	private KeyConfiguratorField keyField10;

	private KeyConfiguratorField keyField11;

	private KeyConfiguratorField keyField12;

	private KeyConfiguratorField keyField13;

	private KeyConfiguratorField keyField14;

	private KeyConfiguratorField keyField15;

	private KeyConfiguratorField keyField16;

	private KeyConfiguratorField keyField17;

	private KeyConfiguratorField keyField18;

	private KeyConfiguratorField keyField19;

	private KeyConfiguratorField keyField21;

	/**
	 * Source of every initial value and target of every change made in this panel.
	 */
	private Scene3DDataModel dataModel;

	/**
	 * Shared item list for the five mode combos; a combo's selected index is used directly as a
	 * KeyConfiguratorField mode, so the entry order must match the modes getMode returns.
	 */
	private String[] comboItems = { 
			Messages.getString(decryptString("")), 
			Messages.getString(decryptString("")), 
			Messages.getString(decryptString("")), 
			Messages.getString(decryptString("")),

	};

	/**
	 * Builds every widget from the current scene values and stacks the groups top to bottom:
	 * presets, dimensions, options, speed, the key rows with modes, view keys and function keys.
	 * The scene's key array must hold at least 23 entries, since indices 0 to 22 are read.
	 */
	public WalkNavigationConfigPanel(Scene3DDataModel model) {
		dataModel = model;
		
		presetCombo = new JComboBox(); 
		presetCombo.addItem(Messages.getString(decryptString(""))); //$NON-NLS-1$
		
		// Each file with the preset suffix becomes an entry with its last four characters cut off;
		// loadSettings, delete and save append the suffix again to rebuild the file name.
		String[] arr = Utils.getAppDataDir().list();
		for (int i = 0; i < arr.length; i++) {
			if (arr[i].endsWith(decryptString(""))) { //$NON-NLS-1$
				String name = arr[i].substring(0, arr[i].length() - 4);
				presetCombo.addItem(name);
			}
		}
		
		presetCombo.setMaximumRowCount(14);
		presetCombo.addItemListener(this);	
		// Selects the first entry, which is the message label added above rather than a preset
		// name.
		presetCombo.setSelectedIndex(0);
		
		deleteButton = new JButton(Messages.getString(decryptString(""))); //$NON-NLS-1$
		deleteButton.addActionListener(this);
		saveButton = new JButton(Messages.getString(decryptString(""))); //$NON-NLS-1$
		saveButton.addActionListener(this);
		
		JPanel presetPanel = new JPanel(new FlowLayout());
		presetPanel.setBorder(new TitledBorder(new EtchedBorder(), Messages.getString(decryptString(""))));
		presetPanel.add(presetCombo);
		presetPanel.add(deleteButton);
		presetPanel.add(saveButton);
		
		
		// Seeded with the scene's float widened to Double; edits reach the scene only through
		// actionPerformed.
		heightField = new NumberFieldWithFocusAction(new Double(model
				.getGuiScene().getFloat(12)), 5, this);

		radiusField = new NumberFieldWithFocusAction(new Double(model
				.getGuiScene().getFloat(13)), 5, this);

		stepField = new NumberFieldWithFocusAction(new Double(model
				.getGuiScene().getFloat(14)), 5, this);

		JPanel dimensionPanel = new JPanel(new GridBagLayout());
		dimensionPanel.setBorder(new TitledBorder(new EtchedBorder(),
				Messages.getString(decryptString("")))); //$NON-NLS-1$
		dimensionPanel.add(new JLabel(Messages.getString(decryptString(""))), //$NON-NLS-1$
				GBC.create(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, 4, 0, 0,
						0));
		dimensionPanel.add(heightField, GBC.create(1, 0, 1, 1, 1, 0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));
		dimensionPanel.add(new JLabel(Messages.getString(decryptString(""))), //$NON-NLS-1$
				GBC.create(4, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, 4, 0, 0,
						0));
		dimensionPanel.add(stepField, GBC.create(5, 0, 1, 1, 1, 0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0, 4, 0, 0));

		mouseInvertCheck = new JCheckBox(Messages.getString(decryptString(""))); //$NON-NLS-1$
		flyCheck = new JCheckBox(Messages.getString(decryptString(""))); //$NON-NLS-1$
		jumpCheck = new JCheckBox(Messages.getString(decryptString(""))); //$NON-NLS-1$
		// The check boxes show node 2's current flags before their listeners are attached.
		mouseInvertCheck.setSelected(model.getGuiScene().getNode(2)
				.getBoolean(10));
		flyCheck.setSelected(model.getGuiScene().getNode(2).getBoolean(11));
		jumpCheck.setSelected(model.getGuiScene().getNode(2).getBoolean(12));
		mouseInvertCheck.addActionListener(this);
		flyCheck.addActionListener(this);
		jumpCheck.addActionListener(this);

		JPanel configPanel = new JPanel(new GridBagLayout());
		configPanel.setBorder(new TitledBorder(new EtchedBorder(),
				Messages.getString(decryptString("")))); //$NON-NLS-1$
		configPanel.add(mouseInvertCheck,
				GBC.create(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));
		configPanel.add(jumpCheck,
				GBC.create(5, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0, 4, 0, 0));
		
		// Inverted mapping: position = 100 - speed / 0.0099, clamped at 0 and truncated to int.
		// Speed 0.198 gives 100 - 20 = 80, speed 0 gives 100, and any speed of 0.99 or more gives
		// 0.
		int position = (int) Math.max(0.0, (100.0 - model.getGuiScene().getNode(2).getFloat(2)/0.0099));
		speedSlider = new Slider(
				Messages.getString(decryptString("")), 0,100, position, this);

		// Read once here; later changes to the scene array are not seen except by refreshLastKey.
		int[] walkKeys=model.getGuiScene().getNode(2).getIntArray(6);
		
		// Keys 0, 1, 2, 20 and 22 each get a mode combo; a combo change sets the paired field's
		// mode and then reapplies every key.
		keyField0 = new KeyConfiguratorField(this,walkKeys[0]);
		keyCombo0 = new JComboBox(comboItems);
		keyCombo0.addActionListener(this);

		keyField1 = new KeyConfiguratorField(this,walkKeys[1]);
		keyCombo1 = new JComboBox(comboItems);
		keyCombo1.addActionListener(this);

		keyField2 = new KeyConfiguratorField(this,walkKeys[2]);
		keyCombo2 = new JComboBox(comboItems);
		keyCombo2.addActionListener(this);
		
		keyField20 = new KeyConfiguratorField(this,walkKeys[20]);
		keyCombo20 = new JComboBox(comboItems);
		keyCombo20.addActionListener(this);

		keyField22 = new KeyConfiguratorField(this,walkKeys[22]);
		keyCombo22 = new JComboBox(comboItems);
		keyCombo22.addActionListener(this);

		// Rows show keys 0, 2, 1, 20 and 22 from top to bottom, each row being label, key field,
		// label and mode combo.
		JPanel forwardPanel = new JPanel(new GridBagLayout());
		forwardPanel.setBorder(new TitledBorder(new EtchedBorder(),
				Messages.getString(decryptString("")))); //$NON-NLS-1$
		forwardPanel.add(
				new JLabel(Messages.getString(decryptString(""))), //$NON-NLS-1$
				GBC.create(0, 0, 1, 1, 0, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, 0, 0, 0,
						0));
		forwardPanel.add(keyField0, GBC.create(1, 0, 1, 1, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));
		forwardPanel.add(new JLabel(Messages
				.getString(decryptString(""))), GBC.create(2, 0, 1, 1, 0, 1, //$NON-NLS-1$
				GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0));
		forwardPanel.add(keyCombo0,
				GBC.create(3, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0));

		forwardPanel.add(new JLabel(Messages.getString(decryptString(""))), //$NON-NLS-1$
				GBC.create(0, 1, 1, 1, 0, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, 0, 0, 0,
						0));
		forwardPanel.add(keyField2, GBC.create(1, 1, 1, 1, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));
		forwardPanel.add(new JLabel(Messages
				.getString(decryptString(""))), GBC.create(2, 1, 1, 1, 0, 1, //$NON-NLS-1$
				GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0));
		forwardPanel.add(keyCombo2,
				GBC.create(3, 1, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0));

		forwardPanel.add(new JLabel(Messages.getString(decryptString(""))), //$NON-NLS-1$
				GBC.create(0, 2, 1, 1, 0, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, 0, 0, 0,
						0));
		forwardPanel.add(keyField1, GBC.create(1, 2, 1, 1, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));
		forwardPanel.add(new JLabel(Messages
				.getString(decryptString(""))), GBC.create(2, 2, 1, 1, 0, 1, //$NON-NLS-1$
				GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0));
		forwardPanel.add(keyCombo1,
				GBC.create(3, 2, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0));

		forwardPanel.add(new JLabel(Messages.getString(decryptString(""))), //$NON-NLS-1$
				GBC.create(0, 3, 1, 1, 0, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, 0, 0, 0,
						0));
		forwardPanel.add(keyField20, GBC.create(1, 3, 1, 1, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));
		forwardPanel.add(new JLabel(Messages
				.getString(decryptString(""))), GBC.create(2, 3, 1, 1, 0, 1, //$NON-NLS-1$
				GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0));
		forwardPanel.add(keyCombo20,
				GBC.create(3, 3, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0));

		forwardPanel.add(new JLabel(Messages.getString(decryptString(""))), //$NON-NLS-1$
				GBC.create(0, 4, 1, 1, 0, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, 0, 0, 0,
						0));
		forwardPanel.add(keyField22, GBC.create(1, 4, 1, 1, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));
		forwardPanel.add(new JLabel(Messages
				.getString(decryptString(""))), GBC.create(2, 4, 1, 1, 0, 1, //$NON-NLS-1$
				GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0));
		forwardPanel.add(keyCombo22,
				GBC.create(3, 4, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0));
		
		
		// Keys 3 to 14 are created together; viewPanel shows 3, 4, 5, 6, 9, 10, 11 and 12, while
		// preset files store all twelve.
		keyField3 = new KeyConfiguratorField(this,walkKeys[3]);
		keyField4 = new KeyConfiguratorField(this,walkKeys[4]);
		keyField5 = new KeyConfiguratorField(this,walkKeys[5]);
		keyField6 = new KeyConfiguratorField(this,walkKeys[6]);
		keyField7 = new KeyConfiguratorField(this,walkKeys[7]);
		keyField8 = new KeyConfiguratorField(this,walkKeys[8]);
		keyField9 = new KeyConfiguratorField(this,walkKeys[9]);
		keyField10 = new KeyConfiguratorField(this,walkKeys[10]);
		keyField11 = new KeyConfiguratorField(this,walkKeys[11]);
		keyField12 = new KeyConfiguratorField(this,walkKeys[12]);
		keyField13 = new KeyConfiguratorField(this,walkKeys[13]);
		keyField14 = new KeyConfiguratorField(this,walkKeys[14]);

		JPanel viewPanel = new JPanel(new GridBagLayout());
		viewPanel.setBorder(new TitledBorder(new EtchedBorder(),
				Messages.getString(decryptString("")))); //$NON-NLS-1$
		viewPanel.add(
				new JLabel(Messages.getString(decryptString(""))), //$NON-NLS-1$
				GBC.create(0, 0, 1, 1, 0, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, 0, 0, 0,
						0));
		viewPanel.add(keyField3, GBC.create(1, 0, 1, 1, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0));
		viewPanel.add(new JLabel(Messages
				.getString(decryptString(""))), //$NON-NLS-1$
				GBC.create(2, 0, 1, 1, 0, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, 0, 0, 0,
						0));
		viewPanel.add(keyField4, GBC.create(3, 0, 1, 1, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0));
		viewPanel.add(new JLabel(Messages.getString(decryptString(""))), //$NON-NLS-1$
				GBC.create(0, 1, 1, 1, 0, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, 0, 0, 0,
						0));
		viewPanel.add(keyField5, GBC.create(1, 1, 1, 1, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0));
		viewPanel.add(new JLabel(Messages.getString(decryptString(""))), //$NON-NLS-1$
				GBC.create(2, 1, 1, 1, 0, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, 0, 0, 0,
						0));
		viewPanel.add(keyField6, GBC.create(3, 1, 1, 1, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0));
		viewPanel.add(new JLabel(Messages.getString(decryptString(""))), //$NON-NLS-1$
				GBC.create(0, 3, 1, 1, 0, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, 0, 0, 0,
						0));
		viewPanel.add(keyField9, GBC.create(1, 3, 1, 1, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0));
		viewPanel.add(new JLabel(Messages.getString(decryptString(""))), //$NON-NLS-1$
				GBC.create(2, 3, 1, 1, 0, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, 0, 0, 0,
						0));
		viewPanel.add(keyField10, GBC.create(3, 3, 1, 1, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0));
		viewPanel.add(new JLabel(Messages.getString(decryptString(""))), //$NON-NLS-1$
				GBC.create(0, 4, 1, 1, 0, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, 0, 0, 0,
						0));
		viewPanel.add(keyField11, GBC.create(1, 4, 1, 1, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0));
		viewPanel.add(new JLabel(Messages.getString(decryptString(""))), //$NON-NLS-1$
				GBC.create(2, 4, 1, 1, 0, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, 0, 0, 0,
						0));
		viewPanel.add(keyField12, GBC.create(3, 4, 1, 1, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0));

		// Function keys 15 to 19 and 21; the panel lists them in the order 15, 17, 16, 18, 19, 21.
		keyField15 = new KeyConfiguratorField(this,walkKeys[15]);
		keyField16 = new KeyConfiguratorField(this,walkKeys[16]);
		keyField17 = new KeyConfiguratorField(this,walkKeys[17]);
		keyField18 = new KeyConfiguratorField(this,walkKeys[18]);
		keyField19 = new KeyConfiguratorField(this,walkKeys[19]);
		keyField21 = new KeyConfiguratorField(this,walkKeys[21]);

		JPanel functionPanel = new JPanel(new GridBagLayout());
		functionPanel.setBorder(new TitledBorder(new EtchedBorder(),
				Messages.getString(decryptString("")))); //$NON-NLS-1$
		functionPanel.add(
				new JLabel(Messages.getString(decryptString(""))), //$NON-NLS-1$
				GBC.create(0, 0, 1, 1, 0, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, 0, 0, 0,
						0));
		functionPanel.add(keyField15, GBC.create(1, 0, 1, 1, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0));
		functionPanel.add(new JLabel(Messages.getString(decryptString(""))), //$NON-NLS-1$
				GBC.create(0, 1, 1, 1, 0, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, 0, 0, 0,
						0));
		functionPanel.add(keyField17, GBC.create(1, 1, 1, 1, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0));
		functionPanel.add(new JLabel(Messages.getString(decryptString(""))), //$NON-NLS-1$
				GBC.create(0, 2, 1, 1, 0, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, 0, 0, 0,
						0));
		functionPanel.add(keyField16, GBC.create(1, 2, 1, 1, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0));
		functionPanel.add(new JLabel(Messages.getString(decryptString(""))), //$NON-NLS-1$
				GBC.create(0, 3, 1, 1, 0, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, 0, 0, 0,
						0));
		functionPanel.add(keyField18, GBC.create(1, 3, 1, 1, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0));
		functionPanel.add(new JLabel(Messages.getString(decryptString(""))), //$NON-NLS-1$
				GBC.create(0, 4, 1, 1, 0, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, 0, 0, 0,
						0));
		functionPanel.add(keyField19, GBC.create(1, 4, 1, 1, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0));
		functionPanel.add(new JLabel(Messages.getString(decryptString(""))), //$NON-NLS-1$
				GBC.create(0, 5, 1, 1, 0, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, 0, 0, 0,
						0));
		functionPanel.add(keyField21, GBC.create(1, 5, 1, 1, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0));
		
		// Stacks the seven groups in a single column.
		JPanel configurationPanel = new JPanel(new GridBagLayout());
		configurationPanel.add(presetPanel,
				GBC.create(0, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));
		configurationPanel.add(dimensionPanel,
				GBC.create(0, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));
		configurationPanel.add(configPanel,
				GBC.create(0, 2, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));
		configurationPanel.add(speedSlider,
				GBC.create(0, 3, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));
		configurationPanel.add(forwardPanel,
				GBC.create(0, 4, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));
		configurationPanel.add(viewPanel,
				GBC.create(0, 5, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));
		configurationPanel.add(functionPanel,
				GBC.create(0, 6, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));
		add(configurationPanel, GBC.create(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, 5, 5, 5, 5));
		
		
		// Setting an index on a combo that already has this panel as listener fires
		// actionPerformed and so applyKeys, which reads all 23 key fields; these lines must stay
		// after every key field is built.
		keyCombo0.setSelectedIndex(keyField0.getMode());
		keyCombo1.setSelectedIndex(keyField1.getMode());
		keyCombo2.setSelectedIndex(keyField2.getMode());
		keyCombo20.setSelectedIndex(keyField20.getMode());
		keyCombo22.setSelectedIndex(keyField22.getMode());
		
		
	}

	/**
	 * Re-reads slot 21 of the scene's key array into keyField21 so that field matches the model;
	 * no other slot is refreshed.
	 */
	public void refreshLastKey() {
		keyField21.setKeyCombination(dataModel.getGuiScene().getNode(2).getIntArray(6)[21]);
	}
	
	/**
	 * Reads a preset in the order the save branch writes it: radius, step and height as doubles,
	 * then key combinations for fields 0 to 22 as ints. It sets widgets only, but each keyCombo
	 * setSelectedIndex fires applyKeys with whatever the fields hold at that moment; keyCombo0
	 * applies key 0 new and 1 to 22 old, and keyCombo22 applies the complete set. Any failure is
	 * logged, and fields read before it keep their new values.
	 */
	public void loadSettings(String name) {
		try {
			File wnfFile = Utils.getResourceFile(name + decryptString("")); //$NON-NLS-1$
			// The 256-byte buffer covers a full preset of 116 bytes.
			DataInputStream dataInput = new DataInputStream(
					new BufferedInputStream(new FileInputStream(wnfFile), 256));
			
			// This order is the file format; it must match the writes in actionPerformed exactly,
			// or values land in the wrong fields.
			radiusField.setText("" + dataInput.readDouble()); //$NON-NLS-1$
			radiusField.updateUI();
			stepField.setText("" + dataInput.readDouble()); //$NON-NLS-1$
			stepField.updateUI();
			heightField.setText("" + dataInput.readDouble()); //$NON-NLS-1$
			heightField.updateUI();
			keyField0.setKeyCombination(dataInput.readInt());
			keyCombo0.setSelectedIndex(keyField0.getMode());
			keyField1.setKeyCombination(dataInput.readInt());
			keyCombo1.setSelectedIndex(keyField1.getMode());
			keyField2.setKeyCombination(dataInput.readInt());
			keyCombo2.setSelectedIndex(keyField2.getMode());
			
			
			// Fields 3 to 19 have no mode combo, so only their combination is set.
			keyField3.setKeyCombination(dataInput.readInt());
			keyField4.setKeyCombination(dataInput.readInt());
			keyField5.setKeyCombination(dataInput.readInt());
			keyField6.setKeyCombination(dataInput.readInt());
			keyField7.setKeyCombination(dataInput.readInt());
			keyField8.setKeyCombination(dataInput.readInt());
			keyField9.setKeyCombination(dataInput.readInt());
			keyField10.setKeyCombination(dataInput.readInt());
			keyField11.setKeyCombination(dataInput.readInt());
			keyField12.setKeyCombination(dataInput.readInt());
			keyField13.setKeyCombination(dataInput.readInt());
			keyField14.setKeyCombination(dataInput.readInt());
			keyField15.setKeyCombination(dataInput.readInt());
			keyField16.setKeyCombination(dataInput.readInt());
			keyField17.setKeyCombination(dataInput.readInt());
			keyField18.setKeyCombination(dataInput.readInt());
			keyField19.setKeyCombination(dataInput.readInt());
			keyField20.setKeyCombination(dataInput.readInt());
			keyCombo20.setSelectedIndex(keyField20.getMode());
			// the last two entries are optional in a preset file
			try {
				// A file that ends after key 20 throws here and is swallowed, leaving keyField21
				// and keyField22 as they were; a file holding key 21 but not 22 updates only
				// keyField21.
				keyField21.setKeyCombination(dataInput.readInt());
				keyField22.setKeyCombination(dataInput.readInt());
				keyCombo22.setSelectedIndex(keyField22.getMode());
			} catch (Exception e) {
			}
			
			repaint();
			dataInput.close();
		} catch (Exception ex) {
			Utils.logError(Messages.getString(decryptString("")) //$NON-NLS-1$
					, ex);
		}
	}
	
	/**
	 * Swing sends one event for the deselected entry and one for the newly selected entry, and the
	 * state is not checked here, so a change may load the old preset first and then the new one,
	 * which wins. Entries equal to the message label are not loaded.
	 */
	public void itemStateChanged(ItemEvent e) {
			String value = (String) e.getItem();
			if (!value.equals(Messages.getString(decryptString("")))) { //$NON-NLS-1$
				loadSettings(value);
			}
	}
	
	/**
	 * Tests the action command first, then the event source; each source branch writes only the
	 * scene values tied to that widget.
	 */
	public void actionPerformed(ActionEvent e) {

		// The null check is needed because calling equals on a null command would throw; events
		// with this command only reapply the keys.
		if (e.getActionCommand()!=null && e.getActionCommand().equals(decryptString(""))) {
			applyKeys();
			return;
		}
		
		// Number fields narrow their double to float before writing to the scene.
		if (e.getSource().equals(heightField)) {
			dataModel.getGuiScene().getField(12).set(
					(float) heightField.getDouble());
			dataModel.getGuiScene().getField(13).set(
					(float) heightField.getDouble());
		} else if (e.getSource().equals(radiusField)) {
			dataModel.getGuiScene().getField(13).set(
					(float) radiusField.getDouble());
		} else if (e.getSource().equals(stepField)) {
			dataModel.getGuiScene().getField(14).set(
					(float) stepField.getDouble());
		} else if (e.getSource().equals(mouseInvertCheck)) {
			dataModel.getGuiScene().getNode(2).getField(10).set(
					mouseInvertCheck.isSelected());
			dataModel.getGuiScene().getNode(2).getField(11).set(
					mouseInvertCheck.isSelected());
		} else if (e.getSource().equals(flyCheck)) {
			dataModel.getGuiScene().getNode(2).getField(11).set(
					flyCheck.isSelected());
		} else if (e.getSource().equals(jumpCheck)) {
			dataModel.getGuiScene().getNode(2).getField(12).set(
					jumpCheck.isSelected());
		} else if (e.getSource().equals(speedSlider)) {
			// Inverse of the constructor mapping: slider 80 gives (100 - 80) * 0.0099 = 0.198,
			// slider 0 gives 0.99 and slider 100 gives 0.
			dataModel.getGuiScene().getNode(2).getField(2).set(
					(100-speedSlider.getValue())*0.0099f);
		} else if (e.getSource().equals(keyCombo0)) {
			// The mode is set before applyKeys so the key array is built from the field after the
			// change.
			keyField0.setMode(keyCombo0.getSelectedIndex());
			applyKeys();
		} else if (e.getSource().equals(keyCombo1)) {
			keyField1.setMode(keyCombo1.getSelectedIndex());
			applyKeys();
		} else if (e.getSource().equals(keyCombo2)) {
			keyField2.setMode(keyCombo2.getSelectedIndex());
			applyKeys();
		} else if (e.getSource().equals(keyCombo20)) {
			keyField20.setMode(keyCombo20.getSelectedIndex());
			applyKeys();
		} else if (e.getSource().equals(keyCombo22)) {
			keyField22.setMode(keyCombo22.getSelectedIndex());
			applyKeys();
		} else if (e.getSource().equals(deleteButton)) {
			// Removing the selected entry makes the combo select another one, which
			// itemStateChanged loads if it is a preset.
			String file=(String) presetCombo.getSelectedItem();
			File wnfFile = Utils.getResourceFile(file + decryptString("")); //$NON-NLS-1$
			wnfFile.delete();
			presetCombo.removeItem(file);
		} else if (e.getSource().equals(saveButton)) {
			String name = JOptionPane
					.showInputDialog(
							this,
							Messages.getString(decryptString("")));//$NON-NLS-1$
			// A cancelled input dialog returns null and aborts the save.
			if (name == null) {
				return;
			}
			File wnfFile = Utils.getResourceFile(name + decryptString("")); //$NON-NLS-1$
			// An existing file is overwritten only after confirmation; showConfirmDialog returns 0
			// for YES, so NO (1) or closing the dialog (-1) cancels.
			if (wnfFile.exists()) {
				int ret = JOptionPane
						.showConfirmDialog(
								this,
								Messages.formatKey(
										decryptString(""), new String[] {
												name, "\n" }),//$NON-NLS-1$
								Messages.getString(decryptString("")),//$NON-NLS-1$
								JOptionPane.YES_NO_OPTION,
								JOptionPane.QUESTION_MESSAGE);
				if (ret != 0) {
					return;
				}
			}
			try {
				DataOutputStream dataOutput = new DataOutputStream(
						new BufferedOutputStream(new FileOutputStream(wnfFile),
								256));
				// Writes three doubles and then 23 ints for key fields 0 to 22, 24 + 92 = 116
				// bytes, the layout loadSettings expects.
				dataOutput.writeDouble(radiusField.getDouble());
				dataOutput.writeDouble(stepField.getDouble());
				dataOutput.writeDouble(heightField.getDouble());
				dataOutput.writeInt(keyField0.getKeyCombination());
				dataOutput.writeInt(keyField1.getKeyCombination());
				dataOutput.writeInt(keyField2.getKeyCombination()); 
				dataOutput.writeInt(keyField3.getKeyCombination());
				dataOutput.writeInt(keyField4.getKeyCombination());
				dataOutput.writeInt(keyField5.getKeyCombination());
				dataOutput.writeInt(keyField6.getKeyCombination());
				dataOutput.writeInt(keyField7.getKeyCombination());
				dataOutput.writeInt(keyField8.getKeyCombination());
				dataOutput.writeInt(keyField9.getKeyCombination());
				dataOutput.writeInt(keyField10.getKeyCombination());
				dataOutput.writeInt(keyField11.getKeyCombination());
				dataOutput.writeInt(keyField12.getKeyCombination()); 
				dataOutput.writeInt(keyField13.getKeyCombination());
				dataOutput.writeInt(keyField14.getKeyCombination());
				dataOutput.writeInt(keyField15.getKeyCombination());
				dataOutput.writeInt(keyField16.getKeyCombination());
				dataOutput.writeInt(keyField17.getKeyCombination()); 
				dataOutput.writeInt(keyField18.getKeyCombination());
				dataOutput.writeInt(keyField19.getKeyCombination());
				dataOutput.writeInt(keyField20.getKeyCombination());
				dataOutput.writeInt(keyField21.getKeyCombination());
				dataOutput.writeInt(keyField22.getKeyCombination()); 
				dataOutput.close();
				// Adding and selecting the name fires itemStateChanged, which reads the file just
				// written back into the fields.
				presetCombo.addItem(name);
				presetCombo.setSelectedItem(name);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Builds the full key array from the fields and stores it as field 6 of node 2 in a single set
	 * call. It starts from what ArrayWrapper.copyOf returns for the current array, so any entries
	 * past index 22 come from it unchanged.
	 */
	public void applyKeys() {
		int[] fd = (int[]) ArrayWrapper.copyOf(dataModel.getGuiScene()
				.getNode(2).getIntArray(6));
		fd[0] = keyField0.getKeyCombination();
		fd[1] = keyField1.getKeyCombination();
		fd[2] = keyField2.getKeyCombination();
		fd[3] = keyField3.getKeyCombination();
		fd[4] = keyField4.getKeyCombination();
		fd[5] = keyField5.getKeyCombination();
		fd[6] = keyField6.getKeyCombination();
		// Slots 7 and 8 are written as 0 whatever keyField7 and keyField8 hold; those two fields
		// still reach the preset files.
		fd[7] = 0;
		fd[8] = 0;
		fd[9] = keyField9.getKeyCombination();
		fd[10] = keyField10.getKeyCombination();
		fd[11] = keyField11.getKeyCombination();
		fd[12] = keyField12.getKeyCombination();
		fd[13] = keyField13.getKeyCombination();
		fd[14] = keyField14.getKeyCombination();
		fd[15] = keyField15.getKeyCombination();
		fd[16] = keyField16.getKeyCombination();
		fd[17] = keyField17.getKeyCombination();
		fd[18] = keyField18.getKeyCombination();
		fd[19] = keyField19.getKeyCombination();
		fd[20] = keyField20.getKeyCombination();
		fd[21] = keyField21.getKeyCombination();
		fd[22] = keyField22.getKeyCombination();
		// The model sees the new keys only through this one set call, not slot by slot.
		dataModel.getGuiScene().getNode(2).getField(6).set(fd);
	}
	/**
	 * Returns a string of the same length in which each char is XORed with a key chosen by its
	 * position, so applying the method twice restores the input. Every message key, file suffix
	 * and command string in this class passes through it.
	 */
	private static String decryptString(String name){
		char[] c=name.toCharArray();
	    int l=c.length;
	    for (int i=0;i<l;i++) 	{
	    	int n=0;
	    	// Keys repeat every five chars, so positions 0, 5 and 10 share one key.
	    	switch(i%5) {
		    	case 0: n=111;break;
		    	case 1: n=110;break;
		    	case 2: n=13;break;
		    	case 3: n=71;break;
		    	case 4: n=123;break;
	    	}
	    	// XOR promotes to int, so the result is cast back to char; keys below 128 change only
	    	// the low seven bits.
	    	c[i]=(char)(c[i]^n);
    	}
	    return new String(c);
    }

}
