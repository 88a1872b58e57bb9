/*
 * Swing panel that edits the viewpoint nodes selected in a ViewpointTreePanel tree, listening both
 * to that tree's selection and to its own controls. When the selection changes, valueChanged
 * copies indexed fields of the lead node into the controls: angles stored in radians are shown in
 * degrees, along with limits, flags, scale, edge values and name. When a control fires,
 * actionPerformed writes the new value into the same fields. Most branches write to every selected
 * node, and nearly every branch ends by asking the Scene3DPropertiesPanel to refresh its previews.
 * The updating flag separates these two directions, and the controls stay disabled until the tree
 * has a selection, except the add button.
 */
package wobs.scene3d.gui.tabs;

import com.galnotec.project.Preferences;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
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
import wobs.scene3d.gui.guinodes.GUINode;
import wobs.scene3d.gui.guinodes.GUIViewpoint;
import wobs.scene3d.gui.trees.ViewpointTreePanel;
import wobs.scene3d.gui.widgets.NumberFieldWithFocusAction;
import wobs.scene3d.gui.widgets.Slider;
import wobs.scene3d.gui.widgets.TextFieldWithFocusAction;
import wobs.scene3d.gui.widgets.TitledSeparator;
import wobs.scene3d.nodes.NodeUtils;
import wobs.scene3d.player.Hash;
import wobs.scene3d.player.X3DNode;
import wobs.scene3d.util.Utils;

/**
 * A user configurable panel for adding, editing, and removing Viewpoints.
 */
public class CameraConfigPanel extends JPanel implements TreeSelectionListener, ActionListener {
	private static final long serialVersionUID = -3286614886688513263L;

	/**
	 * Edits the name of the lead selected node; a new name is applied only when exactly one node
	 * is selected and no scene node already uses it.
	 */
	private TextFieldWithFocusAction guiNameField;
	/**
	 * Mirrors boolean field 15 of the selected nodes.
	 */
	private JCheckBox flagCheck;
	private JLabel label;
	/**
	 * Public field that shows field 16 multiplied by 100; typed values are divided by 100 before
	 * being written back, so 0.75 shows as 75.0.
	 */
	public NumberFieldWithFocusAction scaleField;

	/**
	 * Shows field 0 of the lead node in degrees, within 1..175; moving it calls
	 * propertiesPanel.setZoom instead of writing node fields directly.
	 */
	private Slider angleSlider;
	/**
	 * onRadio and offRadio share a ButtonGroup and drive boolean field 7, which also decides
	 * whether the limit check boxes and sliders can be used.
	 */
	private JRadioButton onRadio;
	private JRadioButton offRadio;
	/**
	 * Checked when the matching limit fields lie inside plus or minus PI; unchecking stores plus
	 * or minus 3.1416, which lies just outside that range, so a later selection shows the box
	 * unchecked.
	 */
	private JCheckBox limitCheckX;
	private JCheckBox limitCheckY;
	/**
	 * The two bounds buttons recenter the selected nodes through GUIViewpoint.setMidpoint, over
	 * the whole scene or over the selected shapes; resetButton calls GUIViewpoint.updateTransform
	 * instead.
	 */
	private JButton boundsButton;
	private JButton hashBoundsButton;
	private JButton resetButton;
	/**
	 * Set and clear pairs each own one float field: bottom 12, top 13, left 18, right 19, down 20,
	 * up 21. Set stores a negated element of the scene's viewpoint matrix, and clear stores -65535
	 * or 65535. Each clear button is enabled only while its field differs from that value.
	 */
	private JButton bottomSetButton;
	private JButton bottomClearButton;
	private JButton topSetButton;
	private JButton topClearButton;
	private JButton rightSetButton;
	private JButton rightClearButton;
	private JButton leftSetButton;
	private JButton leftClearButton;
	private JButton downSetButton;
	private JButton downClearButton;
	private JButton upSetButton;
	private JButton upClearButton;
	/**
	 * limitSliderX and limitSliderY show the negated lower limits (fields 8 and 10) in degrees,
	 * while the sliders ending in 2 show the upper limits (fields 9 and 11).
	 */
	private Slider limitSliderX;
	private Slider limitSliderX2;
	private Slider limitSliderY;
	private Slider limitSliderY2;

	/**
	 * addButton is left out of setControlsEnabled, so it stays usable even with nothing selected.
	 */
	private JButton addButton;
	private JButton removeButton;
	private JButton revertButton;
	private JButton pasteButton;

	/**
	 * Collaborators shared with the rest of the editor: the data model supplies the GUI scene, the
	 * properties panel shows nodes and previews, and the tree supplies the selection.
	 */
	private Scene3DDataModel dataModel;
	private Scene3DPropertiesPanel propertiesPanel;
	private ViewpointTreePanel viewpointTree;

	/** True while the controls are being updated from the tree selection. */
	private boolean updating = false;

	/**
	 * Creates the panel.
	 * 
	 * @param propertiesPanel
	 *            Parent container.
	 */
	public CameraConfigPanel(final Scene3DDataModel dataModel, final Scene3DPropertiesPanel propertiesPanel, final ViewpointTreePanel viewpointTree) {
		this.dataModel = dataModel;
		this.propertiesPanel = propertiesPanel;
		this.viewpointTree = viewpointTree;

		setLayout(new GridBagLayout());

		// Registering here, before the final setCurrentViewpoint call, lets this panel hear
		// selection changes made from then on.
		viewpointTree.getTree().addTreeSelectionListener(this);

		// Each control gets this panel as its listener, so all their events arrive in
		// actionPerformed, which dispatches on the event source.
		guiNameField = new TextFieldWithFocusAction("", 20, this); //$NON-NLS-1$

		// Button and label texts come from Messages; each key is passed through decodeString
		// before the lookup.
		addButton = new JButton(Messages.getString(decodeString(""))); //$NON-NLS-1$
		addButton.addActionListener(this);
		removeButton = new JButton(Messages.getString(decodeString(""))); //$NON-NLS-1$
		removeButton.addActionListener(this);
		revertButton = new JButton(Messages.getString(decodeString(""))); //$NON-NLS-1$
		revertButton.addActionListener(this);
		pasteButton = new JButton(Messages.getString(decodeString(""))); //$NON-NLS-1$
		pasteButton.addActionListener(this);

		onRadio = new JRadioButton(Messages.getString(decodeString(""))); //$NON-NLS-1$
		onRadio.addActionListener(this);
		offRadio = new JRadioButton(Messages.getString(decodeString(""))); //$NON-NLS-1$
		offRadio.addActionListener(this);
		// The group keeps onRadio and offRadio mutually exclusive, which the offRadio branch of
		// actionPerformed relies on when it reads onRadio.isSelected().
		ButtonGroup grouper = new ButtonGroup();
		grouper.add(onRadio);
		grouper.add(offRadio);

		boundsButton = new JButton(Messages.getString(decodeString(""))); //$NON-NLS-1$
		boundsButton.addActionListener(this);
		hashBoundsButton = new JButton(Messages.getString(decodeString(""))); //$NON-NLS-1$
		hashBoundsButton.addActionListener(this);
		resetButton = new JButton(Messages.getString(decodeString(""))); //$NON-NLS-1$
		resetButton.addActionListener(this);
		// Two rows: boundsButton and hashBoundsButton side by side, with resetButton below.
		JPanel boundsPanel = new JPanel(new GridBagLayout());
		boundsPanel.add(boundsButton, GBC.create(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));
		boundsPanel.add(hashBoundsButton, GBC.create(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 4, 0, 0, 0));
		boundsPanel.add(resetButton, GBC.create(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 0, 4, 0));

		flagCheck = new JCheckBox(Messages.getString(decodeString(""))); //$NON-NLS-1$
		flagCheck.addActionListener(this);
		label = new JLabel(Messages.getString(decodeString(""))); //$NON-NLS-1$
		// Starts at 0 and is overwritten from field 16 on the first selection.
		scaleField = new NumberFieldWithFocusAction(new Double(0f), 5, this);
		// scalePanel holds the name label and guiNameField, and sits at the top of this panel
		// above controlPanel.
		JPanel scalePanel = new JPanel(new GridBagLayout());
		scalePanel.add(new JLabel(Messages.getString(decodeString(""))), GBC.create(0, 0, 1, 1, 1.0, 1.0, //$NON-NLS-1$
				GridBagConstraints.EAST, 0, 0, 0, 0, 0));
		scalePanel.add(guiNameField, GBC.create(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, 0, 0, 0, 0, 0));

		JPanel flagPanel = new JPanel(new GridBagLayout());
		flagPanel.add(flagCheck, GBC.create(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, 0, 0, 0, 4, 0));
		flagPanel.add(label, GBC.create(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, 0, 0, 0, 4, 0));
		flagPanel.add(scaleField, GBC.create(2, 0, 1, 1, 8.0, 1.0, GridBagConstraints.WEST, 0, 0, 0, 4, 0));

		// Converts root field 0 from radians to degrees and truncates: 0.785398 gives 45.0 and so
		// 45, while 1.0 gives 57.29 and so 57.
		int angle = (int) ((180 * dataModel.getGuiScene().getRootNode().getFloat(0)) / Math.PI);
		angleSlider = new Slider(Messages.getString(decodeString("")), 1, 175, angle, true, this); //$NON-NLS-1$

		// The up, down, left and right panels are always built, but the feature mode check below
		// decides whether they are laid out; their buttons are still enabled and disabled with the
		// rest.
		JPanel upPanel = new JPanel();
		upPanel.setBorder(new TitledBorder(new EtchedBorder(), decodeString("")));
		upSetButton = new JButton(decodeString("")); //$NON-NLS-1$
		upSetButton.addActionListener(this);
		upClearButton = new JButton(decodeString("")); //$NON-NLS-1$
		upClearButton.addActionListener(this);
		upPanel.add(upSetButton);
		upPanel.add(upClearButton);

		JPanel downPanel = new JPanel();
		downPanel.setBorder(new TitledBorder(new EtchedBorder(), decodeString("")));
		downSetButton = new JButton(decodeString(""));
		downSetButton.addActionListener(this);
		downClearButton = new JButton(decodeString(""));
		downClearButton.addActionListener(this);
		downPanel.add(downSetButton);
		downPanel.add(downClearButton);

		JPanel leftPanel = new JPanel();
		leftPanel.setBorder(new TitledBorder(new EtchedBorder(), decodeString("")));
		leftSetButton = new JButton(decodeString(""));
		leftSetButton.addActionListener(this);
		leftClearButton = new JButton(decodeString(""));
		leftClearButton.addActionListener(this);
		leftPanel.add(leftSetButton);
		leftPanel.add(leftClearButton);

		JPanel rightPanel = new JPanel();
		rightPanel.setBorder(new TitledBorder(new EtchedBorder(), decodeString("")));
		rightSetButton = new JButton(decodeString(""));
		rightSetButton.addActionListener(this);
		rightClearButton = new JButton(decodeString(""));
		rightClearButton.addActionListener(this);
		rightPanel.add(rightSetButton);
		rightPanel.add(rightClearButton);

		// The bottom and top panels are always laid out, in the row just below the limits
		// separator.
		JPanel bottomPanel = new JPanel();
		bottomPanel.setBorder(new TitledBorder(new EtchedBorder(), Messages.getString(decodeString(""))));
		bottomSetButton = new JButton(Messages.getString(decodeString("")));
		bottomSetButton.addActionListener(this);
		bottomClearButton = new JButton(Messages.getString(decodeString("")));
		bottomClearButton.addActionListener(this);
		bottomPanel.add(bottomSetButton);
		bottomPanel.add(bottomClearButton);

		JPanel topPanel = new JPanel();
		topPanel.setBorder(new TitledBorder(new EtchedBorder(), Messages.getString(decodeString(""))));
		topSetButton = new JButton(Messages.getString(decodeString("")));
		topSetButton.addActionListener(this);
		topClearButton = new JButton(Messages.getString(decodeString("")));
		topClearButton.addActionListener(this);
		topPanel.add(topSetButton);
		topPanel.add(topClearButton);

		limitCheckX = new JCheckBox(Messages.getString(decodeString(""))); //$NON-NLS-1$
		limitCheckX.addActionListener(this);
		limitCheckY = new JCheckBox(Messages.getString(decodeString(""))); //$NON-NLS-1$
		limitCheckY.addActionListener(this);
		// Range 0..180 degrees, starting at 180, which is what valueChanged shows for a node with
		// no limit set.
		limitSliderX = new Slider(Messages.getString(decodeString("")), 0, 180, 180, this);
		limitSliderX2 = new Slider(Messages.getString(decodeString("")), 0, 180, 180, this);
		limitSliderY = new Slider(Messages.getString(decodeString("")), 0, 180, 180, this);
		limitSliderY2 = new Slider(Messages.getString(decodeString("")), 0, 180, 180, this);

		TitledSeparator limitsSeparator = new TitledSeparator(Messages.getString(decodeString("")));
		TitledSeparator directionSeparator = new TitledSeparator(Messages.getString(decodeString("")));
		TitledSeparator flagsSeparator = new TitledSeparator(Messages.getString(decodeString("")));

		// add all controls
		JPanel viewSubpanel = new JPanel(new GridBagLayout());
		viewSubpanel.setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(5, 5, 5, 5)));

		viewSubpanel.add(angleSlider, GBC.create(0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0, 0,
				4, 0));
		viewSubpanel.add(onRadio, GBC.create(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, 0, 0, 0, 4, 0));
		viewSubpanel.add(offRadio, GBC.create(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, 0, 0, 0, 4, 0));

		viewSubpanel.add(directionSeparator, GBC.create(0, 2, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				0, 0, 8, 0));
		viewSubpanel.add(boundsPanel, GBC.create(0, 3, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0, 0,
				4, 0));
		viewSubpanel.add(flagsSeparator, GBC.create(0, 4, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0,
				0, 8, 0));
		viewSubpanel.add(flagPanel, GBC.create(0, 5, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0, 0, 4, 0));
		viewSubpanel.add(limitsSeparator, GBC.create(0, 6, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0,
				0, 8, 0));
		viewSubpanel.add(bottomPanel, GBC.create(0, 7, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, 0, 0, 0, 4, 0));
		viewSubpanel.add(topPanel, GBC.create(1, 7, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, 0, 0, 0, 4, 0));

		// Only when this feature mode is enabled do the right, left, down and up panels get rows 8
		// and 9; otherwise those rows stay empty.
		if (Preferences
				.isFeatureModeEnabled(decodeString("")))
		{
			viewSubpanel.add(rightPanel, GBC.create(0, 8, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, 0, 0, 0, 4, 0));
			viewSubpanel.add(leftPanel, GBC.create(1, 8, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, 0, 0, 0, 4, 0));
			viewSubpanel.add(downPanel, GBC.create(0, 9, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, 0, 0, 0, 4, 0));
			viewSubpanel.add(upPanel, GBC.create(1, 9, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, 0, 0, 0, 4, 0));
		}
		viewSubpanel.add(limitCheckY, GBC.create(0, 10, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 0,
				4, 0));
		viewSubpanel.add(limitSliderY, GBC.create(0, 11, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0,
				0, 0, 0));
		viewSubpanel.add(limitSliderY2, GBC.create(0, 12, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0,
				0, 0, 0));
		viewSubpanel.add(limitCheckX, GBC.create(0, 13, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 0,
				4, 0));
		viewSubpanel.add(limitSliderX, GBC.create(0, 14, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0,
				0, 0, 0));
		viewSubpanel.add(limitSliderX2, GBC.create(0, 15, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0,
				0, 0, 0));

		// Add and paste share the first row and remove and revert the second; viewSubpanel spans
		// below them.
		JPanel controlPanel = new JPanel(new GridBagLayout());
		controlPanel.add(addButton, GBC.create(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 0, 0,
				0));
		controlPanel.add(pasteButton, GBC.create(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 4,
				0, 0, 0));
		controlPanel.add(removeButton, GBC.create(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0,
				0, 4, 0));
		controlPanel.add(revertButton, GBC.create(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 4,
				0, 4, 0));
		controlPanel.add(viewSubpanel, GBC.create(0, 2, 3, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, 0, 0, 4,
				0));

		add(scalePanel, GBC.create(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, 0, 5, 5, 5, 5));
		add(controlPanel, GBC.create(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, 0, 5, 5, 5, 5));

		// Everything except addButton starts disabled, until valueChanged sees a selection.
		setControlsEnabled(false);

		// Makes the scene's root node the current viewpoint once all controls exist.
		viewpointTree.setCurrentViewpoint(dataModel.getGuiScene().getRootNode());
	}

	/**
	 * Enable or disable the controls.
	 * 
	 * @param enable
	 *            The value to set the enable state to.
	 */
	private void setControlsEnabled(final boolean enable) {
		// Called with true on a selection and with false when it is empty; valueChanged then
		// narrows several of these states again.
		guiNameField.setEnabled(enable);

		angleSlider.setEnabled(enable);
		onRadio.setEnabled(enable);
		offRadio.setEnabled(enable);

		flagCheck.setEnabled(enable);
		label.setEnabled(enable);
		scaleField.setEnabled(enable);

		bottomSetButton.setEnabled(enable);
		bottomClearButton.setEnabled(enable);
		topSetButton.setEnabled(enable);
		topClearButton.setEnabled(enable);
		rightSetButton.setEnabled(enable);
		rightClearButton.setEnabled(enable);
		leftSetButton.setEnabled(enable);
		leftClearButton.setEnabled(enable);
		downSetButton.setEnabled(enable);
		downClearButton.setEnabled(enable);
		upSetButton.setEnabled(enable);
		upClearButton.setEnabled(enable);
		boundsButton.setEnabled(enable);
		hashBoundsButton.setEnabled(enable);
		resetButton.setEnabled(enable);

		limitCheckX.setEnabled(enable);
		limitCheckY.setEnabled(enable);
		limitSliderX.setEnabled(enable);
		limitSliderX2.setEnabled(enable);
		limitSliderY.setEnabled(enable);
		limitSliderY2.setEnabled(enable);

		// Remove and revert are enabled here, but valueChanged overrides them straight after,
		// based on selection size and viewpoint count.
		removeButton.setEnabled(enable);
		pasteButton.setEnabled(enable);
		revertButton.setEnabled(enable);
	}

	/**
	 * Update the controls to reflect changes in the tree selection.
	 */
	public void valueChanged(TreeSelectionEvent evt) {
		// An empty selection disables all controls except addButton and leaves their last values
		// in place.
		if (viewpointTree.getTree().getSelectionCount() > 0) {
			// Set before any control is changed, so that any action event raised while the
			// controls are filled is ignored by actionPerformed and not written back into the
			// nodes.
			updating = true;
			setControlsEnabled(true);

			// Uses the lead of the new selection; with several nodes selected, the controls show
			// only the lead node's values.
			DefaultMutableTreeNode node = ((DefaultMutableTreeNode) evt.getNewLeadSelectionPath().getLastPathComponent());
			GUINode guiNode = (GUINode) node.getUserObject();

			// Disabled when more than one node is selected or only one viewpoint exists, so the
			// last viewpoint cannot be removed and revert always has a single lead node to act on.
			if ((viewpointTree.getTree().getSelectionCount() > 1) || (viewpointTree.getViewpointCount() == 1)) {
				removeButton.setEnabled(false);
				revertButton.setEnabled(false);
			} else {
				removeButton.setEnabled(true);
				revertButton.setEnabled(true);
			}

			propertiesPanel.showNode(guiNode);
			// Field 7 sets the radios and, further down, whether the limit controls can be used at
			// all.
			boolean enableGroup = guiNode.getBoolean(7);

			onRadio.setSelected(enableGroup);
			offRadio.setSelected(!enableGroup);

			// An unlimited node holds 3.1416 and -3.1416; as floats these lie just beyond PI and
			// -PI, so both tests fail and the box is unchecked. An upper limit of 1.0 makes it
			// checked.
			limitCheckX.setSelected((guiNode.getFloat(9) < Math.PI) || (guiNode.getFloat(8) > -Math.PI));
			limitCheckY.setSelected((guiNode.getFloat(11) < Math.PI) || (guiNode.getFloat(10) > -Math.PI));

			// Lower limits are negated for display: field 8 = -1.5708 gives -(-1.5708 * 180) / PI
			// = 90.0, and so 90. Casting truncates toward zero.
			limitSliderX.setValue((int) (-(guiNode.getFloat(8) * 180) / Math.PI));
			limitSliderX2.setValue((int) ((guiNode.getFloat(9) * 180) / Math.PI));
			limitSliderY.setValue((int) (-(guiNode.getFloat(10) * 180) / Math.PI));
			limitSliderY2.setValue((int) ((guiNode.getFloat(11) * 180) / Math.PI));
			angleSlider.setValue((int) ((180 * guiNode.getFloat(0)) / Math.PI));
			flagCheck.setSelected(guiNode.getBoolean(15));

			// Field 16 times 100, as text: 0.75 shows as "75.0".
			scaleField.setText("" + (100 * guiNode.getFloat(16))); // $NON-NLS-1$

			// The limit sliders need both the group on and their own check box selected.
			limitCheckX.setEnabled(enableGroup);
			limitCheckY.setEnabled(enableGroup);
			limitSliderX.setEnabled(enableGroup && limitCheckX.isSelected());
			limitSliderX2.setEnabled(enableGroup && limitCheckX.isSelected());
			limitSliderY.setEnabled(enableGroup && limitCheckY.isSelected());
			limitSliderY2.setEnabled(enableGroup && limitCheckY.isSelected());

			// Each clear button is usable only while its field is not the plus or minus 65535
			// cleared value; the top, right and up fields use +65535, the others -65535.
			topClearButton.setEnabled(guiNode.getFloat(13) != 65535f);
			bottomClearButton.setEnabled(guiNode.getFloat(12) != -65535f);
			rightClearButton.setEnabled(guiNode.getFloat(19) != 65535f);
			leftClearButton.setEnabled(guiNode.getFloat(18) != -65535f);
			downClearButton.setEnabled(guiNode.getFloat(20) != -65535f);
			upClearButton.setEnabled(guiNode.getFloat(21) != 65535f);

			String guiName = guiNode.getGUIName();
			guiNameField.setText(guiName);

			// Cleared before refreshPreviews, so the preview reflects the node values and later
			// control events are handled again.
			updating = false;

			// show a preview of the changes
			propertiesPanel.refreshPreviews();
		} else {
			setControlsEnabled(false);
		}
	}

	/**
	 * Get descriptive title for this Panel.
	 * 
	 * @return Descriptive title for this Panel.
	 */
	public String getTitle() {
		// The tab title is looked up in Messages under a decoded key.
		return Messages.getString(decodeString(""));
	}

	/**
	 * Update the selected Viewpoints to reflect changes to the controls.
	 */
	public void actionPerformed(ActionEvent evt) {
		// Nothing to do.
		if (updating) {
			// Ignores events raised while valueChanged fills the controls; no preview refresh
			// happens in that case.
			return;
		}

		// This branch is a separate if, not part of the else-if chain below. After it runs, the
		// chain matches nothing and the final refreshPreviews still runs.
		if (evt.getSource().equals(guiNameField)) {
			DefaultMutableTreeNode node = ((DefaultMutableTreeNode) viewpointTree.getTree().getLeadSelectionPath()
					.getLastPathComponent());
			GUINode guiNode = (GUINode) node.getUserObject();

			// Needs exactly one selected path and a name that differs from the current one; typing
			// the same name does nothing.
			if ((viewpointTree.getTree().getSelectionPaths().length == 1)
					&& (!guiNode.getGUIName().equals(guiNameField.getText()))) {
				// A name already used by a scene node shows an error, and the node keeps its old
				// name.
				if (dataModel.getGuiScene().getNode(guiNameField.getText()) != null) {
					JOptionPane.showMessageDialog(this, Messages.formatKey(decodeString(""), new String[]{guiNameField.getText()}), Messages.getString(decodeString("")),
							JOptionPane.ERROR_MESSAGE);
				} else {
					guiNode.setGUIName(guiNameField.getText());

					viewpointTree.refreshNode(guiNode);
				}
			}
		}

		if (evt.getSource().equals(addButton)) {
			// Takes the node describing the current view; it joins the scene and the tree only
			// after a name is accepted.
			GUINode newNode = propertiesPanel.getCurrentView();

			String guiName = null;

			// Keeps prompting until the name is unused or the dialog is cancelled; the suggested
			// text is a unique name built by the scene.
			while (true) {
				// Get the name to assign the new Viewpoint.
				guiName = (String) JOptionPane.showInputDialog(propertiesPanel, Messages.getString(decodeString("")), Messages.getString(decodeString("")), JOptionPane.PLAIN_MESSAGE, null, null,
						dataModel.getGuiScene().uniqueNodeName(Messages.getString(decodeString(""))));

				// Ask again if the desired name is already used.
				if (dataModel.getGuiScene().getNode(guiName) == null) {
					// A cancelled dialog gives null. If getNode finds nothing for it, the loop
					// ends without adding a node.
					if (guiName != null) {
						newNode.setGUIName(guiName);

						dataModel.getGuiScene().addChild((X3DNode) newNode);

						viewpointTree.addViewpoint(newNode);
					}

					// Enable remove button once there are two Viewpoints.
					if (viewpointTree.getViewpointCount() == 2) {
						removeButton.setEnabled(true);
					}

					break;
				}

				// The name is taken, so an error is shown and the loop prompts again.
				JOptionPane.showMessageDialog(propertiesPanel, Messages.getString(decodeString("")), Messages.getString(decodeString("")), JOptionPane.ERROR_MESSAGE);
			}
		} else if (evt.getSource().equals(removeButton)) {
			// The selected paths are read once, before any removal, so each selected viewpoint is
			// removed even as the tree changes.
			TreePath[] paths = viewpointTree.getTree().getSelectionPaths();

			// Remove all the selected Viewpoints
			for (int i = 0; i < paths.length; i++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
				GUINode guiNode = (GUINode) node.getUserObject();

				viewpointTree.removeViewpoint(guiNode);
			}

			// Disable removeButton if only one Viewpoint is left
			if (viewpointTree.getViewpointCount() <= 1) {
				removeButton.setEnabled(false);
			}
		} else if (evt.getSource().equals(pasteButton)) {
			// Paste copies the current view's fields into every selected node.
			GUINode newNode = propertiesPanel.getCurrentView();

			propertiesPanel.refreshPreviews();

			TreePath[] paths = viewpointTree.getTree().getSelectionPaths();

			// Set all selected node fields to those of newNode.
			for (int i = 0; i < paths.length; i++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();

				GUINode guiNode = (GUINode) node.getUserObject();

				int size = guiNode.getFieldsCount();

				// Copies field by field by index, so newNode must have at least as many fields as
				// each selected node; field j of the source goes to field j of the target.
				for (int j = 0; j < size; j++) {
					guiNode.getField(j).set(newNode.getField(j));
				}

				// Each updated node is shown in turn, so the last selected path is the one left on
				// display.
				propertiesPanel.showNode(guiNode);
			}
		} else if (evt.getSource().equals(revertButton)) {
			// Revert acts only on the lead selected node, which valueChanged guarantees is the
			// only one whenever revert is enabled.
			DefaultMutableTreeNode node = ((DefaultMutableTreeNode) viewpointTree.getTree().getLeadSelectionPath()
					.getLastPathComponent());
			GUINode guiNode = (GUINode) node.getUserObject();

			viewpointTree.setCurrentViewpoint(guiNode);

			propertiesPanel.showNode(guiNode);
		} else if (evt.getSource().equals(onRadio)) {
			TreePath[] paths = viewpointTree.getTree().getSelectionPaths();

			for (int i = 0; i < paths.length; i++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
				GUINode guiNode = (GUINode) node.getUserObject();
				// Writes true for each selected node, since this branch runs when onRadio is
				// chosen.
				guiNode.getField(7).set(onRadio.isSelected());

				propertiesPanel.showNode(guiNode);
			}

			// Turning the group on makes the check boxes usable, and each slider pair follows its
			// own box.
			limitCheckX.setEnabled(true);
			limitCheckY.setEnabled(true);
			limitSliderX.setEnabled(limitCheckX.isSelected());
			limitSliderX2.setEnabled(limitCheckX.isSelected());
			limitSliderY.setEnabled(limitCheckY.isSelected());
			limitSliderY2.setEnabled(limitCheckY.isSelected());
		} else if (evt.getSource().equals(offRadio)) {
			TreePath[] paths = viewpointTree.getTree().getSelectionPaths();

			for (int i = 0; i < paths.length; i++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
				GUINode guiNode = (GUINode) node.getUserObject();
				// Writes onRadio.isSelected(), which is false once offRadio is selected in the
				// shared group.
				guiNode.getField(7).set(onRadio.isSelected());

				propertiesPanel.showNode(guiNode);
			}

			// With the group off, all limit controls are disabled, matching valueChanged's rule.
			limitCheckX.setEnabled(false);
			limitCheckY.setEnabled(false);
			limitSliderX.setEnabled(false);
			limitSliderX2.setEnabled(false);
			limitSliderY.setEnabled(false);
			limitSliderY2.setEnabled(false);
		} else if (evt.getSource().equals(boundsButton)) {
			// Two three-element arrays that findWorldCoordinateBounds fills from the whole GUI
			// scene.
			int[] point1 = new int[3];
			int[] point2 = new int[3];
			
			NodeUtils.findWorldCoordinateBounds(dataModel.getGuiScene(), point1, point2);
			
			TreePath[] paths = viewpointTree.getTree().getSelectionPaths();

			for (int i = 0; i < paths.length; i++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
				GUINode guiNode = (GUINode) node.getUserObject();
				// Every selected node gets the same bounds.
				GUIViewpoint.setMidpoint(guiNode, point1, point2);
			}
		} else if (evt.getSource().equals(hashBoundsButton)) {
			// Restricts the bounds to the shapes collected from the properties panel's shape
			// selection, by iterating the keys of the returned Hash.
			Hash hash = propertiesPanel.getShapeSelection().collectSelectedShapes();
			int[] point1 = new int[3];
			int[] point2 = new int[3];

			Iterator indices = Utils.hashIterator(hash.keys());

			NodeUtils.findWorldCoordinateBounds(dataModel.getGuiScene(), indices, point1, point2);

			TreePath[] paths = viewpointTree.getTree().getSelectionPaths();

			for (int i = 0; i < paths.length; i++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
				GUINode guiNode = (GUINode) node.getUserObject();
				GUIViewpoint.setMidpoint(guiNode, point1, point2);
			}
		} else if (evt.getSource().equals(resetButton)) {
			TreePath[] paths = viewpointTree.getTree().getSelectionPaths();

			for (int i = 0; i < paths.length; i++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
				GUINode guiNode = (GUINode) node.getUserObject();
				// Each selected node is passed to updateTransform in turn.
				GUIViewpoint.updateTransform(guiNode);
			}
		} else if (evt.getSource().equals(limitSliderX)) {
			TreePath[] paths = viewpointTree.getTree().getSelectionPaths();

			for (int i = 0; i < paths.length; i++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
				GUINode guiNode = (GUINode) node.getUserObject();
				// Angle from the event's modifiers value, capped at 180 and scaled by 3.1415/180.
				// A value of 90 gives 90.5/180 * 3.1415, about 1.5795; 180 gives 3.1415, just
				// inside PI, so the limit still counts as set.
				float newAngle = ((Math.min(180, evt.getModifiers() + 0.5f)) / 180f) * 3.1415f;
				// The lower X limit is stored negated, matching the negation in valueChanged.
				guiNode.getField(8).set(-newAngle);
			}
		} else if (evt.getSource().equals(limitSliderX2)) {
			TreePath[] paths = viewpointTree.getTree().getSelectionPaths();

			for (int i = 0; i < paths.length; i++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
				GUINode guiNode = (GUINode) node.getUserObject();
				float newAngle = ((Math.min(180, evt.getModifiers() + 0.5f)) / 180f) * 3.1415f;
				guiNode.getField(9).set(newAngle);
			}
		} else if (evt.getSource().equals(limitSliderY)) {
			TreePath[] paths = viewpointTree.getTree().getSelectionPaths();

			for (int i = 0; i < paths.length; i++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
				GUINode guiNode = (GUINode) node.getUserObject();
				float newAngle = ((Math.min(180, evt.getModifiers() + 0.5f)) / 180f) * 3.1415f;
				guiNode.getField(10).set(-newAngle);
			}
		} else if (evt.getSource().equals(limitSliderY2)) {
			TreePath[] paths = viewpointTree.getTree().getSelectionPaths();

			for (int i = 0; i < paths.length; i++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
				GUINode guiNode = (GUINode) node.getUserObject();
				float newAngle = ((Math.min(180, evt.getModifiers() + 0.5f)) / 180f) * 3.1415f;
				guiNode.getField(11).set(newAngle);
			}
		} else if (evt.getSource().equals(bottomSetButton)) {
			TreePath[] paths = viewpointTree.getTree().getSelectionPaths();

			for (int i = 0; i < paths.length; i++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
				GUINode guiNode = (GUINode) node.getUserObject();

				// The same negated matrix element 11 is stored for every selected node.
				float z = -dataModel.getGuiScene().getViewpointMatrix()[11];

				guiNode.getField(12).set(z);
				// Since it is evaluated inside the loop, the button state reflects the last node
				// processed.
				bottomClearButton.setEnabled(guiNode.getFloat(12) != -65535f);
			}
		} else if (evt.getSource().equals(bottomClearButton)) {
			TreePath[] paths = viewpointTree.getTree().getSelectionPaths();

			for (int i = 0; i < paths.length; i++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
				GUINode guiNode = (GUINode) node.getUserObject();

				// -65535 marks the bottom edge as cleared, so its clear button is disabled.
				guiNode.getField(12).set(-65535f);
				bottomClearButton.setEnabled(guiNode.getFloat(12) != -65535f);
			}
		} else if (evt.getSource().equals(topSetButton)) {
			TreePath[] paths = viewpointTree.getTree().getSelectionPaths();

			for (int i = 0; i < paths.length; i++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
				GUINode guiNode = (GUINode) node.getUserObject();

				float z = -dataModel.getGuiScene().getViewpointMatrix()[11];

				guiNode.getField(13).set(z);
				topClearButton.setEnabled(guiNode.getFloat(13) != 65535f);
			}
		} else if (evt.getSource().equals(topClearButton)) {
			TreePath[] paths = viewpointTree.getTree().getSelectionPaths();

			for (int i = 0; i < paths.length; i++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
				GUINode guiNode = (GUINode) node.getUserObject();

				guiNode.getField(13).set(65535f);
				topClearButton.setEnabled(guiNode.getFloat(13) != 65535f);
			}
		} else if (evt.getSource().equals(rightSetButton)) {
			TreePath[] paths = viewpointTree.getTree().getSelectionPaths();

			for (int i = 0; i < paths.length; i++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
				GUINode guiNode = (GUINode) node.getUserObject();

				// The right and left edges both come from matrix element 3, negated.
				float x = -dataModel.getGuiScene().getViewpointMatrix()[3];

				guiNode.getField(19).set(x);
				rightClearButton.setEnabled(guiNode.getFloat(19) != 65535f);
			}
		} else if (evt.getSource().equals(rightClearButton)) {
			TreePath[] paths = viewpointTree.getTree().getSelectionPaths();

			for (int i = 0; i < paths.length; i++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
				GUINode guiNode = (GUINode) node.getUserObject();

				guiNode.getField(19).set(65535f);
				rightClearButton.setEnabled(guiNode.getFloat(19) != 65535f);
			}
		} else if (evt.getSource().equals(leftSetButton)) {
			TreePath[] paths = viewpointTree.getTree().getSelectionPaths();

			for (int i = 0; i < paths.length; i++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
				GUINode guiNode = (GUINode) node.getUserObject();

				// Stored in field 18, which is cleared with -65535 rather than +65535.
				float z = -dataModel.getGuiScene().getViewpointMatrix()[3];

				guiNode.getField(18).set(z);
				leftClearButton.setEnabled(guiNode.getFloat(18) != -65535f);
			}
		} else if (evt.getSource().equals(leftClearButton)) {
			TreePath[] paths = viewpointTree.getTree().getSelectionPaths();

			for (int i = 0; i < paths.length; i++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
				GUINode guiNode = (GUINode) node.getUserObject();

				guiNode.getField(18).set(-65535f);
				leftClearButton.setEnabled(guiNode.getFloat(18) != -65535f);
			}
		} else if (evt.getSource().equals(upSetButton)) {
			TreePath[] paths = viewpointTree.getTree().getSelectionPaths();

			for (int i = 0; i < paths.length; i++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
				GUINode guiNode = (GUINode) node.getUserObject();

				// The up and down edges both come from matrix element 7, negated.
				float z = -dataModel.getGuiScene().getViewpointMatrix()[7];

				guiNode.getField(21).set(z);
				upClearButton.setEnabled(guiNode.getFloat(21) != 65535f);
			}
		} else if (evt.getSource().equals(upClearButton)) {
			TreePath[] paths = viewpointTree.getTree().getSelectionPaths();

			for (int i = 0; i < paths.length; i++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
				GUINode guiNode = (GUINode) node.getUserObject();

				guiNode.getField(21).set(65535f);
				upClearButton.setEnabled(guiNode.getFloat(21) != 65535f);
			}
		} else if (evt.getSource().equals(downSetButton)) {
			TreePath[] paths = viewpointTree.getTree().getSelectionPaths();

			for (int i = 0; i < paths.length; i++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
				GUINode guiNode = (GUINode) node.getUserObject();

				float z = -dataModel.getGuiScene().getViewpointMatrix()[7];

				guiNode.getField(20).set(z);
				downClearButton.setEnabled(guiNode.getFloat(20) != -65535f);
			}
		} else if (evt.getSource().equals(downClearButton)) {
			TreePath[] paths = viewpointTree.getTree().getSelectionPaths();

			for (int i = 0; i < paths.length; i++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
				GUINode guiNode = (GUINode) node.getUserObject();

				guiNode.getField(20).set(-65535f);
				downClearButton.setEnabled(guiNode.getFloat(20) != -65535f);
			}
		} else if (evt.getSource().equals(angleSlider)) {
			// Converts degrees back to radians: 45 gives 0.7854. Only the zoom is changed; no node
			// field is written here.
			propertiesPanel.setZoom((float) (((angleSlider.getValue()) * Math.PI) / 180.0));
		} else if (evt.getSource().equals(limitCheckX)) {
			TreePath[] paths = viewpointTree.getTree().getSelectionPaths();

			for (int i = 0; i < paths.length; i++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();

				GUINode guiNode = (GUINode) node.getUserObject();

				// Enabling is set once per selected node, which gives the same result as setting
				// it once.
				limitSliderX.setEnabled(limitCheckX.isSelected());
				limitSliderX2.setEnabled(limitCheckX.isSelected());

				// update only if the check box is checked so that the previous
				// values are retained.
				if (limitCheckX.isSelected()) {
					// Checking clamps a stored 3.1416 back to 3.1415 so the limit lies inside PI;
					// limits already inside are kept.
					if (guiNode.getFloat(9) > Math.PI) {
						guiNode.getField(9).set(3.1415f);
					}

					if (guiNode.getFloat(8) < -Math.PI) {
						guiNode.getField(8).set(-3.1415f);
					}
				} else {
					// Unchecking resets the sliders to 180 and stores plus or minus 3.1416, so
					// valueChanged later shows the box unchecked.
					limitSliderX2.setValue(180);
					limitSliderX.setValue(180);

					guiNode.getField(9).set(3.1416f);
					guiNode.getField(8).set(-3.1416f);
				}
			}
		} else if (evt.getSource().equals(limitCheckY)) {
			TreePath[] paths = viewpointTree.getTree().getSelectionPaths();

			for (int i = 0; i < paths.length; i++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
				GUINode guiNode = (GUINode) node.getUserObject();
				limitSliderY.setEnabled(limitCheckY.isSelected());
				limitSliderY2.setEnabled(limitCheckY.isSelected());

				// Limits are only adjusted for nodes of type 51.
				if (guiNode.getType() != 51) {
					continue;
				}

				// update only if the check box is checked so that the previous
				// values are retained.
				if (limitCheckY.isSelected()) {
					if (guiNode.getFloat(11) > Math.PI) {
						guiNode.getField(11).set(3.1415f);
					}

					if (guiNode.getFloat(10) < -Math.PI) {
						guiNode.getField(10).set(-3.1415f);
					}
				} else {
					// Unchecking resets the Y sliders to 180 and stores plus or minus 3.1416, just
					// outside PI.
					limitSliderY2.setValue(180);
					limitSliderY.setValue(180);

					guiNode.getField(11).set(3.1416f);
					guiNode.getField(10).set(-3.1416f);
				}
			}
		} else if (evt.getSource().equals(flagCheck)) {
			TreePath[] paths = viewpointTree.getTree().getSelectionPaths();

			for (int i = 0; i < paths.length; i++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
				GUINode guiNode = (GUINode) node.getUserObject();
				// Field 15 takes the check box state for each selected node.
				guiNode.getField(15).set(flagCheck.isSelected());
			}
		} else if (evt.getSource().equals(scaleField)) {
			TreePath[] paths = viewpointTree.getTree().getSelectionPaths();

			for (int i = 0; i < paths.length; i++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
				GUINode guiNode = (GUINode) node.getUserObject();
				// Divides by 100 before storing: an entry of 150 stores 1.5.
				guiNode.getField(16).set((float) scaleField.getDouble() / 100f);
			}
		}

		// show a preview of the changes
		propertiesPanel.refreshPreviews();
	}

	/**
	 * Does nothing.
	 */
	public void refresh() {

	}

	/**
	 * @return always true.
	 */
	public boolean isAvailable() {
		return true;
	}

	
	 /**
	  * Each character is XORed with the key entry at its index modulo the key length, so the
	  * result has the same length as the input, and applying it twice returns the input.
	  */
	 private static String decodeString(String in) {
       char[] data = in.toCharArray();
       char[] key = {':','j','Y','N',21};

       for (int i = 0; i < data.length; i++) {
           // Index 7 uses key entry 7 % 5 = 2, so the key repeats every five characters.
           data[i] ^= key[i % key.length];
       }

       return new String(data);
   }
	
}
