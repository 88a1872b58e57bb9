/*
 * Builds a Swing panel of rendering controls and keeps them in step with the GUI scene tree held
 * by the data model. The constructor stores its collaborators, then calls builder methods that
 * create each control with its current value and register this panel as the listener. Most values
 * come from child node 5, and a few come from fields 6, 7 and 8 of the scene itself.
 * actionPerformed matches the event source to a control, writes the converted value back to the
 * same field and then asks the properties panel to refresh previews. Paired set/get methods
 * translate between combo indices and stored mode codes.
 */
package wobs.scene3d.gui.tabs;

import com.galnotec.project.FileDependency;
import com.galnotec.project.Preferences;

import java.awt.GridBagLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import wobs.scene3d.GBC;
import wobs.scene3d.Messages;
import wobs.scene3d.Scene3DDataModel;
import wobs.scene3d.Scene3DPropertiesPanel;
import wobs.scene3d.gui.guinodes.GUINode;
import wobs.scene3d.gui.widgets.ColorActionButton;
import wobs.scene3d.gui.widgets.NumberFieldWithFocusAction;
import wobs.scene3d.gui.widgets.Slider;
import wobs.scene3d.player.ArrayWrapper;
import wobs.scene3d.player.Browser;
import wobs.scene3d.util.Utils;

/**
 * Panel holding the rendering configuration controls.
 */
public class RenderingConfigPanel extends JPanel implements ActionListener {
  private static final long serialVersionUID = -5125203069477257693L;

  /**
   * Texture mode combo box (7 entries).
   */
  private JComboBox textureFilterCombo;
  /**
   * Quality mode combo box (8 entries).
   */
  private JComboBox qualityCombo;
  /**
   * Pick from 2-10 for segment count.
   */
  private JComboBox segmentsCombo;
  /**
   * Pick from 1-32 for sample count.
   */
  private JComboBox sampleCountCombo;
  /**
   * Shows the texture path without its checksum.
   */
  private JTextField texturePathField;
  
  /**
   * BROWSE button to load a texture.
   */
  private JButton browseButton;
  /**
   * CLEAR button that empties the texture path.
   */
  private JButton clearButton;
  
  /**
   * Checkbox for interpolation.
   */
  private JCheckBox interpolateCheckBox;
  /**
   * Angle slider of 0-180 degrees.
   */
  private Slider angleSlider;
  /**
   * Flag for lighting.
   */
  private JCheckBox lightingCheckBox;
  /**
   * Flag for edge lighting.
   */
  private JCheckBox edgeCheckBox;
  /**
   * This is the spread slider value.
   */
  private Slider spreadSlider;
  /**
   * Flag for shadows.
   */
  private JCheckBox shadowCheckBox;
  /**
   * Shadow color.
   */
  private ColorActionButton shadowColorButton;
  /**
   * Flag for reflection.
   */
  private JCheckBox reflectCheckBox;
  /**
   * Flag for refraction.
   */
  private JCheckBox refractCheckBox;
  /**
   * Ambient color.
   */
  private ColorActionButton ambientColorButton;

  /**
   * Radio buttons for the stored mode values 0, 1 and 2 (field 9 of node 5), plus the checkbox
   * bound to boolean field 8 of node 5, built in buildModePanel.
   */
  private JRadioButton zeroModeRadio;
  private JRadioButton oneModeRadio;
  private JRadioButton twoModeRadio;
  private JCheckBox enableCheckBox;
  
  /**
   * Flag to show/hide the material data.
   */
  private  JCheckBox visibleCheckBox;
  
  /**
   * Color button.
   */
  private  ColorActionButton colorButton;
  
  /**
   * Opacity slider.
   */
  private  Slider opacitySlider;
  
  /**
   * Size slider.
   */
  private  Slider sizeSlider;
  
  /**
   * Level slider.
   */
  private  Slider levelSlider;
  
  /**
   * Ratio slider.
   */
  private  Slider ratioSlider;
  
  /**
   * Field for Y offset.
   */
  private  NumberFieldWithFocusAction offsetYField;
  
  /**
   * Field for X offset.
   */
  private  NumberFieldWithFocusAction offsetXField;
  
  /**
   * Field for Z offset.
   */
  private  NumberFieldWithFocusAction offsetZField;
  
  /**
   * Field for min distance.
   */
  private  NumberFieldWithFocusAction minDistanceField;
  
  /**
   * Field for max distance.
   */
  private  NumberFieldWithFocusAction maxDistanceField;
  
  /**
   * Field for min scale.
   */
  private  NumberFieldWithFocusAction minScaleField;
  
  /**
   * Field for max scale.
   */
  private  NumberFieldWithFocusAction maxScaleField;
  
  /**
   * Properties panel.
   */
  private Scene3DPropertiesPanel propertiesPanel;
  /**
   * Browser.
   */
  private Browser browser;
  /**
   * Data model.
   */
  private Scene3DDataModel dataModel;
  
  /**
   * Method RenderingConfigPanel.
   * 
   * @param dataModel
   * @param panel
   * @param browser
   */
  public RenderingConfigPanel(Scene3DDataModel dataModel, Scene3DPropertiesPanel panel, Browser browser) {
    // The panel's GridBagLayout holds a single inner panel, and the inner panel stacks the groups
    // in rows.
    super(new GridBagLayout());
    propertiesPanel = panel;
    this.browser = browser;
    // The references must be stored before any builder runs, because every builder reads the scene
    // through dataModel and registers this panel as listener.
    this.dataModel = dataModel;
    // buildQualityPanel must run before buildScalePanel, because buildScalePanel calls
    // getQualityMode, which reads qualityCombo.
    JPanel pnl1 = buildQualityPanel();
    JPanel pnl2 = buildScalePanel();
    JPanel pnl3 = buildLightingPanel();
    JPanel pnl4 = buildModePanel();
    JPanel pnl5 = buildMaterialPanel();
    JPanel pnl6 = buildTexturePanel();
    // The texture-filter group from buildScalePanel takes row 0 and the quality group takes row 1,
    // so the rows do not follow the build order.
    JPanel pnl_inner = new JPanel(new GridBagLayout());
    pnl_inner.add(pnl2, GBC.create(0, 0, 1, 1, 1.0, 1.0, 18, 2, 0, 0, 0, 0));
    pnl_inner.add(pnl1, GBC.create(0, 1, 3, 1, 1.0, 1.0, 18, 2, 0, 0, 0, 0));
    pnl_inner.add(pnl3, GBC.create(0, 2, 3, 1, 1.0, 1.0, 18, 2, 0, 0, 0, 0));
    pnl_inner.add(pnl4, GBC.create(0, 3, 4, 1, 1.0, 1.0, 18, 2, 0, 0, 0, 0));
    String constant = decodeString("") ;  
    // The material group is added only when string field 3 of node 2 differs from the decoded
    // constant; otherwise it is built but never shown, though its controls still exist and hold
    // listeners.
    if (!dataModel.getGuiScene().getNode(2).getString(3).equals(constant)) 
      pnl_inner.add(pnl5, GBC.create(0, 4, 4, 1, 1.0, 1.0, 18, 2, 0, 0, 0, 0));
    pnl_inner.add(pnl6, GBC.create(0, 5, 4, 1, 1.0, 1.0, 18, 2, 0, 0, 0, 0));
    add(
      pnl_inner,
      GBC.create(0, 0, 1, 1, 1.0, 1.0, 18, 0, 5, 5, 5, 5));
  }
  
  /**
   * Method buildTexturePanel.
   * @return JPanel
   */
  private JPanel buildTexturePanel() {
    JPanel pnl = new JPanel(new GridBagLayout());
    pnl.setBorder(new TitledBorder(new EtchedBorder(), Messages.getString(decodeString("")))); 
    // Minimum and maximum scale are read from floats 6 and 7 of the scene itself, not of node 5;
    // actionPerformed writes them back with clamping.
    minScaleField = new NumberFieldWithFocusAction(new Double(dataModel.getGuiScene().getFloat(6)), 6, this);
    maxScaleField = new NumberFieldWithFocusAction(new Double(dataModel.getGuiScene().getFloat(7)), 6, this);
    pnl.add(new JLabel(Messages.getString(decodeString(""))), GBC.create(0, 0, 1, 1, 1.0, 1.0, 13, 0, 0, 0, 0, 0));
    pnl.add(minScaleField, GBC.create(1, 0, 1, 1, 10.0, 1.0, 17, 2, 0, 0, 0, 0));
    pnl.add(new JLabel(Messages.getString(decodeString(""))), GBC.create(2, 0, 1, 1, 1.0, 1.0, 13, 0, 0, 0, 0, 0));
    pnl.add(maxScaleField, GBC.create(3, 0, 1, 1, 10.0, 1.0, 17, 2, 0, 0, 0, 0));
    return pnl;
  }

  /**
   * Method buildScalePanel. 
   * @return JPanel
   */
  private JPanel buildScalePanel() {
    JPanel pnl = new JPanel(new GridBagLayout());
    pnl.setBorder(new TitledBorder(new EtchedBorder(), Messages.getString(decodeString("")))); 
    String buffer[] = { 
      Messages.getString(decodeString("")),
      Messages.getString(decodeString("")),
      Messages.getString(decodeString("")),
      Messages.getString(decodeString("")),
      Messages.getString(decodeString("")),
      Messages.getString(decodeString("")),
      Messages.getString(decodeString(""))
    };
    textureFilterCombo = new JComboBox(buffer);
    // The stored mode is applied before the listener is added, because JComboBox fires action
    // events on programmatic selection, and an earlier listener would write the value straight
    // back to the scene.
    setTextureMode(dataModel.getGuiScene().getNode(5).getInt(10)); 
    textureFilterCombo.addActionListener(this);
    String path = dataModel.getGuiScene().getNode(5).getString(3); 
    // A null stored path shows as empty text; otherwise the checksum is stripped for display only,
    // while field 3 keeps the full path.
    texturePathField = new JTextField(path==null?"":FileDependency.removeCheckSum(path), 10); 
    // The field is read-only, so the path changes only through the browse and clear buttons.
    texturePathField.setEditable(false);
    // The path field is highlighted when either the texture mode or the quality mode maps to code
    // 4; qualityCombo already exists here because of the constructor's build order.
    if (getTextureMode()==4 || getQualityMode()==4)
      texturePathField.setBackground(SystemColor.controlLtHighlight); 
    else
      texturePathField.setBackground(SystemColor.control); 
    browseButton = new JButton(Messages.getString(decodeString(""))); 
    browseButton.addActionListener(this);
    clearButton = new JButton(Messages.getString(decodeString(""))); 
    clearButton.addActionListener(this);
    pnl.add(new JLabel(Messages.getString(decodeString(""))), GBC.create(0, 0, 1, 1, 1.0, 1.0, 13, 0, 0, 0, 0, 4));
    pnl.add(textureFilterCombo, GBC.create(1, 0, 3, 1, 1.0, 1.0, 13, 2, 0, 0, 0, 4));
    pnl.add(new JLabel(Messages.getString(decodeString(""))), GBC.create(0, 2, 1, 1, 1.0, 1.0, 13, 0, 0, 0, 0, 0));
    pnl.add(texturePathField, GBC.create(1, 2, 1, 1, 1.0, 1.0, 17, 2, 0, 0, 0, 0));
    pnl.add(browseButton, GBC.create(2, 2, 1, 1, 1.0, 1.0, 17, 0, 0, 0, 0, 0));
    pnl.add(clearButton, GBC.create(3, 2, 1, 1, 1.0, 1.0, 17, 0, 0, 0, 0, 0));
    return pnl;
  }

  /**
   * Method buildQualityPanel.
   * @return JPanel
   */
  private JPanel buildQualityPanel() {
    JPanel pnl = new JPanel(new GridBagLayout());
    pnl.setBorder(new TitledBorder(new EtchedBorder(), Messages.getString(decodeString("")))); 
    String buffer[] = { 
      Messages.getString(decodeString("")),
      Messages.getString(decodeString("")),
      Messages.getString(decodeString("")),
      Messages.getString(decodeString("")),
      Messages.getString(decodeString("")),
      Messages.getString(decodeString("")),
      Messages.getString(decodeString("")),
      Messages.getString(decodeString(""))
    };
    qualityCombo = new JComboBox(buffer);
    // Same ordering as the texture combo: the selection is set from int field 11 before the
    // listener is attached, so loading does not trigger a write-back.
    setQualityMode(dataModel.getGuiScene().getNode(5).getInt(11));
    qualityCombo.addActionListener(this);
    interpolateCheckBox = new JCheckBox(Messages.getString(decodeString("")), dataModel.getGuiScene().getNode(5).getBoolean(12)); 
    interpolateCheckBox.addActionListener(this);
    // The list holds every value from 1 to 16, then only even values from 18 to 32, for 24
    // entries.
    Integer[] sampleValues = new Integer[] { new Integer(1), new Integer(2), new Integer(3), new Integer(4), new Integer(5), new Integer(6), new Integer(7), new Integer(8), new Integer(9), new Integer(10), new Integer(11), new Integer(12), new Integer(13), new Integer(14), new Integer(15), new Integer(16), new Integer(18), new Integer(20), new Integer(22), new Integer(24), // 20
      new Integer(26), new Integer(28), new Integer(30), new Integer(32) };
    sampleCountCombo = new JComboBox(sampleValues);
    // Field 39 is a float truncated to an Integer; if it is not in the list (say 17), a
    // non-editable JComboBox keeps its current selection, the first entry 1, while the stored
    // value remains 17 until the user picks one.
    sampleCountCombo.setSelectedItem(new Integer((int)dataModel.getGuiScene().getNode(5).getFloat(39)));
    sampleCountCombo.addActionListener(this);
    pnl.add(new JLabel(Messages.getString(decodeString(""))), GBC.create(0, 1, 1, 1, 1.0, 1.0, 13, 0, 0, 0, 0, 0));
    pnl.add(qualityCombo, GBC.create(1, 1, 1, 1, 1.0, 1.0, 13, 2, 0, 0, 0, 0));
    pnl.add(interpolateCheckBox, GBC.create(2, 1, 1, 1, 1.0, 1.0, 13, 2, 0, 0, 0, 0));
    // The sample-count row is laid out only when the preference feature mode is on; the combo and
    // its listener exist in every case.
    if (Preferences.isFeatureModeEnabled(decodeString(""))) {      
      pnl.add(new JLabel(decodeString("")), GBC.create(0, 2, 1, 1, 1.0, 1.0, 13, 0, 0, 0, 0, 0));
      pnl.add(sampleCountCombo, GBC.create(1, 2, 2, 1, 1.0, 1.0, 17, 0, 0, 0, 0, 0));
    }
    return pnl;
  }

  /**
   * Method buildLightingPanel.
   * @return JPanel
   */
  private JPanel buildLightingPanel() {
    JPanel pnl = new JPanel(new GridBagLayout());
    pnl.setBorder(new TitledBorder(new EtchedBorder(), Messages.getString(decodeString("")))); 
    lightingCheckBox = new JCheckBox(Messages.getString(decodeString("")), dataModel.getGuiScene().getNode(5).getBoolean(5)); 
    lightingCheckBox.addActionListener(this);
    edgeCheckBox = new JCheckBox(Messages.getString(decodeString("")), dataModel.getGuiScene().getNode(5).getBoolean(6)); 
    edgeCheckBox.addActionListener(this);
    Integer[] segmentValues = new Integer[] { new Integer(2), new Integer(3), new Integer(4), new Integer(5), new Integer(6), new Integer(7), new Integer(8), new Integer(9), new Integer(10) };
    segmentsCombo = new JComboBox(segmentValues);
    // As with sample count, a stored segment count outside 2 to 10 (for example 12) leaves the
    // combo showing 2 until the user changes it.
    segmentsCombo.setSelectedItem(new Integer((int)dataModel.getGuiScene().getNode(5).getFloat(38)));
    segmentsCombo.addActionListener(this);
    // Element 0 of float array 7 is mapped from the range 2 to 4 onto a slider range of 0 to 100:
    // a stored 3.0 gives 100 × (3 − 2) / 2 = 50. Elements 1 and 2 are not read here, because
    // actionPerformed rebuilds them from the slider.
    int spread = (int)(100.0F * (dataModel.getGuiScene().getNode(5).getFloatArray(7)[0] - 2.0F) / 2.0F);
    spreadSlider = new Slider(Messages.getString(decodeString("")), 0, 100, spread, true, this); 
    reflectCheckBox = new JCheckBox(Messages.getString(decodeString("")), dataModel.getGuiScene().getNode(5).getBoolean(15)); 
    reflectCheckBox.addActionListener(this);
    refractCheckBox = new JCheckBox(Messages.getString(decodeString("")), dataModel.getGuiScene().getNode(5).getBoolean(16)); 
    refractCheckBox.addActionListener(this);
    ambientColorButton = new ColorActionButton(this, dataModel.getGuiScene().getNode(5).getInt(17));
    shadowCheckBox = new JCheckBox(Messages.getString(decodeString("")), dataModel.getGuiScene().getNode(5).getBoolean(13)); 
    shadowCheckBox.addActionListener(this);
    shadowColorButton = new ColorActionButton(this, dataModel.getGuiScene().getNode(5).getInt(14));
    // Float 8 of the scene is stored in radians and shown in whole degrees, truncated: π/2 gives
    // 90, and 0.5 rad gives 28.
    int angle = (int)(dataModel.getGuiScene().getFloat(8) * 180.0F / Math.PI);
    angleSlider = new Slider(Messages.getString(decodeString("")), 0, 180, angle, this); 

    pnl.add(lightingCheckBox, GBC.create(0, 0, 2, 1, 1.0, 1.0, 17, 0, 0, 0, 0, 0));
    pnl.add(new JLabel(Messages.getString(decodeString(""))), GBC.create(2, 0, 1, 1, 1.0, 1.0, 13, 0, 0, 0, 0, 0));
    pnl.add(segmentsCombo, GBC.create(3, 0, 2, 1, 1.0, 1.0, 17, 0, 0, 0, 0, 0));
    pnl.add(edgeCheckBox, GBC.create(0, 1, 3, 1, 1.0, 1.0, 18, 0, 0, 0, 0, 0));
    pnl.add(spreadSlider, GBC.create(0, 2, 5, 1, 1.0, 1.0, 18, 2, 0, 0, 0, 0));
    pnl.add(shadowCheckBox, GBC.create(0, 3, 1, 1, 1.0, 1.0, 18, 0, 0, 0, 0, 0));
    pnl.add(shadowColorButton, GBC.create(1, 3, 1, 1, 1.0, 1.0, 18, 0, 0, 0, 0, 0));
    pnl.add(reflectCheckBox, GBC.create(2, 3, 1, 1, 1.0, 1.0, 18, 0, 0, 0, 0, 0));
    pnl.add(refractCheckBox, GBC.create(3, 3, 1, 1, 1.0, 1.0, 18, 0, 0, 0, 0, 0));
    pnl.add(ambientColorButton, GBC.create(4, 3, 1, 1, 1.0, 1.0, 18, 0, 0, 0, 0, 0));
    pnl.add(angleSlider, GBC.create(0, 4, 5, 1, 1.0, 1.0, 17, 2, 0, 0, 0, 0));
    return pnl;
  }
 
  /**
   * Method buildMaterialPanel.
   * @return JPanel
   */
  private JPanel buildMaterialPanel() {
    GUINode scene = dataModel.getGuiScene();
    JPanel pnl = new JPanel(new GridBagLayout());
    pnl.setBorder(new CompoundBorder(new TitledBorder(new EtchedBorder(), Messages.getString(decodeString(""))), new EmptyBorder(0, 5, 5, 5)));  
    
    visibleCheckBox = new JCheckBox(Messages.getString(decodeString("")), scene.getNode(5).getBoolean(18));  
    visibleCheckBox.addActionListener(this);
    // The material color and opacity sit three nodes deep under node 27 of node 5; actionPerformed
    // writes to the same path, so both sides must change together.
    int color = scene.getNode(5).getNode(27).getNode(0).getNode(0).getInt(1);
    colorButton = new ColorActionButton(this, color);
    // The slider shows the complement of the stored float 5 as a percentage: a stored 0.25 gives
    // 100 − 25 = 75, and moving the slider to 75 writes 1 − 0.75 = 0.25 back.
    int opacity = (int)(100 - 100*scene.getNode(5).getNode(27).getNode(0).getNode(0).getFloat(5));
    opacitySlider = new Slider(Messages.getString(decodeString("")), 0, 100, opacity, this); 
    // Size and ratio keep fractions in floats 19 and 21 and show them as percents, truncated:
    // 0.456 shows as 45 and writes back as 0.45.
    int curveNumber = (int)(100 * scene.getNode(5).getFloat(19));
    sizeSlider = new Slider(Messages.getString(decodeString("")), 0, 100, curveNumber, this); 
    // Level is stored as an int and used directly as the slider value, within the slider range of
    // 1 to 5.
    int levelNumber = scene.getNode(5).getInt(20);
    levelSlider = new Slider(Messages.getString(decodeString("")), 1, 5, levelNumber, this); 
    int ratioNumber = (int)(100*scene.getNode(5).getFloat(21));
    ratioSlider = new Slider(Messages.getString(decodeString("")), 0, 100, ratioNumber, this); 
    JPanel subPanelOffset = new JPanel(new GridBagLayout());
    subPanelOffset.setBorder(new CompoundBorder(new TitledBorder(new EtchedBorder(), Messages.getString(decodeString(""))), new EmptyBorder(0, 5, 5, 5)));  
    // The offset fields and distance fields hold floats 22 to 26 of node 5; each one reports to
    // actionPerformed through this panel as listener.
    offsetXField = new NumberFieldWithFocusAction(new Double(scene.getNode(5).getFloat(22)), 6, this);
    offsetYField = new NumberFieldWithFocusAction(new Double(scene.getNode(5).getFloat(23)), 6, this);
    offsetZField = new NumberFieldWithFocusAction(new Double(scene.getNode(5).getFloat(24)), 6, this);
    subPanelOffset.add(new JLabel(Messages.getString(decodeString(""))), GBC.create(0, 7, 1, 1, 0, 1, 13, 0, 0, 0, 0, 0));
    subPanelOffset.add(offsetXField, GBC.create(1, 7, 4, 1, 1, 1, 17, 0, 0, 0, 0, 0));
    subPanelOffset.add(new JLabel(Messages.getString(decodeString(""))), GBC.create(0, 8, 1, 1, 0, 1, 13, 0, 0, 0, 3, 0));
    subPanelOffset.add(offsetYField, GBC.create(1, 8, 4, 1, 1, 1, 17, 0, 0, 0, 3, 0));
    subPanelOffset.add(new JLabel(Messages.getString(decodeString(""))), GBC.create(0, 9, 1, 1, 0, 1, 13, 0, 0, 0, 3, 0));
    subPanelOffset.add(offsetZField, GBC.create(1, 9, 4, 1, 1, 1, 17, 0, 0, 0, 3, 0));
    JPanel subPanelDistance = new JPanel(new GridBagLayout());
    subPanelDistance.setBorder(new CompoundBorder(new TitledBorder(new EtchedBorder(), Messages.getString(decodeString(""))), new EmptyBorder(0, 5, 5, 5)));  
    minDistanceField = new NumberFieldWithFocusAction(new Double(scene.getNode(5).getFloat(25)), 6, this);
    maxDistanceField = new NumberFieldWithFocusAction(new Double(scene.getNode(5).getFloat(26)), 6, this);
    subPanelDistance.add(new JLabel(Messages.getString(decodeString(""))), GBC.create(0, 11, 1, 1, 0, 1, 13, 0, 0, 0, 0, 0));
    subPanelDistance.add(minDistanceField, GBC.create(1, 11, 4, 1, 1, 1, 17, 0, 0, 0, 0, 0));
    subPanelDistance.add(new JLabel(Messages.getString(decodeString(""))), GBC.create(0, 12, 1, 1, 0, 1, 13, 0, 0, 0, 3, 0));
    subPanelDistance.add(maxDistanceField, GBC.create(1, 12, 4, 1, 1, 1, 17, 0, 0, 0, 3, 0));

    pnl.add(visibleCheckBox, GBC.create(0, 0, 1, 1, 1, 1, 17, 0, 0, 0, 0, 0));
    pnl.add(new JLabel(Messages.getString(decodeString(""))), GBC.create(1, 0, 1, 1, 0, 1, 17, 0, 0, 0, 0, 0));
    pnl.add(colorButton, GBC.create(2, 0, 1, 1, 1, 1, 17, 0, 0, 0, 0, 0));
    pnl.add(opacitySlider, GBC.create(0, 2, 3, 1, 1, 1, 17, 2, 0, 0, 0, 0));    
    pnl.add(sizeSlider, GBC.create(0, 3, 3, 1, 1, 1, 17, 2, 0, 0, 0, 0));
    pnl.add(levelSlider, GBC.create(0, 4, 3, 1, 1, 1, 17, 2, 0, 0, 0, 0));
    pnl.add(ratioSlider, GBC.create(0, 5, 3, 1, 1, 1, 17, 2, 0, 0, 0, 0));
    pnl.add(subPanelOffset, GBC.create(0, 6, 1, 1, 1, 1, 18, 1, 0, 0, 0, 0));
    pnl.add(subPanelDistance, GBC.create(1, 6, 2, 1, 1, 1, 18, 1, 0, 0, 0, 0));
    return pnl;
  }
  
  /**
   * Method buildModePanel.
   * @return JPanel
   */
  private JPanel buildModePanel() {
    JPanel pnl = new JPanel(new GridBagLayout());
    pnl.setBorder(new TitledBorder(new EtchedBorder(), Messages.getString(decodeString("")))); 
    zeroModeRadio = new JRadioButton(Messages.getString(decodeString(""))); 
    // Each radio is selected only when int field 9 equals its own code, so a stored value outside
    // 0 to 2 leaves none selected. The ButtonGroup then keeps at most one selected after user
    // clicks.
    zeroModeRadio.setSelected(dataModel.getGuiScene().getNode(5).getInt(9) == 0);
    zeroModeRadio.addActionListener(this);
    oneModeRadio = new JRadioButton(Messages.getString(decodeString(""))); 
    oneModeRadio.setSelected(dataModel.getGuiScene().getNode(5).getInt(9) == 1);
    oneModeRadio.addActionListener(this);
    twoModeRadio = new JRadioButton(Messages.getString(decodeString(""))); 
    twoModeRadio.setSelected(dataModel.getGuiScene().getNode(5).getInt(9) == 2);
    twoModeRadio.addActionListener(this);
    ButtonGroup modeGroup = new ButtonGroup();
    modeGroup.add(zeroModeRadio);
    modeGroup.add(oneModeRadio);
    modeGroup.add(twoModeRadio);
    enableCheckBox = new JCheckBox(Messages.getString(decodeString("")), dataModel.getGuiScene().getNode(5).getBoolean(8));
    enableCheckBox.addActionListener(this);
    // The buttons are laid out in the order one, zero, two, which differs from the order of their
    // codes.
    pnl.add(oneModeRadio, GBC.create(0, 0, 1, 1, 1.0, 1.0, 17, 0, 0, 0, 0, 0));
    pnl.add(zeroModeRadio, GBC.create(1, 0, 1, 1, 1.0, 1.0, 17, 0, 0, 0, 0, 0));
    pnl.add(twoModeRadio, GBC.create(2, 0, 1, 1, 1.0, 1.0, 17, 0, 0, 0, 0, 0));
    pnl.add(enableCheckBox, GBC.create(3, 0, 1, 1, 1.0, 1.0, 17, 0, 0, 0, 0, 0));
    return pnl;
  }
  
  /**
   * Method getTitle.
   * @return String
   */
  public String getTitle() {
    // Supplies the localized label the caller shows for this panel, for example as a tab title.
    return Messages.getString(decodeString(""));  
  }
  
  /**
   * Method actionPerformed.
   * @param event
   */
  public void actionPerformed(ActionEvent event) {
    // hit marks changes made from the material group, so that field 27 gets a single extra update
    // after the write.
    boolean hit = false;
    if (event.getSource().equals(segmentsCombo)) {
      // Combo items are Integers, while fields 38 and 39 hold floats, so the selection is widened
      // with floatValue.
      dataModel.getGuiScene().getNode(5).getField(38).set(((Integer) segmentsCombo.getSelectedItem()).floatValue());
    } else if (event.getSource().equals(sampleCountCombo)) {
      dataModel.getGuiScene().getNode(5).getField(39).set(((Integer) sampleCountCombo.getSelectedItem()).floatValue());
    } else if (event.getSource().equals(textureFilterCombo)) {
      // Only the texture mode decides the highlight here, and the quality branch below consults
      // only the quality mode.
      dataModel.getGuiScene().getNode(5).getField(10).set(getTextureMode());
      if (getTextureMode() == 4)
        texturePathField.setBackground(SystemColor.controlLtHighlight);
      else
        texturePathField.setBackground(SystemColor.control);
    } else if (event.getSource().equals(qualityCombo)) {
      dataModel.getGuiScene().getNode(5).getField(11).set(getQualityMode());
      if (getQualityMode() == 4)
        texturePathField.setBackground(SystemColor.controlLtHighlight);
      else
        texturePathField.setBackground(SystemColor.control);
    } else if (event.getSource().equals(interpolateCheckBox)) {
      dataModel.getGuiScene().getNode(5).getField(12).set(interpolateCheckBox.isSelected());
    } else if (event.getSource().equals(browseButton)) {
      // browseImage returns null when no image is chosen; the scene and text are then left
      // unchanged, but previews are still refreshed below.
      String path = propertiesPanel.browseImage(true);
      if (path != null) {
        // Field 3 receives the full path, field 0 receives the browser's loaded texture for it,
        // and the display drops the checksum, the same way the builder does.
        dataModel.getGuiScene().getNode(5).getField(3).set(path);          
        dataModel.getGuiScene().getNode(5).getField(0).set(browser.loadTexture(path, null));          
        texturePathField.setText(FileDependency.removeCheckSum(path));
      }
    } else if (event.getSource().equals(clearButton)) {
      // Clearing repeats the browse steps with an empty path, so field 0 is reloaded through the
      // browser as well.
      String path = ""; 
      dataModel.getGuiScene().getNode(5).getField(3).set(path);          
      dataModel.getGuiScene().getNode(5).getField(0).set(browser.loadTexture(path, null));          
      texturePathField.setText(path);
    } else if (event.getSource().equals(lightingCheckBox)) {
      dataModel.getGuiScene().getNode(5).getField(5).set(lightingCheckBox.isSelected());
    } else if (event.getSource().equals(edgeCheckBox)) {
      dataModel.getGuiScene().getNode(5).getField(6).set(edgeCheckBox.isSelected());
    } else if (event.getSource().equals(spreadSlider)) {
      // This inverts the builder's mapping and scales the three elements together: a slider at 50
      // gives 0.5, so the elements become 3, 12 and 48; a slider at 0 gives 2, 8 and 32.
      float value = spreadSlider.getValue() / 100.0f;
      // The array is taken through ArrayWrapper.copyOf and edited, and the whole array is then set
      // on field 7 rather than changed in place.
      float values[] = (float[]) ArrayWrapper.copyOf(dataModel.getGuiScene().getNode(5).getFloatArray(7));
      values[0] = 2 + 2 * value;
      values[1] = 8 + 8 * value;
      values[2] = 32 + 32 * value;
      dataModel.getGuiScene().getNode(5).getField(7).set(values);
    } else if (event.getSource().equals(enableCheckBox)) {
      dataModel.getGuiScene().getNode(5).getField(8).set(enableCheckBox.isSelected());
    } else if (event.getSource().equals(zeroModeRadio)) {
      // The isSelected guard writes field 9 only when the clicked radio ends up selected.
      if (zeroModeRadio.isSelected())
        dataModel.getGuiScene().getNode(5).getField(9).set(0);
    } else if (event.getSource().equals(oneModeRadio)) {
      if (oneModeRadio.isSelected())
        dataModel.getGuiScene().getNode(5).getField(9).set(1);
    } else if (event.getSource().equals(twoModeRadio)) {
      if (twoModeRadio.isSelected())
        dataModel.getGuiScene().getNode(5).getField(9).set(2);
    } else if (event.getSource().equals(angleSlider)) {
      // The slider's degrees become radians for float 8 of the scene: 90 gives about 1.5708.
      dataModel.getGuiScene().getField(8).set((float) (angleSlider.getValue() * Math.PI / 180.0));
    } else if (event.getSource().equals(visibleCheckBox)) {
      dataModel.getGuiScene().getNode(5).getField(18).set(visibleCheckBox.isSelected());
      hit = true;
    } else if (event.getSource().equals(colorButton)) {
      ((GUINode)dataModel.getGuiScene().getNode(5).getNode(27)).getNode(0).getNode(0).getField(1).set(colorButton.getColorRgb());
      hit = true;
    } else if (event.getSource().equals(opacitySlider)) {
      ((GUINode)dataModel.getGuiScene().getNode(5).getNode(27)).getNode(0).getNode(0).getField(5).set(1.0f - opacitySlider.getValue() / 100f);
      hit = true;
    } else if (event.getSource().equals(sizeSlider)) {
      dataModel.getGuiScene().getNode(5).getField(19).set((float)sizeSlider.getValue() / 100);
      hit = true;
    } else if (event.getSource().equals(levelSlider)) {
      dataModel.getGuiScene().getNode(5).getField(20).set(levelSlider.getValue());
      hit = true;
    } else if (event.getSource().equals(ratioSlider)) {
      dataModel.getGuiScene().getNode(5).getField(21).set((float) (ratioSlider.getValue() / 100.0));
      hit = true;
    } else if (event.getSource().equals(offsetXField)) {
      dataModel.getGuiScene().getNode(5).getField(22).set((float)offsetXField.getDouble());
      hit = true;
    } else if (event.getSource().equals(offsetYField)) {
      dataModel.getGuiScene().getNode(5).getField(23).set((float)offsetYField.getDouble());
      hit = true;
    } else if (event.getSource().equals(offsetZField)) {
      dataModel.getGuiScene().getNode(5).getField(24).set((float)offsetZField.getDouble());
      hit = true;
    } else if (event.getSource().equals(minDistanceField)) {
      dataModel.getGuiScene().getNode(5).getField(25).set((float)minDistanceField.getDouble());
      hit = true;
    } else if (event.getSource().equals(maxDistanceField)) {
      dataModel.getGuiScene().getNode(5).getField(26).set((float)maxDistanceField.getDouble());
      hit = true;
    } else if (event.getSource().equals(minScaleField)) {
      // The scale is clamped to the range 0.0001 to Short.MAX_VALUE (32767) before narrowing to
      // float: −5 is stored as 0.0001 and 40000 as 32767.
      dataModel.getGuiScene().getField(6).set((float)Math.min(Short.MAX_VALUE, Math.max(0.0001, minScaleField.getDouble())));
      hit = true;
    } else if (event.getSource().equals(maxScaleField)) {
      dataModel.getGuiScene().getField(7).set((float)Math.min(Short.MAX_VALUE, Math.max(0.0001, maxScaleField.getDouble())));
      hit = true;
    } else if (event.getSource().equals(reflectCheckBox)) {
      dataModel.getGuiScene().getNode(5).getField(15).set(reflectCheckBox.isSelected());
    } else if (event.getSource().equals(refractCheckBox)) {
      dataModel.getGuiScene().getNode(5).getField(16).set(refractCheckBox.isSelected());
    } else if (event.getSource().equals(ambientColorButton)) {
      dataModel.getGuiScene().getNode(5).getField(17).set(ambientColorButton.getColorRgb());
    } else if (event.getSource().equals(shadowCheckBox)) {
      dataModel.getGuiScene().getNode(5).getField(13).set(shadowCheckBox.isSelected());
    } else if (event.getSource().equals(shadowColorButton)) {
      dataModel.getGuiScene().getNode(5).getField(14).set(shadowColorButton.getColorRgb());
    }
    // After any material-group write, set() with no argument is called on field 27 of node 5, the
    // node that holds the material color and opacity.
    if(hit) dataModel.getGuiScene().getNode(5).getField(27).set();
    // Previews refresh after every event, including events whose source matched no control.
    propertiesPanel.refreshPreviews();
  }

  /**
   * Maps a stored texture code to a combo index: 5 to 0, 1 to 1, 2 to 2, 3 to 3, 4 to 4, 6 to 5
   * and 7 to 6. A code outside 0 to 7 leaves the selection unchanged, which is index 0 at build
   * time.
   */
  private void setTextureMode(int mode) {
    if (mode==0) {
      // mode 0 is not expected here; it is logged and shown as index 3
      Utils.logError(decodeString(""), new Exception());
      textureFilterCombo.setSelectedIndex(3);
    }
    if (mode==5)
      textureFilterCombo.setSelectedIndex(0);
    if (mode==1)
      textureFilterCombo.setSelectedIndex(1);
    if (mode==2)
      textureFilterCombo.setSelectedIndex(2);
    if (mode==3)
      textureFilterCombo.setSelectedIndex(3);
    if (mode==4)
      textureFilterCombo.setSelectedIndex(4);
    if (mode==6)
      textureFilterCombo.setSelectedIndex(5);    
    if (mode==7)
      textureFilterCombo.setSelectedIndex(6);
  }
  /**
   * Method getTextureMode.
   * @return int
   */
  private int getTextureMode() {
    // Inverts setTextureMode. A selected index of −1, meaning no selection, falls back to code 5,
    // the same code as index 0.
    if (textureFilterCombo.getSelectedIndex()==0) return 5;
    if (textureFilterCombo.getSelectedIndex()==1) return 1;
    if (textureFilterCombo.getSelectedIndex()==2) return 2;
    if (textureFilterCombo.getSelectedIndex()==3) return 3;
    if (textureFilterCombo.getSelectedIndex()==4) return 4;
    if (textureFilterCombo.getSelectedIndex()==5) return 6;
    if (textureFilterCombo.getSelectedIndex()==6) return 7;
    return 5;
  }
  /**
   * Method setQualityMode.
   * @param mode
   */
  private void setQualityMode(int mode) {
    // Maps a stored quality code to a combo index: 0 to 0, 5 to 1, 1 to 2, 2 to 3, 3 to 4, 4 to 5,
    // 6 to 6 and 7 to 7. Unknown codes leave the selection unchanged.
    if (mode==0) qualityCombo.setSelectedIndex(0);
    if (mode==5) qualityCombo.setSelectedIndex(1);
    if (mode==1) qualityCombo.setSelectedIndex(2);
    if (mode==2) qualityCombo.setSelectedIndex(3);
    if (mode==3) qualityCombo.setSelectedIndex(4);
    if (mode==4) qualityCombo.setSelectedIndex(5);
    if (mode==6) qualityCombo.setSelectedIndex(6);
    if (mode==7) qualityCombo.setSelectedIndex(7);
  }
  /**
   * Method getQualityMode.
   * @return int
   */
  private int getQualityMode() {
    // Inverts setQualityMode; with no selection it returns 5, the code for index 1.
    if (qualityCombo.getSelectedIndex()==0) return 0;
    if (qualityCombo.getSelectedIndex()==1) return 5;
    if (qualityCombo.getSelectedIndex()==2) return 1;
    if (qualityCombo.getSelectedIndex()==3) return 2;
    if (qualityCombo.getSelectedIndex()==4) return 3;
    if (qualityCombo.getSelectedIndex()==5) return 4;
    if (qualityCombo.getSelectedIndex()==6) return 6;
    if (qualityCombo.getSelectedIndex()==7) return 7;
    return 5;
  }
  
  /**
   * Method decodeString.
   * @param in
   * @return String
   */
  private static String decodeString(String in)  {
    // Each character is XORed with one of five fixed values, chosen by its index modulo 5, so the
    // output has the same length as the input. Because XOR is its own inverse, applying the method
    // twice returns the input.
    char[] temp = in.toCharArray();
    for (int i=0, n=temp.length; i<n; i++) {
      temp[i] = (char) (temp[i] ^ (i%5==0 ? 127 : i%5==1 ? 61 : i%5==2 ? 28 : i%5==3 ? 8 : 14));
    }
    return new String(temp);
  }

}
