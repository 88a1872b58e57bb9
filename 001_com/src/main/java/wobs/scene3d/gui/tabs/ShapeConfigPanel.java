/*
 * Edits one or more shapes picked in a shape tree or a group tree of the 3D scene model. Selection
 * events from both trees update the shared selectedNodes list and the lead currentShape.
 * refreshControls and updateFromNode then copy that shape's field values into the widgets while
 * the updating flag is set. Each user edit reaches actionPerformed, which writes the new value
 * into the same field of every selected node and then asks the properties panel to refresh its
 * previews. The remove and group actions change the scene's node tree and routes, then rebuild
 * both tree panels.
 */
package wobs.scene3d.gui.tabs;

import com.galnotec.LicenseManager;
import com.galnotec.gui.WF;
import com.galnotec.project.FileDependency;
import com.galnotec.utils.MyFileFilter;
import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import wobs.scene3d.GBC;
import wobs.scene3d.Messages;
import wobs.scene3d.Scene3DDataModel;
import wobs.scene3d.Scene3DPropertiesPanel;
import wobs.scene3d.constants.CONST;
import wobs.scene3d.gui.guinodes.GUINode;
import wobs.scene3d.gui.guinodes.GUIScene;
import wobs.scene3d.gui.guinodes.GUIShape;
import wobs.scene3d.gui.trees.GroupTreePanel;
import wobs.scene3d.gui.trees.ShapeTreePanel;
import wobs.scene3d.gui.widgets.ColorActionButton;
import wobs.scene3d.gui.widgets.Slider;
import wobs.scene3d.gui.widgets.TextFieldWithFocusAction;
import wobs.scene3d.gui.widgets.TitledSeparator;
import wobs.scene3d.nodes.NodeUtils;
import wobs.scene3d.player.Browser;
import wobs.scene3d.player.Texture3D;
import wobs.scene3d.player.X3DNode;

/**
 * Registers itself as the selection listener of both trees and as the action listener of every
 * button, checkbox, combo box, slider and color button it creates. All edits therefore go through
 * one dispatcher that identifies the widget by its event source.
 */
public class ShapeConfigPanel extends JPanel implements TreeSelectionListener, ActionListener {
	private static final long serialVersionUID = 3800711655915204568L;

	private TextFieldWithFocusAction nameField;
	private JButton groupButton;
	private JButton removeButton;
	private JButton showDialogButton;
	private ColorActionButton redColorButton;
	private ColorActionButton greenColorButton;
	private ColorActionButton blueColorButton;
	private Slider shininessSlider;
	private Slider ambientSlider;
	private Slider rotationSlider;
	private Slider opacitySlider;	
	private JLabel diffuseMapLabel;
	private JTextField diffuseMapField;
	private JButton diffuseMapChooseButton;
	private JButton diffuseMapClearButton;
	private Slider diffuseMapSlider;
	private JLabel normalMapLabel;
	private JTextField normalMapField;
	private JButton normalMapChooseButton;
	private JButton normalMapClearButton;
	private Slider normalMapSlider;
	private JLabel specularMapLabel;
	private JTextField specularMapField;
	private JButton specularMapChooseButton;
	private JButton specularMapClearButton;
	private Slider emissiveMapSlider;
	private JLabel emissiveMapLabel;
	private JTextField emissiveMapField;
	private JButton emissiveMapChooseButton;
	private JButton emissiveMapClearButton;
	private Slider specularSlider;
	private JLabel textureLabel;
	private JTextField textureField;
	private JButton textureChooseButton;
	private JButton textureClearButton;	
	private JLabel appearanceLabel;
	private JButton exportButton;
	private JButton importButton;
	private JButton resetButton;
	private JCheckBox portsExportedCheckBox;
	private JCheckBox touchEnabledCheckBox;
	private JCheckBox touchPortsExportedCheckBox;
	private JCheckBox lightingCheckBox;
	private JCheckBox solidCheckBox;
	private JLabel textureModeLabel;
	private JComboBox textureModeCombo;
	private JCheckBox rotationCheckBox;
	private JComboBox touchSensorCombo;
	private JComboBox shadingModeCombo;
	
	/**
	 * The order of these eight entries is the combo index order that setTextureModeIndex and
	 * getTextureModeValue translate to and from material mode values. Index 1 pairs with mode 5,
	 * so reordering the array without changing both mappings would store the wrong mode.
	 */
	private final String[] textureModeNames = new String[] { 
			Messages.getString(decodeString("")),			//$NON-NLS-1$
			Messages.getString(decodeString("")),		//$NON-NLS-1$
			Messages.getString(decodeString("")),			//$NON-NLS-1$
			Messages.getString(decodeString("")),	//$NON-NLS-1$
			Messages.getString(decodeString("")),  //$NON-NLS-1$
			Messages.getString(decodeString("")),  //$NON-NLS-1$
			Messages.getString(decodeString("")),  //$NON-NLS-1$					
			Messages.getString(decodeString(""))}; //$NON-NLS-1$
	
	/**
	 * Holds the tree user objects of the current selection from either tree, as a raw list cast to
	 * GUINode or GUIShape where used. When it is empty, actionPerformed ignores every event.
	 */
	private final ArrayList selectedNodes = new ArrayList();
	/**
	 * The lead selected shape. refreshControls, export, the texture clear action and reset read
	 * their values from it, while edits go to all of selectedNodes.
	 */
	private GUIShape currentShape;
	private final ShapeTreePanel shapeTreePanel;
	private final GroupTreePanel groupTreePanel;
	private final Browser browser;
	private final Scene3DDataModel dataModel;
	private final Scene3DPropertiesPanel propertiesPanel;
	/**
	 * Set while widgets are being filled from the model, so that the resulting widget events
	 * return from actionPerformed at once instead of writing the displayed values back into every
	 * selected node.
	 */
	public boolean updating = false;
	
	/**
	 * Builds the whole widget tree, then hooks both trees' selection events to valueChanged. It
	 * reads the scene from dataModel at once, so the model's GUI scene must already exist when the
	 * panel is constructed.
	 */
	public ShapeConfigPanel(Scene3DPropertiesPanel properties, Scene3DDataModel dataModel, ShapeTreePanel shapeTreeManager, GroupTreePanel groupTreePanel, Browser browser) {
		super(new GridBagLayout());
		this.propertiesPanel = properties;
		this.dataModel = dataModel;
		this.shapeTreePanel = shapeTreeManager;
		this.browser = browser;
		this.groupTreePanel = groupTreePanel;
		// Both trees feed the same valueChanged, so a selection made in either tree replaces or
		// extends the shared selectedNodes list.
		shapeTreeManager.getTree().addTreeSelectionListener(this);
		groupTreePanel.getTree().addTreeSelectionListener(this);
		
		JPanel namePanel = new JPanel(new GridBagLayout());
		// The text field is given this panel as its listener; actionPerformed treats an event from
		// it as a rename of the single selected shape.
		nameField=new TextFieldWithFocusAction("",20,this); //$NON-NLS-1$
		showDialogButton=new JButton(Messages.getString(decodeString(""))); //$NON-NLS-1$
		showDialogButton.addActionListener(this);
		showDialogButton.setMargin(new Insets(0,0,0,0));
		groupButton=new JButton(Messages.getString(decodeString(""))); //$NON-NLS-1$
		groupButton.addActionListener(this);
		removeButton=new JButton(Messages.getString(decodeString(""))); //$NON-NLS-1$
		removeButton.addActionListener(this);
		JPanel namePanelEx=new JPanel(new GridBagLayout());
		namePanelEx.add(new JLabel(Messages.getString(decodeString(""))),GBC.create(0,0,1,1,1,1,GridBagConstraints.EAST, GridBagConstraints.NONE, 0, 0, 0, 0)); //$NON-NLS-1$
		namePanelEx.add(nameField,GBC.create(1,0,1,1,1,1,GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0));
		// GridLayout gives the three buttons equal-width cells in the order they are added, with a
		// 4-pixel gap between them.
		JPanel buttonsPanel=new JPanel(new GridLayout());
		((GridLayout)buttonsPanel.getLayout()).setHgap(4);
		buttonsPanel.add(showDialogButton,GBC.create(0,1,1,1,1,0,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));
		buttonsPanel.add(groupButton,GBC.create(1,1,1,1,1,0,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 4, 0, 0, 0));
		buttonsPanel.add(removeButton,GBC.create(2,1,1,1,1,0,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 4, 0, 0, 0));
		namePanel.add(namePanelEx,GBC.create(0,0,1,1,1,1,GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0));
		namePanel.add(buttonsPanel,GBC.create(0,1,1,1,1,1,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));
		
		JPanel optionsPanel = new JPanel(new GridBagLayout());
		portsExportedCheckBox=new JCheckBox(Messages.getString(decodeString(""))); //$NON-NLS-1$
		portsExportedCheckBox.addActionListener(this);
		touchEnabledCheckBox=new JCheckBox(Messages.getString(decodeString(""))); //$NON-NLS-1$
		touchEnabledCheckBox.addActionListener(this);
		touchPortsExportedCheckBox=new JCheckBox(Messages.getString(decodeString(""))); //$NON-NLS-1$
		touchPortsExportedCheckBox.addActionListener(this);
		lightingCheckBox=new JCheckBox(Messages.getString(decodeString(""))); //$NON-NLS-1$
		lightingCheckBox.addActionListener(this);
		solidCheckBox=new JCheckBox(Messages.getString(decodeString(""))); //$NON-NLS-1$
		solidCheckBox.addActionListener(this);
		// The index picked here is written to field 7 of the parent's touch sensor, and
		// refreshControls selects the index read from that same field.
		touchSensorCombo = new JComboBox(CONST.TOUCH_SENSOR_MODES);
		touchSensorCombo.addActionListener(this);
		optionsPanel.add(portsExportedCheckBox,GBC.create(0,0,1,1,1,1,GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0));
		optionsPanel.add(lightingCheckBox,GBC.create(1,0,1,1,1,1,GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0));
		optionsPanel.add(touchPortsExportedCheckBox,GBC.create(0,1,1,1,1,1,GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0));
		optionsPanel.add(touchEnabledCheckBox,GBC.create(1,1,1,1,1,1,GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0));		
		optionsPanel.add(new JLabel(Messages.getString(decodeString(""))),GBC.create(0,2,1,1,1,1,GridBagConstraints.EAST, GridBagConstraints.NONE, 0, 0, 0, 0));			 //$NON-NLS-1$			
		optionsPanel.add(touchSensorCombo,GBC.create(1,2,1,1,1,1,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));
		optionsPanel.add(solidCheckBox,GBC.create(0,3,1,1,1,1,GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0));
		
		// The gray start color is only a placeholder until updateFromNode sets each button from
		// the integer color fields 1 to 3 of the material.
		redColorButton  = new ColorActionButton(this, Color.GRAY);
		greenColorButton= new ColorActionButton(this, Color.GRAY);
		blueColorButton = new ColorActionButton(this, Color.GRAY);
		
		JPanel colorPanel=new JPanel(new GridBagLayout());
		colorPanel.add(new JLabel(Messages.getString(decodeString(""))),
				       GBC.create(0,1,1,1,1,1,GridBagConstraints.EAST, GridBagConstraints.NONE, 2, 2, 2, 2));
		colorPanel.add(redColorButton,
				       GBC.create(1,1,1,1,1,1,GridBagConstraints.WEST, GridBagConstraints.NONE, 2, 2, 2, 2));
		colorPanel.add(new JLabel(Messages.getString(decodeString(""))),
				       GBC.create(2,1,1,1,1,1,GridBagConstraints.EAST, GridBagConstraints.NONE, 2, 2, 2, 2));
		colorPanel.add(greenColorButton,
				       GBC.create(3,1,1,1,1,1,GridBagConstraints.WEST, GridBagConstraints.NONE, 2, 2, 2, 2));
		colorPanel.add(new JLabel(Messages.getString(decodeString(""))),
				       GBC.create(4,1,1,1,1,1,GridBagConstraints.EAST, GridBagConstraints.NONE, 2, 2, 2, 2));
		colorPanel.add(blueColorButton,
				       GBC.create(5,1,1,1,1,1,GridBagConstraints.WEST, GridBagConstraints.NONE, 2, 2, 2, 2));
		
		JPanel appearancePanel=new JPanel(new GridBagLayout());
		appearanceLabel=new JLabel(Messages.getString(decodeString(""))); //$NON-NLS-1$
		exportButton=new JButton(Messages.getString(decodeString(""))); //$NON-NLS-1$
		exportButton.addActionListener(this);
		importButton=new JButton(Messages.getString(decodeString(""))); //$NON-NLS-1$
		importButton.addActionListener(this);
		resetButton=new JButton(Messages.getString(decodeString(""))); //$NON-NLS-1$
		resetButton.addActionListener(this);		
		appearancePanel.add(appearanceLabel,GBC.create(0,0,1,1,1,1,GridBagConstraints.EAST, GridBagConstraints.NONE, 0, 0, 0, 0));
		appearancePanel.add(importButton,GBC.create(1,0,1,1,0,1,GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0));
		appearancePanel.add(exportButton,GBC.create(2,0,1,1,0,1,GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0));
		appearancePanel.add(resetButton,GBC.create(3,0,2,1,1,1,GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0));
		
		// All 0..100 sliders stand for float fields in 0..1: a value is divided by 100 when
		// written and multiplied by 100 and truncated when read. For example 0.355 shows as 35 and
		// writes back as 0.35.
		shininessSlider = new Slider(Messages.getString(decodeString("")),0,100,0,this); //$NON-NLS-1$
		ambientSlider 	= new Slider(Messages.getString(decodeString("")),0,100,0,this); //$NON-NLS-1$
		// The opacity slider is inverted against the stored field 5: a stored 0.25 shows as 100 -
		// 25 = 75, and a slider at 75 stores (100 - 75) / 100 = 0.25.
		opacitySlider   = new Slider(Messages.getString(decodeString("")),0,100,0,this); //$NON-NLS-1$
		
		textureModeLabel = new JLabel(Messages.getString(decodeString("")));	 //$NON-NLS-1$
		textureModeCombo = new JComboBox(textureModeNames);
		textureModeCombo.addActionListener(this);	
		textureLabel = new JLabel(Messages.getString(decodeString("")));	 //$NON-NLS-1$
		textureField = new JTextField("",10);	 //$NON-NLS-1$
		textureField.setEditable(false);
		textureChooseButton = new JButton(Messages.getString(decodeString("")));	 //$NON-NLS-1$
		textureChooseButton.addActionListener(this);
		textureClearButton = new JButton(Messages.getString(decodeString("")));	 //$NON-NLS-1$
		textureClearButton.addActionListener(this);
		JPanel texturePanel=new JPanel(new GridBagLayout());		
		texturePanel.add(textureModeLabel,GBC.create(0,0,1,1,1,1,GridBagConstraints.EAST, GridBagConstraints.NONE, 0, 0, 0, 0));	
		texturePanel.add(textureModeCombo,GBC.create(1,0,3,1,1,1,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));
		texturePanel.add(textureLabel,GBC.create(0,1,1,1,0,1,GridBagConstraints.EAST, GridBagConstraints.NONE, 0, 0, 0, 0));	
		texturePanel.add(textureField,GBC.create(1,1,1,1,1,1,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));	
		texturePanel.add(textureChooseButton,GBC.create(2,1,1,1,0,1,GridBagConstraints.EAST, GridBagConstraints.NONE, 0, 0, 0, 0));	
		texturePanel.add(textureClearButton,GBC.create(3,1,1,1,0,1,GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0));	

		JPanel appearance=new JPanel(new GridBagLayout());
		TitledBorder titledBorder = new TitledBorder(new EtchedBorder(),Messages.getString(decodeString(""))); //$NON-NLS-1$
		appearance.setBorder(new CompoundBorder(titledBorder,new EmptyBorder(5,5,5,5)));
		appearance.add(appearancePanel,GBC.create(0,0,1,1,1,1,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));	
		appearance.add(colorPanel,GBC.create(0,1,1,1,0,1,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));	
		appearance.add(shininessSlider,GBC.create(0,2,2,1,1,1,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0, 0, 5, 0));
		appearance.add(ambientSlider,GBC.create(0,3,2,1,1,1,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));
		appearance.add(opacitySlider,GBC.create(0,4,2,1,1,1,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));
		diffuseMapLabel = new JLabel(Messages.getString(decodeString("")));	 //$NON-NLS-1$	
		diffuseMapField = new JTextField("",10);	 //$NON-NLS-1$
		diffuseMapField.setEditable(false);
		diffuseMapChooseButton = new JButton(Messages.getString(decodeString("")));	 //$NON-NLS-1$
		diffuseMapChooseButton.addActionListener(this);
		diffuseMapClearButton = new JButton(Messages.getString(decodeString("")));	 //$NON-NLS-1$
		diffuseMapClearButton.addActionListener(this);
		diffuseMapSlider = new Slider(Messages.getString(decodeString("")),0,100,0,this); //$NON-NLS-1$
		
		normalMapLabel = new JLabel(Messages.getString(decodeString("")));	 //$NON-NLS-1$	
		normalMapField = new JTextField("",10);	 //$NON-NLS-1$
		normalMapField.setEditable(false);
		normalMapChooseButton = new JButton(Messages.getString(decodeString("")));	 //$NON-NLS-1$
		normalMapChooseButton.addActionListener(this);
		normalMapClearButton = new JButton(Messages.getString(decodeString("")));	 //$NON-NLS-1$
		normalMapClearButton.addActionListener(this);
		normalMapSlider = new Slider(Messages.getString(decodeString("")),0,100,0,this); //$NON-NLS-1$
		
		specularMapLabel = new JLabel(Messages.getString(decodeString("")));	 //$NON-NLS-1$	
		specularMapField = new JTextField("",10);	 //$NON-NLS-1$
		specularMapField.setEditable(false);
		specularMapChooseButton = new JButton(Messages.getString(decodeString("")));	 //$NON-NLS-1$
		specularMapChooseButton.addActionListener(this);
		specularMapClearButton = new JButton(Messages.getString(decodeString("")));	 //$NON-NLS-1$
		specularMapClearButton.addActionListener(this);
		emissiveMapSlider = new Slider(Messages.getString(decodeString("")),0,100,0,this); //$NON-NLS-1$
		
		emissiveMapLabel = new JLabel(Messages.getString(decodeString("")));	 //$NON-NLS-1$	
		emissiveMapField = new JTextField("",10);	 //$NON-NLS-1$
		emissiveMapField.setEditable(false);
		emissiveMapChooseButton = new JButton(Messages.getString(decodeString("")));	 //$NON-NLS-1$
		emissiveMapChooseButton.addActionListener(this);
		emissiveMapClearButton = new JButton(Messages.getString(decodeString("")));	 //$NON-NLS-1$
		emissiveMapClearButton.addActionListener(this);
		specularSlider = new Slider(Messages.getString(decodeString("")),0,100,0,this); //$NON-NLS-1$
		
		// Each map section takes three grid rows in texturePanel: a separator row, a row with
		// label, field, choose and clear buttons, and a row holding a slider that spans all four
		// columns.
		texturePanel.add(new TitledSeparator(Messages.getString(decodeString(""))),GBC.create(0,5,4,1,1,1,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 0, 10, 10)); //$NON-NLS-1$
		texturePanel.add(diffuseMapLabel,GBC.create(0,6,1,1,0, 1,GridBagConstraints.EAST, GridBagConstraints.NONE, 0, 0, 0, 0));	
		texturePanel.add(diffuseMapField,GBC.create(1,6,1,1,1,1,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));	
		texturePanel.add(diffuseMapChooseButton,GBC.create(2,6,1,1,0,1,GridBagConstraints.EAST, GridBagConstraints.NONE, 0, 0, 0, 0));	
		texturePanel.add(diffuseMapClearButton,GBC.create(3,6,1,1,0,1,GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0));	
		texturePanel.add(diffuseMapSlider,GBC.create(0,7,4,1,1,1,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));	
		
		texturePanel.add(new TitledSeparator(Messages.getString(decodeString(""))),GBC.create(0,8,4,1,1,1,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 0, 5, 5)); //$NON-NLS-1$
		texturePanel.add(normalMapLabel,GBC.create(0,9,1,1,0, 1,GridBagConstraints.EAST, GridBagConstraints.NONE, 0, 0, 0, 0));	
		texturePanel.add(normalMapField,GBC.create(1,9,1,1,1,1,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));	
		texturePanel.add(normalMapChooseButton,GBC.create(2,9,1,1,0,1,GridBagConstraints.EAST, GridBagConstraints.NONE, 0, 0, 0, 0));	
		texturePanel.add(normalMapClearButton,GBC.create(3,9,1,1,0,1,GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0));	
		texturePanel.add(normalMapSlider,GBC.create(0,10,4,1,1,1,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));
				
		texturePanel.add(new TitledSeparator(Messages.getString(decodeString(""))),GBC.create(0,11,4,1,1,1,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 0, 5, 5)); //$NON-NLS-1$
		texturePanel.add(specularMapLabel,GBC.create(0,12,1,1,0, 1,GridBagConstraints.EAST, GridBagConstraints.NONE, 0, 0, 0, 0));	
		texturePanel.add(specularMapField,GBC.create(1,12,1,1,1,1,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));	
		texturePanel.add(specularMapChooseButton,GBC.create(2,12,1,1,0,1,GridBagConstraints.EAST, GridBagConstraints.NONE, 0, 0, 0, 0));	
		texturePanel.add(specularMapClearButton,GBC.create(3,12,1,1,0,1,GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0));	
		texturePanel.add(emissiveMapSlider,GBC.create(0,13,4,1,1,1,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));
		
		texturePanel.add(new TitledSeparator(Messages.getString(decodeString(""))),GBC.create(0,14,4,1,1,1,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 0, 5, 5)); //$NON-NLS-1$
		texturePanel.add(emissiveMapLabel,GBC.create(0,15,1,1,0, 1,GridBagConstraints.EAST, GridBagConstraints.NONE, 0, 0, 0, 0));	
		texturePanel.add(emissiveMapField,GBC.create(1,15,1,1,1,1,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));	
		texturePanel.add(emissiveMapChooseButton,GBC.create(2,15,1,1,0,1,GridBagConstraints.EAST, GridBagConstraints.NONE, 0, 0, 0, 0));	
		texturePanel.add(emissiveMapClearButton,GBC.create(3,15,1,1,0,1,GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0));	
		texturePanel.add(specularSlider,GBC.create(0,16,4,1,1,1,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));
		
		// texturePanel goes into row 6 of the appearance box, below the appearance buttons, the
		// color row and the three sliders.
		appearance.add(texturePanel,GBC.create(0,6,2,1,1,1,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));	
		
		rotationCheckBox=new JCheckBox(Messages.getString(decodeString(""))); //$NON-NLS-1$
		rotationCheckBox.addActionListener(this);		
		// The slider shows degrees from 0 to 180; refreshControls converts the stored radians to
		// degrees, and actionPerformed converts back before writing field 9 of each shape's node
		// 1.
		rotationSlider = new Slider(Messages.getString(decodeString("")),0,180,0,this); //$NON-NLS-1$
		JPanel rotationsPanel = new JPanel(new GridBagLayout());
		titledBorder = new TitledBorder(new EtchedBorder(),Messages.getString(decodeString(""))); //$NON-NLS-1$
		rotationsPanel.setBorder(new CompoundBorder(titledBorder,new EmptyBorder(5,5,5,5)));
		rotationsPanel.add(rotationCheckBox,GBC.create(0,0,1,1,1,1,GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0));	
		rotationsPanel.add(rotationSlider,GBC.create(0,1,1,1,1,1,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));	
		JPanel mainPanel = new JPanel(new GridBagLayout());
		// The index of this combo is written unchanged to field 4 of each selected node, and
		// refreshControls selects the index read from field 4 of currentShape.
		shadingModeCombo = new JComboBox(new String[]{
				Messages.getString(decodeString("")),
				Messages.getString(decodeString("")),
				Messages.getString(decodeString(""))});
		// The shading combo is always created, because setControlsEnabled and refreshControls use
		// it. It is only shown and only listened to when string field 3 of scene node 2 equals the
		// expected value, so in any other scene its changes never reach the model.
		X3DNode appearanceRootNode=dataModel.getGuiScene().getNode(2);		
		if(appearanceRootNode.getString(3).equals(decodeString(""))) { //$NON-NLS-1$
			shadingModeCombo.addActionListener(this);
			optionsPanel.add(new JLabel(Messages.getString(decodeString(""))),GBC.create(0,3,1,1,1,1,GridBagConstraints.EAST, GridBagConstraints.NONE, 0, 0, 0, 0)); //$NON-NLS-1$
			optionsPanel.add(shadingModeCombo,GBC.create(1,3,1,1,1,1,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));
		}
		mainPanel.add(namePanel,GBC.create(0,0,1,1,1,1,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));
		mainPanel.add(optionsPanel,GBC.create(0,1,1,1,1,1,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));
		mainPanel.add(appearance,GBC.create(0,3,1,1,1,1,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));
		mainPanel.add(rotationsPanel,GBC.create(0,9,1,1,1,1,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));
		add(mainPanel,GBC.create(0,0,1,1,1,1,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 5, 5, 5, 5));
		// Everything starts disabled; the first non-empty selection in either tree enables the
		// controls through valueChanged.
		setControlsEnabled(false);
	}
	
	/**
	 * Supplies the localized text the enclosing tabbed view uses as this panel's caption.
	 */
	public String getTitle() {
		return Messages.getString(decodeString("")); //$NON-NLS-1$
	}

	/**
	 * Switches every editing control on or off together. refreshControls runs after this on a
	 * selection change and may switch the touch-sensor and texture map controls off again,
	 * depending on the lead shape.
	 */
	private void setControlsEnabled(boolean enabled) {
		nameField.setEnabled(enabled);
		groupButton.setEnabled(enabled);
		removeButton.setEnabled(enabled);
		redColorButton.setEnabled(enabled);
		greenColorButton.setEnabled(enabled);
		blueColorButton.setEnabled(enabled);
		shininessSlider.setEnabled(enabled);
		ambientSlider.setEnabled(enabled);
		rotationSlider.setEnabled(enabled);
		opacitySlider.setEnabled(enabled);
		diffuseMapSlider.setEnabled(enabled);
		diffuseMapLabel.setEnabled(enabled);
		diffuseMapField.setEnabled(enabled);
		diffuseMapChooseButton.setEnabled(enabled);
		diffuseMapClearButton.setEnabled(enabled);
		normalMapLabel.setEnabled(enabled);
		normalMapField.setEnabled(enabled);
		normalMapChooseButton.setEnabled(enabled);
		normalMapClearButton.setEnabled(enabled);
		normalMapSlider.setEnabled(enabled);
		specularMapLabel.setEnabled(enabled);
		specularMapField.setEnabled(enabled);
		specularMapChooseButton.setEnabled(enabled);
		specularMapClearButton.setEnabled(enabled);
		emissiveMapSlider.setEnabled(enabled);
		emissiveMapLabel.setEnabled(enabled);
		emissiveMapField.setEnabled(enabled);
		emissiveMapChooseButton.setEnabled(enabled);
		emissiveMapClearButton.setEnabled(enabled);
		specularSlider.setEnabled(enabled);
		textureLabel.setEnabled(enabled);
		textureField.setEnabled(enabled);
		textureChooseButton.setEnabled(enabled);
		textureClearButton.setEnabled(enabled);		
		appearanceLabel.setEnabled(enabled);
		exportButton.setEnabled(enabled);
		importButton.setEnabled(enabled);
		resetButton.setEnabled(enabled);	
		// port export stays disabled for license type 23
		if(LicenseManager.getLicenseType()==23) {
			portsExportedCheckBox.setEnabled(false);
			portsExportedCheckBox.setToolTipText(Messages.getString(decodeString("")));
		}
		else {
			portsExportedCheckBox.setEnabled(enabled);
		}		touchEnabledCheckBox.setEnabled(enabled);
		touchPortsExportedCheckBox.setEnabled(enabled);
		lightingCheckBox.setEnabled(enabled);
		solidCheckBox.setEnabled(enabled);
		textureModeLabel.setEnabled(enabled);
		textureModeCombo.setEnabled(enabled);
		rotationCheckBox.setEnabled(enabled);
		showDialogButton.setEnabled(enabled);
		shadingModeCombo.setEnabled(enabled);
		touchSensorCombo.setEnabled(enabled);
	}
	
	/**
	 * e.getPaths() lists only the paths whose state changed. The new selection is therefore
	 * rebuilt from the previous one: added paths append their user object and removed paths drop
	 * it. For example, with {A} selected, adding B gives {A, B}, and the name field becomes
	 * read-only because two shapes are selected. selectedNodes is cleared first and refilled only
	 * when a lead path exists, so a selection that becomes empty leaves it empty. An object
	 * selected in both trees is appended twice, and each removal drops one copy.
	 */
	public void valueChanged(TreeSelectionEvent e) {
		TreePath [] selectedPaths=e.getPaths();
		ArrayList selection = new ArrayList(selectedNodes);
		selectedNodes.clear();
		for(int i=0;i<selectedPaths.length;i++) {
			if(e.isAddedPath(selectedPaths[i])) {
				selection.add(((DefaultMutableTreeNode)selectedPaths[i].getLastPathComponent()).getUserObject());
			}
			else {
				selection.remove(((DefaultMutableTreeNode)selectedPaths[i].getLastPathComponent()).getUserObject());
			}
		}
		setControlsEnabled(selection.size()>0);
		groupButton.setEnabled(selection.size()>0);
		nameField.setEditable(selection.size()==1);
		if(e.getNewLeadSelectionPath()!=null&&selection.size()>0) {
			// The lead path's user object is cast to GUIShape, so both trees must hold GUIShape
			// user objects.
			currentShape = (GUIShape)((DefaultMutableTreeNode)e.getNewLeadSelectionPath().getLastPathComponent()).getUserObject();
			selectedNodes.addAll(selection);
		}
		// Runs after the enable step so that the per-shape checks inside can disable touch and
		// texture map controls again.
		refreshControls();
	}
		

	/**
	 * Fills the widgets from currentShape with updating set, so the setValue and setSelected calls
	 * below write nothing back. The appearance part is delegated to updateFromNode, which keeps
	 * the flag set because it restores the value it found.
	 */
	private void refreshControls() {
		updating=true;
		GUINode shapeNode = (GUINode)currentShape.getNode(1);
		String labelText=currentShape.getGUIName();
		for(int i=0;i<selectedNodes.size();i++) {
			if(!selectedNodes.get(i).equals(currentShape)) {
				// With several shapes selected, the field shows the lead name followed by each
				// other name after a localized separator. For example, lead A with B and C
				// selected gives A, separator, B, separator, C, in list order. The lead itself is
				// skipped by equals.
				labelText+=Messages.getString(decodeString(""))+((GUINode)selectedNodes.get(i)).getGUIName(); //$NON-NLS-1$
			}
		}
		nameField.setText(labelText);
		// The touch sensor belongs to the shape's parent, not the shape. Shapes that share a
		// parent therefore share its enable flag, mode and port export.
		GUINode touchSensor=((GUINode)currentShape.getParent()).getTouchSensor();
		portsExportedCheckBox.setSelected(currentShape.isPortsExported());
		// With no touch sensor, the three controls are disabled but their checked state and index
		// are left as they were for the previously shown shape.
		if(touchSensor==null) {
			touchPortsExportedCheckBox.setEnabled(false);
			touchEnabledCheckBox.setEnabled(false);
			touchSensorCombo.setEnabled(false);
		}
		else {
			touchPortsExportedCheckBox.setSelected(touchSensor.isPortsExported());
			touchEnabledCheckBox.setSelected(touchSensor.getBoolean(0));
			touchSensorCombo.setSelectedIndex(touchSensor.getInt(7));			
		}	
		// The solid checkbox shows the negation of boolean field 12 of node 1, and the solid
		// handler in actionPerformed writes the negation back, so a field value of false shows as
		// checked.
		solidCheckBox.setSelected(!shapeNode.getBoolean(12));
		lightingCheckBox.setSelected(currentShape.getBoolean(5));
		boolean stateOk=currentShape.hasValidData();
		boolean valueSyncronized=currentShape.valuesMatch();
		// The rotation checkbox is usable only when the shape reports valid data, and it is
		// checked when the values already match. The slider is disabled while the box is checked,
		// matching what the rotation checkbox handler does.
		rotationCheckBox.setEnabled(stateOk);
		rotationCheckBox.setSelected(valueSyncronized);		
		rotationSlider.setEnabled(!valueSyncronized);
		shadingModeCombo.setSelectedIndex(currentShape.getInt(4));
		// Converts the stored radians to whole degrees by truncation: 0.7854 gives 45.0 and shows
		// 45, while 1.57 gives 89.95 and shows 89.
		rotationSlider.setValue((int)(180f/Math.PI*shapeNode.getFloat(9)));
				
		// The four map sections are enabled only when field 0 of child 6 of node 1 holds at least
		// one value. Otherwise they stay disabled even though setControlsEnabled just turned them
		// on.
		boolean texturePanelVisible=(shapeNode.getNode(6).getValuesCount(0)!=0);
		diffuseMapLabel.setEnabled(texturePanelVisible);
		diffuseMapField.setEnabled(texturePanelVisible);
		diffuseMapChooseButton.setEnabled(texturePanelVisible);
		diffuseMapClearButton.setEnabled(texturePanelVisible);
		normalMapLabel.setEnabled(texturePanelVisible);
		normalMapField.setEnabled(texturePanelVisible);
		normalMapChooseButton.setEnabled(texturePanelVisible);
		normalMapClearButton.setEnabled(texturePanelVisible);
		specularMapLabel.setEnabled(texturePanelVisible);
		specularMapField.setEnabled(texturePanelVisible);
		specularMapChooseButton.setEnabled(texturePanelVisible);
		specularMapClearButton.setEnabled(texturePanelVisible);
		emissiveMapLabel.setEnabled(texturePanelVisible);
		emissiveMapField.setEnabled(texturePanelVisible);
		emissiveMapChooseButton.setEnabled(texturePanelVisible);
		emissiveMapClearButton.setEnabled(texturePanelVisible);
		diffuseMapSlider.setEnabled(texturePanelVisible);
		normalMapSlider.setEnabled(texturePanelVisible);
		emissiveMapSlider.setEnabled(texturePanelVisible);
		specularSlider.setEnabled(texturePanelVisible);
		updateFromNode(currentShape.getNode(0));
		
		// The flag is cleared before revalidate. Nothing after this point sets a widget value, so
		// no event fired later is mistaken for a refresh.
		updating=false;
		revalidate();
	}	
	
	/**
	 * Fills the material sliders, color buttons, texture mode and the five path fields from an
	 * appearance node. It saves and restores updating instead of clearing it, so it can run inside
	 * refreshControls without ending that method's guard early. It is also called directly by
	 * import and reset, which pass a freshly loaded or root node.
	 */
	private void updateFromNode(X3DNode appearanceNode) {
		boolean wasUpdating=updating;
		updating=true;
		X3DNode materialNode = appearanceNode.getNode(0);
		X3DNode textureNode  = appearanceNode.getNode(1);
		// Fields 0, 4, 7, 9, 10 and 11 are 0..1 floats scaled to the 0..100 sliders; field 5 is
		// inverted for opacity as in the constructor.
		shininessSlider.setValue((int)(100*materialNode.getFloat(0)));    
		redColorButton.setColorRgb(materialNode.getInt(1));
		greenColorButton.setColorRgb(materialNode.getInt(2));
		blueColorButton.setColorRgb(materialNode.getInt(3));
		// Material int field 8 is a mode value, not a combo index. setTextureModeIndex translates
		// it; for example, mode 5 selects index 1.
		setTextureModeIndex(materialNode.getInt(8),textureModeCombo);
		ambientSlider.setValue((int)(100*materialNode.getFloat(4)));
		opacitySlider.setValue(100-(int)(100*materialNode.getFloat(5)));	
		diffuseMapSlider.setValue((int)(100*materialNode.getFloat(7)));
		normalMapSlider.setValue((int)(100*materialNode.getFloat(9)));
		emissiveMapSlider.setValue((int)(100*materialNode.getFloat(10)));
		specularSlider.setValue((int)(100*materialNode.getFloat(11)));
		// Each named texture is looked up inside the appearance's node 1. When it is absent, the
		// path becomes null and the field is shown empty instead of failing.
		X3DNode diffuseTextureNode = X3DNode.getTexture(decodeString(""),textureNode); //$NON-NLS-1$
		String diffuseMapValue = (diffuseTextureNode!=null? diffuseTextureNode.getString(3) : null);
		// Stored paths are shown after FileDependency.removeCheckSum; the same call is used when
		// the choose buttons update these fields.
		diffuseMapField.setText((diffuseMapValue==null ? "" : FileDependency.removeCheckSum(diffuseMapValue))); //$NON-NLS-1$
		// The normal map path is string field 4 of the same texture node whose field 3 holds the
		// diffuse path; the diffuse and normal handlers in actionPerformed read and write these
		// two fields as a pair.
		String normalMapValue = (diffuseTextureNode!=null? diffuseTextureNode.getString(4) : null);
		normalMapField.setText((normalMapValue==null ? "" : FileDependency.removeCheckSum(normalMapValue))); //$NON-NLS-1$
		X3DNode specularTextureNode = X3DNode.getTexture(decodeString(""),textureNode); //$NON-NLS-1$
		String specularMapValue = (specularTextureNode!=null? specularTextureNode.getString(3) : null);
		specularMapField.setText((specularMapValue==null ? "" : FileDependency.removeCheckSum(specularMapValue))); //$NON-NLS-1$
		X3DNode emissiveTextureNode = X3DNode.getTexture(decodeString(""),textureNode); //$NON-NLS-1$
		String emissiveMapValue = (emissiveTextureNode!=null? emissiveTextureNode.getString(3) : null);
		emissiveMapField.setText((emissiveMapValue==null ? "" : FileDependency.removeCheckSum(emissiveMapValue))); //$NON-NLS-1$
		// The single texture path is string field 3 of child 6 of the material node, the same node
		// the texture choose and clear handlers write.
		String textureValue = materialNode.getNode(6).getString(3);
		textureField.setText((textureValue==null ? "" : FileDependency.removeCheckSum(textureValue))); //$NON-NLS-1$		
		updating=wasUpdating;		
	}	
	
	/**
	 * Dispatches every widget event by its source. It ignores events while nothing is selected or
	 * while widgets are being filled from the model. A handled event ends with refreshPreviews,
	 * except where a branch returns early after a cancelled file dialog.
	 */
	public void actionPerformed(ActionEvent e) {
		if(selectedNodes.size()==0||updating) { 
			return;
		}	
		// Removal takes two routes. With a selection in the group tree, it detaches or deletes
		// members and drops whole group shapes. Otherwise it deletes the selected shapes from the
		// scene after one confirmation.
		if(e.getSource().equals(removeButton)) {
			if(groupTreePanel.hasSelection()) {			
				// The three-choice dialog appears at most once, and only when at least one
				// selected node is not a group shape. action stays -1 if every node is a group
				// shape or the dialog is closed, and then non-group items are left untouched.
				// Choice 0 detaches, choice 1 deletes and choice 2 does nothing.
				String[] options=new String[]{Messages.getString(decodeString("")),Messages.getString(decodeString("")),Messages.getString(decodeString(""))};
				int action=-1;
				for(int i=0;i<selectedNodes.size();i++) {
					if(!NodeUtils.isGroupShape((GUIShape)selectedNodes.get(i))) {
						action=JOptionPane.showOptionDialog(null,Messages.getString(decodeString("")),Messages.getString(decodeString("")),JOptionPane.DEFAULT_OPTION,JOptionPane.PLAIN_MESSAGE, 
								null, options,options[0]);
						break;
					}
				}
				// Iterates the group tree's own selection paths rather than selectedNodes,
				// fetching the path array again on each pass because removals can change the tree.
				for(int i=0;i<groupTreePanel.getTree().getSelectionCount();i++) {
					GUIShape node=(GUIShape)((DefaultMutableTreeNode)groupTreePanel.getTree().getSelectionPaths()[i].getLastPathComponent()).getUserObject();
					// Each selected group shape asks its own yes/no question, using its name,
					// before it is removed from its parent.
					if(NodeUtils.isGroupShape(node)) { //remove grouping shape
						if(JOptionPane.showConfirmDialog(this,Messages.formatKey(decodeString(""),new String[]{node.getGUIName()}),Messages.getString(decodeString("")),JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION) { //$NON-NLS-1$ //$NON-NLS-2$
							node.getParent().removeChild(node);
						}
					}
					else if(action==0) { //detach shapes from the parent grouping shape
						// The parent in the group tree path is the grouping shape. Detaching
						// deletes the routes from it to this shape, and removeRoutesBetweenShapes
						// also removes the group when it is left empty.
						GUIShape parentNode=(GUIShape)((DefaultMutableTreeNode)groupTreePanel.getTree().getSelectionPaths()[i].getParentPath().getLastPathComponent()).getUserObject();
						removeRoutesBetweenShapes(node,parentNode,dataModel.getGuiScene());
					}
					else if(action==1) { //delete shapes
						// Deleting removes the shape from its parent and then clears its routes to
						// every grouping shape at the scene's top level.
						node.getParent().removeChild(node);
						removeRoutesFromGroupShapes(node,dataModel.getGuiScene());
					}
				}
				shapeTreePanel.refresh();
				groupTreePanel.refresh();									
			}
			else {		
				// Any selected node with connected ports switches to the other confirmation text;
				// either way a single yes removes every selected shape.
				boolean questionRequired=false;
				for(int i=0;i<selectedNodes.size();i++) {
					if(((GUINode)selectedNodes.get(i)).hasConnectedPorts()) {
						questionRequired=true;
						break;
					}
				}
				boolean removeShapes=false;
				if(questionRequired) {
					removeShapes=(JOptionPane.showConfirmDialog(this,Messages.getString(decodeString("")),Messages.getString(decodeString("")),JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION);  //$NON-NLS-1$//$NON-NLS-2$
				}
				else {
					removeShapes=(JOptionPane.showConfirmDialog(this,Messages.getString(decodeString("")),Messages.getString(decodeString("")),JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION);  //$NON-NLS-1$//$NON-NLS-2$
				}	
				if(removeShapes) {
					for(int i=0;i<selectedNodes.size();i++) {
						GUIShape node=(GUIShape)selectedNodes.get(i);
						node.getParent().removeChild(node);
						removeRoutesFromGroupShapes(node,dataModel.getGuiScene());					
					}
					// Both trees are rebuilt because a removed shape can be listed in each of
					// them.
					shapeTreePanel.refresh();
					groupTreePanel.refresh();						
				}							
			}
		}
		else if(e.getSource().equals(nameField)) {
			// Renaming applies only to a single selection. An unchanged name is ignored, and a
			// name already used by a scene node shows an error and leaves the shape as it was.
			if(selectedNodes.size()==1) {
				if(!currentShape.getGUIName().equals(nameField.getText())) {
					if(dataModel.getGuiScene().getNode(nameField.getText())!=null) {
						JOptionPane.showMessageDialog(this,Messages.formatKey(decodeString(""),new String[]{nameField.getText()}),Messages.getString(decodeString("")),JOptionPane.ERROR_MESSAGE);  //$NON-NLS-1$//$NON-NLS-2$
					}
					else {
						currentShape.setGUIName(nameField.getText());
						shapeTreePanel.refreshNode(currentShape);
						groupTreePanel.refreshNode(currentShape);
					}
				}
			}
		}
		else if(e.getSource().equals(groupButton)) {
			// Keeps asking until the user cancels or gives a usable name; the proposed default is
			// a unique name from the scene. An unknown name creates a new grouping shape for the
			// selection, the name of an existing group shape adds the selection to it, and any
			// other existing node's name shows an error and asks again.
			if(selectedNodes.size()>0) {
				while(true) {
						String input=(String)JOptionPane.showInputDialog(propertiesPanel,Messages.getString(decodeString("")),Messages.getString(decodeString("")),JOptionPane.PLAIN_MESSAGE,null,null,dataModel.getGuiScene().uniqueNodeName(Messages.getString(decodeString("")))); //$NON-NLS-1$
						if(input==null) {
							break;
						}
						GUINode inputNode = (GUINode)dataModel.getGuiScene().getNode(input);
						if(inputNode==null) {
							//add new group shape node
							NodeUtils.createGroupingShapeForSelectedNodes(input,selectedNodes,dataModel.getGuiScene());
							groupTreePanel.refresh();								
							break;
						}
						else if(NodeUtils.isGroupShape(inputNode)) {
							//add selected nodes to existing grouping shape
							NodeUtils.addSelectedNodesToGroupingShape((GUIShape)inputNode,selectedNodes,dataModel.getGuiScene());
							groupTreePanel.refresh();
							break;
						}
						else {
							JOptionPane.showMessageDialog(propertiesPanel,Messages.getString(decodeString("")),Messages.getString(decodeString("")),JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
						}						 
				}
			}
		}
		else if(e.getSource().equals(shadingModeCombo)) {
			// Shading, lighting and the touch options are fields of each selected node or of its
			// parent, while the material sliders and colors below go to node 0 of node 0 of each
			// node, the node updateFromNode reads as the material.
			for(int i=0;i<selectedNodes.size();i++) {
				((GUINode)selectedNodes.get(i)).getField(4).set(shadingModeCombo.getSelectedIndex());
			}			
		}
		else if(e.getSource().equals(shininessSlider)) {
			// Slider value divided by 100: a slider at 35 stores 0.35 in field 0 of every selected
			// material.
			for(int i=0;i<selectedNodes.size();i++) {
				((GUINode)((GUINode)selectedNodes.get(i)).getNode(0).getNode(0)).getField(0).set(((float)shininessSlider.getValue()/100f));
			}
		}
		else if(e.getSource().equals(redColorButton)) {
			for(int i=0;i<selectedNodes.size();i++) {
				((GUINode)((GUINode)selectedNodes.get(i)).getNode(0).getNode(0)).getField(1).set(redColorButton.getColorRgb());
			}
		}
		else if(e.getSource().equals(greenColorButton)) {
			for(int i=0;i<selectedNodes.size();i++) {
				((GUINode)((GUINode)selectedNodes.get(i)).getNode(0).getNode(0)).getField(2).set(greenColorButton.getColorRgb());
			}
		}
		else if(e.getSource().equals(blueColorButton)) {
			for(int i=0;i<selectedNodes.size();i++) {
				((GUINode)((GUINode)selectedNodes.get(i)).getNode(0).getNode(0)).getField(3).set(blueColorButton.getColorRgb());
			}
		}
		else if(e.getSource().equals(ambientSlider)) {
			for(int i=0;i<selectedNodes.size();i++) {
				((GUINode)((GUINode)selectedNodes.get(i)).getNode(0).getNode(0)).getField(4).set(((float)ambientSlider.getValue()/100f));
			}
		}
		else if(e.getSource().equals(opacitySlider)) {
			// Inverse of the display mapping: a slider at 75 stores (100 - 75) / 100 = 0.25 in
			// field 5.
			for(int i=0;i<selectedNodes.size();i++) {
				((GUINode)((GUINode)selectedNodes.get(i)).getNode(0).getNode(0)).getField(5).set(((float)(100-opacitySlider.getValue())/100f));
			}
		}
		else if(e.getSource().equals(diffuseMapSlider)) {
			for(int i=0;i<selectedNodes.size();i++) {
				((GUINode)((GUINode)selectedNodes.get(i)).getNode(0).getNode(0)).getField(7).set(((float)diffuseMapSlider.getValue()/100f));
			}
		}
		else if(e.getSource().equals(normalMapSlider)) {
			for(int i=0;i<selectedNodes.size();i++) {
				((GUINode)((GUINode)selectedNodes.get(i)).getNode(0).getNode(0)).getField(9).set(((float)normalMapSlider.getValue()/100f));
			}
		}
		else if(e.getSource().equals(emissiveMapSlider)) {
			for(int i=0;i<selectedNodes.size();i++) {
				((GUINode)((GUINode)selectedNodes.get(i)).getNode(0).getNode(0)).getField(10).set(((float)emissiveMapSlider.getValue()/100f));
			}
		}
		else if(e.getSource().equals(specularSlider)) {
			for(int i=0;i<selectedNodes.size();i++) {
				((GUINode)((GUINode)selectedNodes.get(i)).getNode(0).getNode(0)).getField(11).set(((float)specularSlider.getValue()/100f));
			}
		}
		else if(e.getSource().equals(textureModeCombo)) {
			// The combo index is translated once, for example index 1 to mode 5, and the same mode
			// is written to field 8 of each selected material.
			int textureMode = getTextureModeValue(textureModeCombo);
			for(int i=0;i<selectedNodes.size();i++) {				
				((GUINode)((GUINode)selectedNodes.get(i)).getNode(0).getNode(0)).getField(8).set(textureMode);
			}
		}
		else if(e.getSource().equals(textureChooseButton)) {
			// A null path means the chooser was cancelled; the handler returns before anything
			// changes and without refreshing previews.
			String filePath=propertiesPanel.browseImage(true);
			if(filePath==null) {
				return;
			}
			for(int i=0;i<selectedNodes.size();i++) {
				// For each selected shape, the path goes into string field 3 of child 6 of the
				// material, and the texture that browser.loadTexture returns goes into field 0.
				// The shown path is set once from the chosen file.
				GUINode textureNode = (GUINode)((GUINode)selectedNodes.get(i)).getNode(0).getNode(0).getNode(6);
				textureNode.getField(3).set(filePath);
				textureNode.getField(0).set(browser.loadTexture(filePath,null));
			}
			textureField.setText(FileDependency.removeCheckSum(filePath));
		}
		else if(e.getSource().equals(textureClearButton)) {
			String textureFilePath=currentShape.getNode(0).getNode(0).getNode(6).getString(3);
			if(textureFilePath!=null&&textureFilePath.length()>0) {
			}
			// Clearing empties field 3 of child 6 of each material and puts a new, empty Texture3D
			// into field 0, then blanks the displayed path.
			for(int i=0;i<selectedNodes.size();i++) {
				GUINode textureNode = (GUINode)((GUINode)selectedNodes.get(i)).getNode(0).getNode(0).getNode(6);
				textureNode.getField(3).set(""); //$NON-NLS-1$
				textureNode.getField(0).set(new Texture3D());
			}
			textureField.setText(""); //$NON-NLS-1$
		}
		// A second if chain starts here. Each source matches at most one branch across both
		// chains, so together they still act as one dispatch.
		if(e.getSource().equals(exportButton)) {
			// Export works on the lead shape only, while import and reset change every selected
			// shape.
			exportAppearance(currentShape,propertiesPanel);
		}
		else if(e.getSource().equals(importButton)) {
			importAppearance();
		}
		else if(e.getSource().equals(resetButton)) {
			resetShapes(this,selectedNodes,currentShape);
		}
		else if(e.getSource().equals(diffuseMapChooseButton)) {
			// For each shape the named texture is looked up, and shapes without it are skipped.
			// loadTexture receives the new diffuse path together with the current normal path from
			// field 4, so the normal map survives the change.
			String filePath=propertiesPanel.browseImage(false);
			if(filePath==null||filePath.length()==0) {
				return;
			}
			for(int i=0;i<selectedNodes.size();i++) {
				GUINode textureNode = (GUINode)((GUIShape)selectedNodes.get(i)).findTexture(decodeString("")); //$NON-NLS-1$
				if(textureNode!=null) {
					textureNode.getField(3).set(filePath);
					textureNode.getField(0).set(browser.loadTexture(filePath,textureNode.getString(4)));
				}
			}
			diffuseMapField.setText(FileDependency.removeCheckSum(filePath));
		}
		else if(e.getSource().equals(diffuseMapClearButton)) {
			// Clearing sends the empty path through loadTexture with the kept normal path, instead
			// of installing an empty Texture3D as the main texture clear does.
			String filePath=""; //$NON-NLS-1$
			for(int i=0;i<selectedNodes.size();i++) {
				GUINode textureNode = (GUINode)((GUIShape)selectedNodes.get(i)).findTexture(decodeString("")); //$NON-NLS-1$
				if(textureNode!=null) {
					textureNode.getField(3).set(filePath);
					textureNode.getField(0).set(browser.loadTexture(filePath,textureNode.getString(4)));
				}
			}
			diffuseMapField.setText(filePath);			
		}
		else if(e.getSource().equals(normalMapChooseButton)) {
			// The normal map is stored in field 4 and reloaded with the diffuse path kept in field
			// 3, the reverse pairing of the diffuse branch.
			String filePath=propertiesPanel.browseImage(false);
			if(filePath==null) {
				return;
			}
			for(int i=0;i<selectedNodes.size();i++) {
				GUINode textureNode = (GUINode)((GUIShape)selectedNodes.get(i)).findTexture(decodeString("")); //$NON-NLS-1$
				textureNode.getField(4).set(filePath);
				textureNode.getField(0).set(browser.loadTexture(textureNode.getString(3),filePath));
			}
			normalMapField.setText(FileDependency.removeCheckSum(filePath));
		}
		else if(e.getSource().equals(normalMapClearButton)) {
			String filePath=""; //$NON-NLS-1$
			for(int i=0;i<selectedNodes.size();i++) {
				GUINode textureNode = (GUINode)((GUIShape)selectedNodes.get(i)).findTexture(decodeString("")); //$NON-NLS-1$
				if(textureNode!=null) {
					textureNode.getField(4).set(filePath);
					textureNode.getField(0).set(browser.loadTexture(textureNode.getString(3),filePath));
				}
			}
			normalMapField.setText(filePath);			
		}
		else if(e.getSource().equals(specularMapChooseButton)) {
			// The specular and emissive maps each use their own named texture node, with the path
			// in field 3 and the second loadTexture argument null.
			String filePath=propertiesPanel.browseImage(false);
			if(filePath==null||filePath.length()==0) {
				return;
			}
			for(int i=0;i<selectedNodes.size();i++) {
				GUINode textureNode = (GUINode)((GUIShape)selectedNodes.get(i)).findTexture(decodeString("")); //$NON-NLS-1$
				textureNode.getField(3).set(filePath);
				textureNode.getField(0).set(browser.loadTexture(filePath,null));
			}
			specularMapField.setText(FileDependency.removeCheckSum(filePath));
		}
		else if(e.getSource().equals(specularMapClearButton)) {
			String filePath=""; //$NON-NLS-1$
			for(int i=0;i<selectedNodes.size();i++) {
				GUINode textureNode = (GUINode)((GUIShape)selectedNodes.get(i)).findTexture(decodeString("")); //$NON-NLS-1$
				if(textureNode!=null) {
					textureNode.getField(3).set(filePath);
					textureNode.getField(0).set(browser.loadTexture(filePath,null));
				}
			}
			specularMapField.setText(filePath);
		}
		else if(e.getSource().equals(emissiveMapChooseButton)) {
			String filePath=propertiesPanel.browseImage(false);
			if(filePath==null||filePath.length()==0) {
				return;
			}
			for(int i=0;i<selectedNodes.size();i++) {
				GUINode textureNode = (GUINode)((GUIShape)selectedNodes.get(i)).findTexture(decodeString("")); //$NON-NLS-1$
				textureNode.getField(3).set(filePath);
				textureNode.getField(0).set(browser.loadTexture(filePath,null));
			}
			emissiveMapField.setText(FileDependency.removeCheckSum(filePath));
		}
		else if(e.getSource().equals(emissiveMapClearButton)) {
			String filePath=""; //$NON-NLS-1$
			for(int i=0;i<selectedNodes.size();i++) {
				GUINode textureNode = (GUINode)((GUIShape)selectedNodes.get(i)).findTexture(decodeString("")); //$NON-NLS-1$
				if(textureNode!=null) {
					textureNode.getField(3).set(filePath);
					textureNode.getField(0).set(browser.loadTexture(filePath,null));
				}
			}
			emissiveMapField.setText(""); //$NON-NLS-1$
		}
		else if(e.getSource().equals(lightingCheckBox)) {
			// Lighting is boolean field 5 of each selected node itself, the same field
			// refreshControls reads into the checkbox.
			for(int i=0;i<selectedNodes.size();i++) {
				((GUINode)selectedNodes.get(i)).getField(5).set(lightingCheckBox.isSelected());
			}
		}
		else if(e.getSource().equals(solidCheckBox)) {
			// Stores the negation, so a checked solid box writes false into field 12 of node 1,
			// matching refreshControls.
			for(int i=0;i<selectedNodes.size();i++) {
				((GUINode)((GUINode)selectedNodes.get(i)).getNode(1)).getField(12).set(!solidCheckBox.isSelected());
			}
		}
		else if(e.getSource().equals(showDialogButton)) {
			// Opens the shape dialog through the shape tree panel, parented to the properties
			// panel's dialog.
			shapeTreePanel.openShapeDialog(propertiesPanel.getDialog());
		}
		else if(e.getSource().equals(rotationCheckBox)) {
			// Applies the checkbox state to every selected shape, and then disables the slider
			// while the box is checked, as refreshControls does.
			for(int i=0;i<selectedNodes.size();i++) {
				((GUIShape)selectedNodes.get(i)).applyState(rotationCheckBox.isSelected());
			}
			rotationSlider.setEnabled(!rotationCheckBox.isSelected());
		}
		else if(e.getSource().equals(rotationSlider)) {
			// Degrees to radians, computed once for all selected shapes: a slider at 45 stores
			// 0.7854 in field 9 of each node 1.
			float rotation=(float)(Math.PI/180*(float)rotationSlider.getValue());
			for(int i=0;i<selectedNodes.size();i++) {
				((GUINode)((GUINode)selectedNodes.get(i)).getNode(1)).getField(9).set(rotation);
			}
		}
		else if(e.getSource().equals(portsExportedCheckBox)) {
			// Unchecking asks for confirmation only when some selected node has connected ports.
			// Any answer other than an explicit no, closing the dialog included, counts as
			// confirmed. A no puts the check mark back and leaves every node exporting.
			if(!portsExportedCheckBox.isSelected()) {
				boolean questionRequired=false;
				for(int i=0;i<selectedNodes.size();i++) {
					if(((GUINode)selectedNodes.get(i)).hasConnectedPorts()) {
						questionRequired=true;
						break;
					}
				}
				boolean confirmed=true;
				if(questionRequired) {
					confirmed=JOptionPane.showConfirmDialog(this,Messages.getString(decodeString("")),Messages.getString(decodeString("")),JOptionPane.YES_NO_OPTION)!=JOptionPane.NO_OPTION;  //$NON-NLS-1$//$NON-NLS-2$
				}
				if(confirmed) {
					for(int i=0;i<selectedNodes.size();i++) {
						((GUINode)selectedNodes.get(i)).setPortsExported(false);
					}				
					portsExportedCheckBox.setSelected(false);
				}
				else {
					portsExportedCheckBox.setSelected(true);
				}
			}
			else {
				// Checking exports ports on every selected node without asking.
				for(int i=0;i<selectedNodes.size();i++) {
					((GUINode)selectedNodes.get(i)).setPortsExported(true);
				}						
			}
		}
		else if(e.getSource().equals(touchEnabledCheckBox)) {
			// Each selected shape's touch sensor is taken from its parent; shapes whose parent has
			// none are skipped, here and in the two branches below.
			for(int i=0;i<selectedNodes.size();i++) {
				GUINode touchSensor=((GUINode)((GUINode)selectedNodes.get(i)).getParent()).getTouchSensor();
				if(touchSensor!=null) {
					touchSensor.getField(0).set(touchEnabledCheckBox.isSelected());
				}
			}
		}
		else if(e.getSource().equals(touchSensorCombo)) {
			for(int i=0;i<selectedNodes.size();i++) {
				GUINode touchSensor=((GUINode)((GUINode)selectedNodes.get(i)).getParent()).getTouchSensor();
				if(touchSensor!=null) {
					touchSensor.getField(7).set(touchSensorCombo.getSelectedIndex());
				}
			}			
		}
		else if(e.getSource().equals(touchPortsExportedCheckBox)) {
			for(int i=0;i<selectedNodes.size();i++) {
				GUINode touchSensor=((GUINode)((GUINode)selectedNodes.get(i)).getParent()).getTouchSensor();
				if(touchSensor!=null) {
					touchSensor.setPortsExported(touchPortsExportedCheckBox.isSelected());
				}
			}						
		}		
		// Runs after any handled event, so the previews reflect field writes, removals and imports
		// alike.
		propertiesPanel.refreshPreviews();
	}
	
	
	/**
	 * Scans only the scene's direct children. For each grouping shape among them, it deletes the
	 * routes between that group and the given shape; a group left empty by this is removed from
	 * its parent.
	 */
	private static void removeRoutesFromGroupShapes(GUIShape shape, GUIScene guiScene) {
		X3DNode [] groupingShapeNodes = guiScene.getChildren();
		for(int i=0;i<groupingShapeNodes.length;i++) {
			if(NodeUtils.isGroupShape((GUINode)groupingShapeNodes[i])) {
				removeRoutesBetweenShapes(shape,(GUIShape)groupingShapeNodes[i],guiScene);
			}
		}
	}

	/**
	 * Deletes the routes from each field of shape2 and its sub-nodes to the field with the same
	 * index in shape1: the shape node, node 0 of node 0, that node's child 6, the named texture,
	 * and field 9 of node 1. The loops count fields on shape2's side and index shape1's with the
	 * same number, so both shapes must have matching structures. Texture routes are skipped when
	 * shape1 lacks the texture. Finally shape2 is removed from its parent if NodeUtils reports it
	 * as an empty group.
	 */
	private static void removeRoutesBetweenShapes(GUIShape shape1, GUIShape shape2, GUIScene guiScene) {
		GUINode shapeNode1 = (GUINode)shape2.getNode(0).getNode(0);
		GUINode shapeMaterialNode1 = (GUINode)shape2.getNode(0).getNode(0).getNode(6);
		GUINode shapeTextureNode1 = (GUINode)shape2.findTexture(decodeString("")); //$NON-NLS-1$
		GUINode shapeGeometryNode1 = (GUINode)shape2.getNode(1);
		GUINode shapeNode2 = (GUINode)shape1.getNode(0).getNode(0);
		GUINode shapeMaterialNode2 = (GUINode)shape1.getNode(0).getNode(0).getNode(6);
		GUINode shapeTextureNode2 = (GUINode)shape1.findTexture(decodeString("")); //$NON-NLS-1$
		GUINode shapeGeometryNode2 = (GUINode)shape1.getNode(1);
		for(int i=0;i<shape2.getFieldsCount();i++) {
			guiScene.deleteRoute(shape2.getField(i), shape1.getField(i));
		}
		for(int i=0;i<shapeNode1.getFieldsCount();i++) {
			guiScene.deleteRoute(shapeNode1.getField(i), shapeNode2.getField(i));
		}
		for(int i=0;i<shapeMaterialNode1.getFieldsCount();i++) {
			guiScene.deleteRoute(shapeMaterialNode1.getField(i), shapeMaterialNode2.getField(i));
		}
		if(shapeTextureNode2!=null) {
			for(int i=0;i<shapeTextureNode1.getFieldsCount();i++) {
				guiScene.deleteRoute(shapeTextureNode1.getField(i), shapeTextureNode2.getField(i));
			}
		}
		guiScene.deleteRoute(shapeGeometryNode1.getField(9), shapeGeometryNode2.getField(9));
		if(NodeUtils.isGroupShapeEmpty(shape2)) {
			shape2.getParent().removeChild(shape2);
		}
	}	
	
	/**
	 * Exports node 0 of the given shape as an archive. The four checkboxes in the option dialog
	 * choose which maps go into it, and nothing happens unless that dialog returns OK and the save
	 * chooser is approved. The chosen folder is remembered for the next export.
	 */
	private static void exportAppearance(GUINode appearanceNode, Scene3DPropertiesPanel properties) {
		GUINode appearance = (GUINode)appearanceNode.getNode(0);
		JCheckBox diffuse=new JCheckBox(Messages.getString(decodeString(""))); //$NON-NLS-1$
		JCheckBox normal=new JCheckBox(Messages.getString(decodeString(""))); //$NON-NLS-1$
		JCheckBox specular=new JCheckBox(Messages.getString(decodeString(""))); //$NON-NLS-1$
		JCheckBox emissive=new JCheckBox(Messages.getString(decodeString(""))); //$NON-NLS-1$
		Object[] params={Messages.getString(decodeString("")),diffuse,normal,specular, emissive};			 //$NON-NLS-1$
		if(JOptionPane.showOptionDialog(null,params,Messages.getString(decodeString("")),
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE,null,null, null)==JOptionPane.OK_OPTION) { //$NON-NLS-1$
			File prevFile=WFUtils.getDefaultFolder(decodeString(""), //$NON-NLS-1$
			    new File(WFConstants.USER_RESOURCES_FOLDER,decodeString("")));								 			 //$NON-NLS-1$
			JFileChooser  chooser = new JFileChooser(prevFile);
			chooser.setFileFilter(new MyFileFilter(decodeString(""), Messages.getString(decodeString("")))); //$NON-NLS-1$ //$NON-NLS-2$
			chooser.setFileView(WFUtils.getFileView());			
			if(chooser.showSaveDialog(properties)!=JFileChooser.APPROVE_OPTION) {
				return;
			}
			WFUtils.saveDefaultFolder(decodeString(""), chooser.getSelectedFile()); //$NON-NLS-1$
			File exportFile=chooser.getSelectedFile();
			// A name without the expected extension has it appended, so a file typed without it is
			// still saved with that ending.
			if(!exportFile.getName().endsWith(decodeString(""))) { //$NON-NLS-1$
				exportFile=new File(exportFile.getParent(),exportFile.getName()+decodeString("")); //$NON-NLS-1$
			}
			properties.saveArchive(exportFile,appearance,diffuse.isSelected(),normal.isSelected(),specular.isSelected(),emissive.isSelected());
		}		
	}
	
	/**
	 * Loads an archive the user picks and copies its settings into node 0 of every selected shape.
	 * The widgets are then filled from the loaded node, not from currentShape. updateFromNode sets
	 * updating itself, and actionPerformed refreshes the previews afterwards.
	 */
	private void importAppearance() {
		File prevFile=WFUtils.getDefaultFolder(decodeString(""),											 //$NON-NLS-1$
		    new File(WFConstants.USER_RESOURCES_FOLDER,decodeString("")));								 			 //$NON-NLS-1$
		JFileChooser  chooser = new JFileChooser(prevFile);
		chooser.setFileFilter(new MyFileFilter(decodeString(""), Messages.getString(decodeString("")))); //$NON-NLS-1$ //$NON-NLS-2$
		chooser.setFileView(WFUtils.getFileView());			
		if(chooser.showOpenDialog(WF.mainFrame)!=JFileChooser.APPROVE_OPTION) {
			return;
		}
		File importFile=chooser.getSelectedFile();
		WFUtils.saveDefaultFolder(decodeString(""), chooser.getSelectedFile()); //$NON-NLS-1$		
		X3DNode appNode=propertiesPanel.loadArchive(importFile);
		for(int i=0;i<selectedNodes.size();i++) {
			NodeUtils.setAppearanceNodeSettings(((X3DNode)selectedNodes.get(i)).getNode(0),appNode);
		}
		updateFromNode(appNode);
	}	

	/**
	 * Asks once, and any answer other than an explicit no, closing the dialog included, proceeds.
	 * Each listed shape is synchronized with syncRootNode, and the widgets are then filled from
	 * the lead shape's root node.
	 */
	private void resetShapes(Component parent, ArrayList shapeNodes, GUIShape currentShapeNode) {
		if(JOptionPane.showConfirmDialog(parent,Messages.getString(decodeString("")),Messages.getString(decodeString("")),JOptionPane.YES_NO_OPTION)==JOptionPane.NO_OPTION) { //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		for(int i=0;i<shapeNodes.size();i++) {
			((GUIShape)shapeNodes.get(i)).syncRootNode();
		}
		updateFromNode((X3DNode)currentShapeNode.getRootNode());
	}
	
	// maps a material texture mode value to its combo box index
	private static void setTextureModeIndex(int textureMode, JComboBox comboBox) {
		// Each test is independent and at most one matches. Mode values outside 0 to 7 leave the
		// combo's selection as it was.
		if(textureMode==0) {			
			comboBox.setSelectedIndex(0);
		}
		if(textureMode==5) {			
			comboBox.setSelectedIndex(1);
		}
		if(textureMode==1) {			
			comboBox.setSelectedIndex(2);
		}
		if(textureMode==2) {			
			comboBox.setSelectedIndex(3);
		}
		if(textureMode==3) {			
			comboBox.setSelectedIndex(4);
		}
		if(textureMode==4) {			
			comboBox.setSelectedIndex(5);
		}
		if(textureMode==6) {			
			comboBox.setSelectedIndex(6);
		}
		if(textureMode==7) {			
			comboBox.setSelectedIndex(7);
		}
	}
	
	// maps the combo box index back to a material texture mode value
	private static int getTextureModeValue(JComboBox comboBox) {
		// Inverse of setTextureModeIndex for indexes 0 to 7; for example, index 2 returns mode 1.
		if(comboBox.getSelectedIndex()==0) {					
			return 0;
		}
		if(comboBox.getSelectedIndex()==1) {					
			return 5;
		}
		if(comboBox.getSelectedIndex()==2) {					
			return 1;
		}
		if(comboBox.getSelectedIndex()==3) {					
			return 2;
		}
		if(comboBox.getSelectedIndex()==4) {					
			return 3;
		}
		if(comboBox.getSelectedIndex()==5) {					
			return 4;
		}
		if(comboBox.getSelectedIndex()==6) {					
			return 6;
		}
		if(comboBox.getSelectedIndex()==7) {					
			return 7;
		}
		// Any other index, such as -1 when nothing is selected, falls back to mode 5, the same
		// value index 1 gives.
		return 5;		
	}

	// XOR-decodes an obfuscated string literal with a repeating 5-value key
	private static String decodeString(String string) {
		// Works on a char copy, so the argument is left unchanged and the result has the same
		// length.
		char[] code=string.toCharArray();
		for(int i=0,n=code.length;i<n;i++) {
			 // The XOR value is chosen by position modulo 5, so characters 0, 5, 10 and so on
			 // share one value. Because XOR with the same value undoes itself, calling the method
			 // twice returns the original text.
			 switch(i%5) {
			 case 0:
				 code[i]=(char)(code[i]^41);
				 break;
			 case 1:
				 code[i]=(char)(code[i]^58);
				 break;
			 case 2:
				 code[i]=(char)(code[i]^102);
				 break;
			 case 3:
				 code[i]=(char)(code[i]^121);
				 break;
			 default:
				 code[i]=(char)(code[i]^25);
			 }
		 }
		 return new String(code);
	 }
}
