/*
 * Builds a Swing panel for editing viewpoint nodes of a 3D scene and writing the user's edits back
 * to them. Selecting entries in the viewpoint tree loads the lead node's angles, flags, scale and
 * name into the controls. Each control event writes its value into every selected node, or into
 * the spawn array held in field 0 of scene node 2. Height and two ratios are read from that array,
 * or derived from the floor under the current viewpoint when no height is stored. The updating
 * flag makes actionPerformed ignore events fired while valueChanged fills the controls, and most
 * actions end by refreshing the properties panel's previews.
 */
package wobs.scene3d.gui.tabs;

import java.awt.GridBagLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.MatteBorder;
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
import wobs.scene3d.player.ArrayWrapper;
import wobs.scene3d.player.Point3D_fp;
import wobs.scene3d.player.X3DNode;

public class AvatarConfigPanel extends JPanel implements TreeSelectionListener, ActionListener {
  private static final long serialVersionUID = -2262693268134009283L;
  private TextFieldWithFocusAction nameField;
  private JButton addButton;
  private JButton deleteButton;
  private JButton duplicateButton;
  private JButton applyPropertiesButton;
  private NumberFieldWithFocusAction floorHeightField;
  private Slider firstRatioSlider;
  private Slider secondRatioSlider;
  private JCheckBox flagCheckBox;
  public NumberFieldWithFocusAction scaleField;
  private Slider headingSlider;
  private JCheckBox limitCheckBox;
  private Slider minAngleSlider;
  private Slider maxAngleSlider;
  private Scene3DDataModel dataModel;
  private Scene3DPropertiesPanel propertiesPanel;
  private ViewpointTreePanel treePanel;
  /**
   * Set only when updateFloorFields derives the height itself; only then do the floor and ratio
   * handlers move the viewpoint through the scene.
   */
  boolean floorFound = false;
  /**
   * Holds a probe point in fixed-point units, where 32768 units make one world unit; y is filled
   * in by the floor search.
   */
  Point3D_fp floorPoint = new Point3D_fp();
  
  /**
   * True while valueChanged copies node values into the controls, so the action events those
   * setters raise are dropped.
   */
  private boolean updating = false;
  
  public AvatarConfigPanel(Scene3DDataModel dataModel, Scene3DPropertiesPanel propertiesPanel, ViewpointTreePanel treePanel) {
    this.dataModel = dataModel;
    this.propertiesPanel = propertiesPanel;
    this.treePanel = treePanel;
    
    setLayout(new GridBagLayout());
    
    treePanel.getTree().addTreeSelectionListener(this);
    
    this.nameField = new TextFieldWithFocusAction("", 20, this);
    this.addButton = new JButton(Messages.getString(decryptString("")));
    this.addButton.addActionListener(this);
    this.deleteButton = new JButton(Messages.getString(decryptString("")));
    this.deleteButton.addActionListener(this);
    this.duplicateButton = new JButton(Messages.getString(decryptString("")));
    this.duplicateButton.addActionListener(this);
    this.applyPropertiesButton = new JButton(Messages.getString(decryptString("")));
    this.applyPropertiesButton.addActionListener(this);
    this.floorHeightField = new NumberFieldWithFocusAction(new Double(0.0D), 6, this);
    
    this.firstRatioSlider = new Slider(Messages.getString(decryptString("")), 0, 100, 0, false, this);
    this.secondRatioSlider = new Slider(Messages.getString(decryptString("")), 0, 100, 0, false, this);
    this.flagCheckBox = new JCheckBox(Messages.getString(decryptString("")));
    this.flagCheckBox.addActionListener(this);
    this.scaleField = new NumberFieldWithFocusAction(new Double(0.0D), 5, this);
    
    JPanel propertiesInnerPanel = new JPanel(new GridBagLayout());
    
    propertiesInnerPanel.add(new JLabel(Messages.getString(decryptString(""))), GBC.create(0, 0, 1, 1, 1.0D, 1.0D, 13, 0, 0, 0, 0, 0));
    propertiesInnerPanel.add(this.nameField, GBC.create(1, 0, 1, 1, 1.0D, 1.0D, 17, 0, 0, 0, 0, 0));
    
    JPanel optionsPanel = new JPanel(new GridBagLayout());
    optionsPanel.setBorder(new CompoundBorder(new TitledBorder(new EtchedBorder(), Messages.getString(decryptString(""))), new EmptyBorder(5, 5, 5, 5)));
    
    optionsPanel.add(this.flagCheckBox, GBC.create(1, 0, 1, 1, 1.0D, 1.0D, 17, 0, 0, 0, 0, 0));
    
    optionsPanel.add(new JLabel(Messages.getString(decryptString(""))), GBC.create(0, 1, 1, 1, 1.0D, 1.0D, 13, 0, 0, 0, 4, 0));
    
    optionsPanel.add(this.scaleField, GBC.create(1, 1, 1, 1, 1.0D, 1.0D, 17, 2, 0, 0, 4, 0));
    
    // Field 0 of the root node is in radians and the slider works in whole degrees, so 0.7854 rad
    // becomes 45.
    int initialAngle = (int)(dataModel.getGuiScene().getRootNode().getFloat(0) * 180.0F / Math.PI);
    this.headingSlider = new Slider(Messages.getString(decryptString("")), 1, 175, initialAngle, true, this);
    this.limitCheckBox = new JCheckBox(Messages.getString(decryptString("")));
    this.limitCheckBox.addActionListener(this);
    
    // Both limit sliders start at 180, which matches the "no limit" state that the limit checkbox
    // writes.
    this.minAngleSlider = new Slider(Messages.getString(decryptString("")), 0, 180, 180, this);
    this.maxAngleSlider = new Slider(Messages.getString(decryptString("")), 0, 180, 180, this);

    
    JPanel seperatorAnglesPanel = new JPanel();
    
    seperatorAnglesPanel.setBorder(new TitledBorder(new CompoundBorder(new MatteBorder(1, 0, 0, 0, SystemColor.controlShadow), new MatteBorder(1, 0, 0, 0, SystemColor.white)), Messages.getString(decryptString(""))));

    
    JPanel sliderPanel = new JPanel(new GridBagLayout());
    sliderPanel.setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(5, 5, 5, 5)));
    
    sliderPanel.add(optionsPanel, GBC.create(1, 0, 1, 2, 1.0D, 1.0D, 17, 2, 0, 0, 0, 0));
    sliderPanel.add(this.headingSlider, GBC.create(0, 2, 2, 1, 1.0D, 1.0D, 17, 2, 0, 0, 4, 0));
    sliderPanel.add(seperatorAnglesPanel, GBC.create(0, 3, 2, 1, 1.0D, 1.0D, 10, 2, 0, 0, 14, 0));
    sliderPanel.add(this.limitCheckBox, GBC.create(0, 5, 2, 1, 1.0D, 1.0D, 10, 2, 0, 0, 4, 0));
    sliderPanel.add(this.minAngleSlider, GBC.create(0, 6, 2, 1, 1.0D, 1.0D, 17, 2, 0, 0, 0, 0));
    sliderPanel.add(this.maxAngleSlider, GBC.create(0, 7, 2, 1, 1.0D, 1.0D, 17, 2, 0, 0, 0, 0));
    
    JPanel ctrlPanel = new JPanel(new GridBagLayout());
    ctrlPanel.add(this.addButton, GBC.create(0, 0, 1, 1, 0.0D, 0.0D, 10, 2, 0, 0, 0, 0));
    ctrlPanel.add(this.applyPropertiesButton, GBC.create(1, 0, 1, 1, 0.0D, 0.0D, 10, 2, 4, 0, 0, 0));
    ctrlPanel.add(this.deleteButton, GBC.create(0, 1, 1, 1, 0.0D, 0.0D, 10, 2, 0, 0, 4, 0));
    ctrlPanel.add(this.duplicateButton, GBC.create(1, 1, 1, 1, 0.0D, 0.0D, 10, 2, 4, 0, 4, 0));
    
    JPanel floorPanel = new JPanel(new GridBagLayout());
    floorPanel.add(new JLabel(Messages.getString(decryptString(""))), GBC.create(0, 2, 1, 1, 0.0D, 1.0D, 13, 0, 4, 0, 0, 0));
    floorPanel.add(this.floorHeightField, GBC.create(1, 2, 1, 1, 1.0D, 1.0D, 17, 0, 0, 0, 0, 0));
    floorPanel.add(this.firstRatioSlider, GBC.create(0, 3, 2, 1, 0.0D, 0.0D, 10, 2, 4, 0, 4, 0));
    floorPanel.add(this.secondRatioSlider, GBC.create(0, 4, 2, 1, 0.0D, 0.0D, 10, 2, 4, 0, 4, 0));
    
    ctrlPanel.add(floorPanel, GBC.create(0, 2, 2, 1, 0.0D, 0.0D, 10, 2, 4, 0, 4, 0));
    ctrlPanel.add(sliderPanel, GBC.create(0, 5, 3, 1, 1.0D, 1.0D, 11, 1, 0, 0, 4, 0));
    
    add(propertiesInnerPanel, GBC.create(0, 0, 1, 1, 1.0D, 0.0D, 18, 0, 5, 5, 5, 5));
    add(ctrlPanel, GBC.create(0, 1, 1, 1, 1.0D, 1.0D, 18, 0, 5, 5, 5, 5));
    
    // Stays disabled until valueChanged sees a tree selection.
    setControlsEnabled(false);

    
    // Runs after every field and slider exists, because it sets the floor height field and both
    // ratio sliders.
    updateFloorFields();
    
    treePanel.setCurrentViewpoint(dataModel.getGuiScene().getRootNode());
  }
  
  /**
   * Loads or derives the spawn values and writes them back to node 2, so later handlers can read a
   * complete array. Element 1 is the height, and elements 0 and 2 are stored as fractions of it,
   * which the ratio sliders show in percent. The array is copied before it is changed, and the
   * change is saved through set.
   */
  private void updateFloorFields() {
    float[] spawn = (float[])ArrayWrapper.copyOf(this.dataModel.getGuiScene().getNode(2).getFloatArray(0));

    
    // No height stored yet: derive it from the floor below the current viewpoint
    if (spawn[1] < 0.0F) {
      GUIViewpoint.updateShapes(this.dataModel.getGuiScene());
      // The probe starts at the viewpoint's x and z and at the lowest int y, which the floor
      // search keeps if it finds no floor.
      this.floorPoint.x = (int)(32768.0F * this.dataModel.getGuiScene().getViewpointWorldPosition()[0]);
      this.floorPoint.y = Integer.MIN_VALUE;
      this.floorPoint.z = (int)(32768.0F * this.dataModel.getGuiScene().getViewpointWorldPosition()[2]);
      
      this.dataModel.getGuiScene().findFloorPlaneYInScene(this.dataModel.getGuiScene(), this.dataModel.getGuiScene().getViewpointWorldPosition(), this.floorPoint);
      
      this.floorFound = true;
      // Height is the viewpoint's y minus the floor's y scaled back by 1/32768. With the viewpoint
      // at 1.8 and the floor at fixed y 0, the height is 1.8. If no floor was found, the height
      // becomes 0.
      spawn[1] = (this.floorPoint.y == Integer.MIN_VALUE) ? 0.0F : (this.dataModel.getGuiScene().getViewpointWorldPosition()[1] - this.floorPoint.y * 3.0517578E-5F);
      
      // Defaults are 20% and 50% of the height, so a height of 1.8 gives 0.36 and 0.9, and the
      // sliders then show 20 and 50.
      spawn[0] = spawn[1] * 0.2F;
      spawn[2] = spawn[1] * 0.5F;
    } 
    
    float weight = spawn[0];
    float height = spawn[1];
    float second = spawn[2];
    this.floorHeightField.setValue(height);
    // A height of 0 gives 0/0 = NaN here, and the int cast turns NaN into 0.
    this.secondRatioSlider.setValue((int)(100.0F * second / height));
    this.firstRatioSlider.setValue((int)(100.0F * weight / height));
    
    this.dataModel.getGuiScene().getNode(2).getField(0).set(spawn);
  }
  
  /**
   * Deals only with the node controls; the add button, floor height field and ratio sliders stay
   * enabled in every case.
   */
  private void setControlsEnabled(boolean b) {
    this.nameField.setEnabled(b);
    this.headingSlider.setEnabled(b);
    this.flagCheckBox.setEnabled(b);
    this.scaleField.setEnabled(b);
    this.limitCheckBox.setEnabled(b);
    this.minAngleSlider.setEnabled(b);
    this.maxAngleSlider.setEnabled(b);
    this.deleteButton.setEnabled(b);
    this.applyPropertiesButton.setEnabled(b);
    this.duplicateButton.setEnabled(b);
  }
  
  /**
   * Loads the lead selection into the controls. When nothing is selected, it only disables the
   * node controls.
   */
  public void valueChanged(TreeSelectionEvent event) {
    if (this.treePanel.getTree().getSelectionCount() > 0) {
      this.updating = true;
      setControlsEnabled(true);
      
      DefaultMutableTreeNode propertiesTreeNode = (DefaultMutableTreeNode)event.getNewLeadSelectionPath().getLastPathComponent();
      GUINode gn = (GUINode)propertiesTreeNode.getUserObject();
      
      // Delete and duplicate act on one node, and the last remaining viewpoint cannot be removed.
      if (this.treePanel.getTree().getSelectionCount() > 1 || this.treePanel.getViewpointCount() == 1) {
        this.deleteButton.setEnabled(false);
        this.duplicateButton.setEnabled(false);
      } else {
        this.deleteButton.setEnabled(true);
        this.duplicateButton.setEnabled(true);
      } 
      
      this.propertiesPanel.showNode(gn);
      
      // Flag 7 decides whether the angle limit controls may be used for this node.
      boolean isViewpoint = gn.getBoolean(7);

      
      // Limits count as set when either bound lies inside ±π. The unlimited values ±3.1416 written
      // by the limit checkbox lie just outside π, so they read as "no limit".
      this.limitCheckBox.setSelected((gn.getFloat(11) < Math.PI || gn.getFloat(10) > -Math.PI));
      
      // Field 10 holds a negative radian bound, so it is negated for the slider: -π/2 shows as 90.
      this.minAngleSlider.setValue(-(int)(gn.getFloat(10) * 180.0F / Math.PI));
      this.maxAngleSlider.setValue((int)(gn.getFloat(11) * 180.0F / Math.PI));
      this.headingSlider.setValue((int)(gn.getFloat(0) * 180.0F / Math.PI));
      this.flagCheckBox.setSelected(gn.getBoolean(15));
      // Field 16 is a fraction and the field shows a percentage, so 0.5 is shown as "50.0".
      this.scaleField.setText("" + 100.0F * gn.getFloat(16));

      
      this.limitCheckBox.setEnabled(isViewpoint);
      this.minAngleSlider.setEnabled((isViewpoint && this.limitCheckBox.isSelected()));
      this.maxAngleSlider.setEnabled((isViewpoint && this.limitCheckBox.isSelected()));
      
      String name = gn.getGUIName();
      this.nameField.setText(name);

      
      // Cleared before refreshPreviews so later user edits are handled again.
      this.updating = false;
      this.propertiesPanel.refreshPreviews();
    } else {
      setControlsEnabled(false);
    } 
  }

  
  public String getTitle() {
    return Messages.getString(decryptString(""));
  }
  
  /**
   * Sends the event to the branch for its source control. Each branch edits the selected nodes or
   * the spawn array. Every branch but add falls through to the final preview refresh.
   */
  public void actionPerformed(ActionEvent event) {
    if (this.updating) {
      return;
    }
    
    if (event.getSource().equals(this.nameField)) {
      DefaultMutableTreeNode propertiesTreeNode = (DefaultMutableTreeNode)this.treePanel.getTree().getLeadSelectionPath().getLastPathComponent();
      GUINode gn = (GUINode)propertiesTreeNode.getUserObject();
      
      // Renames only when one node is selected and the text changed; a name already used in the
      // scene brings up an error dialog instead.
      if (this.treePanel.getTree().getSelectionPaths().length == 1 && 
        !gn.getGUIName().equals(this.nameField.getText())) {
        if (this.dataModel.getGuiScene().getNode(this.nameField.getText()) != null) {
          
          // Message type 0 is JOptionPane.ERROR_MESSAGE.
          JOptionPane.showMessageDialog(this, Messages.formatKey(decryptString(""), new String[] { this.nameField.getText() }), Messages.getString(decryptString("")), 0);
        } else {
          gn.setGUIName(this.nameField.getText());
          this.treePanel.refreshNode(gn);
        } 
      } 
    }
    else if (event.getSource().equals(this.addButton)) {
      GUINode vp = this.propertiesPanel.getCurrentView();
      // The new viewpoint starts with limits of ±π/2, that is ±90 degrees, before it gets a name.
      vp.getField(11).set(1.5707964F);
      vp.getField(10).set(-1.5707964F);

      
      String name = null;
      
      // Ask for a name until an unused one is entered or the dialog is cancelled
      while (true) {
        // The dialog suggests a scene-unique name. A cancel returns null, which skips the add
        // below.
        name = (String)JOptionPane.showInputDialog(this.propertiesPanel, Messages.getString(decryptString("")), Messages.getString(decryptString("")), -1, null, null, this.dataModel.getGuiScene().uniqueNodeName(Messages.getString(decryptString(""))));

        
        if (this.dataModel.getGuiScene().getNode(name) != null) {
          
          JOptionPane.showMessageDialog(this.propertiesPanel, Messages.getString(decryptString("")), Messages.getString(decryptString("")), 0);
        
        }
        else {
          
          if (name != null) {
            vp.setGUIName(name);
            
            this.dataModel.getGuiScene().addChild((X3DNode)vp);
            this.treePanel.addViewpoint(vp);
          } 
          
          // Reaching two viewpoints means one can now be deleted, since valueChanged keeps the
          // last one.
          if (this.treePanel.getViewpointCount() == 2) {
            this.deleteButton.setEnabled(true);
          }
          
          this.propertiesPanel.refreshPreviews(); return;
        } 
      } 
    } else if (event.getSource().equals(this.deleteButton)) {
      TreePath[] paths = this.treePanel.getTree().getSelectionPaths();
      
      for (int i = 0; i < paths.length; i++) {
        
        DefaultMutableTreeNode propertiesTreeNode = (DefaultMutableTreeNode)paths[i].getLastPathComponent();
        GUINode gn = (GUINode)propertiesTreeNode.getUserObject();
        
        this.treePanel.removeViewpoint(gn);
      } 
      
      // At one viewpoint or fewer, delete stays off, matching the rule in valueChanged.
      if (this.treePanel.getViewpointCount() <= 1) {
        this.deleteButton.setEnabled(false);
      }
    } else if (event.getSource().equals(this.applyPropertiesButton)) {
      GUINode vp = this.propertiesPanel.getCurrentView();
      
      this.propertiesPanel.refreshPreviews();
      
      // Copies field values by index from the current view into each selected node, so both must
      // have at least as many fields as the target node.
      TreePath[] paths = this.treePanel.getTree().getSelectionPaths();
      for (int i = 0; i < paths.length; i++) {
        
        DefaultMutableTreeNode propertiesTreeNode = (DefaultMutableTreeNode)paths[i].getLastPathComponent();
        GUINode gn = (GUINode)propertiesTreeNode.getUserObject();

        
        for (int j = 0; j < gn.getFieldsCount(); j++) {
          gn.getField(j).set(vp.getField(j));
        }
        
        this.propertiesPanel.showNode(gn);
      } 
    } else if (event.getSource().equals(this.duplicateButton)) {
      
      DefaultMutableTreeNode propertiesTreeNode = (DefaultMutableTreeNode)this.treePanel.getTree().getLeadSelectionPath().getLastPathComponent();
      GUINode gn = (GUINode)propertiesTreeNode.getUserObject();

      
      this.treePanel.setCurrentViewpoint(gn);
      
      this.propertiesPanel.showNode(gn);
    } else if (event.getSource().equals(this.floorHeightField)) {
      
      // The new height is stored, and both ratio elements are rescaled from it using the slider
      // percentages: height 1.8 at 20% gives 0.36.
      float[] spawn = (float[])ArrayWrapper.copyOf(this.dataModel.getGuiScene().getNode(2).getFloatArray(0));
      spawn[1] = this.floorHeightField.getFloat();
      spawn[0] = spawn[1] * this.firstRatioSlider.getValue() / 100.0F;
      spawn[2] = spawn[1] * this.secondRatioSlider.getValue() / 100.0F;
      
      // Delta compares against the stored height before set below replaces it. Going from 1.6 to
      // 1.8 gives 0.2, and the viewpoint then moves by -0.2 in y.
      float delta = this.floorHeightField.getFloat() - this.dataModel.getGuiScene().getNode(2).getFloatArray(0)[1];
      
      if (this.floorFound) {
        this.dataModel.getGuiScene().viewpointMove(0.0F, -delta, Float.MIN_VALUE);
      }
      
      this.dataModel.getGuiScene().getNode(2).getField(0).set(spawn);
    } else if (event.getSource().equals(this.firstRatioSlider)) {
      
      float[] spawn = (float[])ArrayWrapper.copyOf(this.dataModel.getGuiScene().getNode(2).getFloatArray(0));
      // Only element 0 changes, as the slider percentage of the stored height.
      spawn[0] = spawn[1] * this.firstRatioSlider.getValue() / 100.0F;
      
      if (this.floorFound) {
        this.dataModel.getGuiScene().viewpointMove(0.0F, 0.0F, Float.MIN_VALUE);
      }
      
      this.dataModel.getGuiScene().getNode(2).getField(0).set(spawn);
    }
    else if (event.getSource().equals(this.secondRatioSlider)) {
      
      float[] spawn = (float[])ArrayWrapper.copyOf(this.dataModel.getGuiScene().getNode(2).getFloatArray(0));
      // Only element 2 changes, as the slider percentage of the stored height.
      spawn[2] = spawn[1] * this.secondRatioSlider.getValue() / 100.0F;
      
      if (this.floorFound) {
        this.dataModel.getGuiScene().viewpointMove(0.0F, 0.0F, Float.MIN_VALUE);
      }
      
      this.dataModel.getGuiScene().getNode(2).getField(0).set(spawn);
    }
    else if (event.getSource().equals(this.minAngleSlider)) {
      
      // Writes the lower bound into field 10 as a negative radian value, capped at 180 degrees.
      TreePath[] paths = this.treePanel.getTree().getSelectionPaths();
      for (int i = 0; i < paths.length; i++) {
        
        DefaultMutableTreeNode propertiesTreeNode = (DefaultMutableTreeNode)paths[i].getLastPathComponent();
        GUINode gn = (GUINode)propertiesTreeNode.getUserObject();

        
        float f = Math.min(180.0F, event.getModifiers() + 0.5F) / 180.0F * 3.1415F;
        gn.getField(10).set(-f);
      } 
    } else if (event.getSource().equals(this.maxAngleSlider)) {

      
      // Writes the upper bound into field 11 as a positive radian value, capped at 180 degrees.
      TreePath[] paths = this.treePanel.getTree().getSelectionPaths();
      for (int i = 0; i < paths.length; i++) {
        
        DefaultMutableTreeNode propertiesTreeNode = (DefaultMutableTreeNode)paths[i].getLastPathComponent();
        GUINode gn = (GUINode)propertiesTreeNode.getUserObject();

        
        float f = Math.min(180.0F, event.getModifiers() + 0.5F) / 180.0F * 3.1415F;
        gn.getField(11).set(f);
      } 
    } else if (event.getSource().equals(this.headingSlider)) {
      // Converts the slider's degrees back to radians: 45 becomes about 0.785.
      this.propertiesPanel.setZoom((float)(this.headingSlider.getValue() * Math.PI / 180.0D));
    } else if (event.getSource().equals(this.limitCheckBox)) {

      
      // Only nodes of type 51 get their limits changed. The sliders' enabled state is set inside
      // the loop, so it changes only when something is selected.
      TreePath[] paths = this.treePanel.getTree().getSelectionPaths();
      for (int i = 0; i < paths.length; i++) {
        
        DefaultMutableTreeNode propertiesTreeNode = (DefaultMutableTreeNode)paths[i].getLastPathComponent();
        GUINode gn = (GUINode)propertiesTreeNode.getUserObject();

        
        this.minAngleSlider.setEnabled(this.limitCheckBox.isSelected());
        this.maxAngleSlider.setEnabled(this.limitCheckBox.isSelected());
        if (gn.getType() == 51) {
          
          if (this.limitCheckBox.isSelected()) {
            
            // Turning limits on pulls an unlimited bound back to ±3.1415, just inside π, so
            // valueChanged will read it as limited.
            if (gn.getFloat(11) > Math.PI) {
              gn.getField(11).set(3.1415F);
            }
            if (gn.getFloat(10) < -Math.PI) {
              gn.getField(10).set(-3.1415F);
            }
          } else {
            
            // Turning limits off resets both sliders to 180 and stores ±3.1416, just outside π,
            // which valueChanged reads as unlimited.
            this.maxAngleSlider.setValue(180);
            this.minAngleSlider.setValue(180);
            gn.getField(11).set(3.1416F);
            gn.getField(10).set(-3.1416F);
          }
        
        } 
      } 
    } else if (event.getSource().equals(this.flagCheckBox)) {

      
      TreePath[] paths = this.treePanel.getTree().getSelectionPaths();
      for (int i = 0; i < paths.length; i++) {
        
        DefaultMutableTreeNode propertiesTreeNode = (DefaultMutableTreeNode)paths[i].getLastPathComponent();
        GUINode gn = (GUINode)propertiesTreeNode.getUserObject();

        
        // The checkbox state is copied into boolean field 15 of every selected node.
        gn.getField(15).set(this.flagCheckBox.isSelected());
      } 
    } else if (event.getSource().equals(this.scaleField)) {

      
      TreePath[] paths = this.treePanel.getTree().getSelectionPaths();
      for (int i = 0; i < paths.length; i++) {
        
        DefaultMutableTreeNode propertiesTreeNode = (DefaultMutableTreeNode)paths[i].getLastPathComponent();
        GUINode gn = (GUINode)propertiesTreeNode.getUserObject();

        
        // The field is entered in percent and stored as a fraction: 50 becomes 0.5.
        gn.getField(16).set((float)this.scaleField.getDouble() / 100.0F);
      } 
    } 
    
    // Shared final step for every branch except add, which returns early after doing its own
    // refresh.
    this.propertiesPanel.refreshPreviews();
  }
  
  public void refresh() {}
  
  /**
   * Always allows applying, since edits are already written to the nodes as each event arrives.
   */
  public boolean canApply() {
    return true;
  }
  
  // Strings are stored XOR-encoded with a repeating five-value key
  private static String decryptString(String s) {
    // Each character is XORed with the key value chosen by its index mod 5, so calling this again
    // on the result gives back the input.
    char[] chars = s.toCharArray();
    int length = chars.length;
    for (int i = 0; i < length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 62;
          break;
        case 1:
          key = 30;
          break;
        case 2:
          key = 71;
          break;
        case 3:
          key = 92;
          break;
        default:
          key = 112;
          break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    return new String(chars);
  }
}
