/*
 * Builds a Swing panel that edits examine-navigation settings kept in the scene's root node: three
 * distances from root-node floats 12 to 14, a zoom speed from float 2 of node 2, and 23 key or
 * mouse combinations from int array 6 of node 2. The constructor seeds every widget from the
 * model. actionPerformed writes single values back as they are edited, and saveToModel rebuilds
 * the whole combination array from the fields. Presets are binary files that loadPreset reads and
 * the create branch of actionPerformed writes, in one fixed order, so the two must change
 * together. refreshCenterBackwardKey lets outside code resync slot 21 after it changes the model.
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
 * <P>
 * Panel that presents a GUI for configuring the keyboard and mouse combinations
 * in an examine navigation from a Java application.
 */
public class ExamineNavigationConfigPanel extends JPanel implements ActionListener,ItemListener {
  private static final long serialVersionUID = 4499452760523754679L;
  private NumberFieldWithFocusAction minDistanceField, maxDistanceField, objectDistanceField;
  private Slider zoomSpeedSlider;
  private JButton deletePresetButton, createPresetButton;
  /**
   * Mode pickers for five of the combination fields. Each is seeded from its paired field's
   * getMode, and its selected index is passed back through setMode, so the index is the mode
   * value.
   */
  private JComboBox<?> leftButtonActions, rightButtonActions, middleButtonActions, scrollWheelActions,
      key21Option;
  /**
   * One field per slot of the combination array; the slot each field maps to is fixed in the
   * constructor and repeated in saveToModel.
   */
  private KeyConfiguratorField leftButton, rightButton, zoomIn, zoomOut, zoomFast, up, down, left, right, forward,
      backward, tiltUp, tiltDown, rotateLeft, rotateRight, tiltLeft, tiltRight, centerRight, centerLeft, centerUp,
      centerForward, centerDown, centerBackward;

  /**
   * Source of every initial value and target of every write made by this panel.
   */
  private Scene3DDataModel dataModel;
  /**
   * Preset names; item 0 is a localized placeholder that itemStateChanged never loads.
   */
  private JComboBox<String> presets;
  /**
   * Four localized labels shared by all five mode combos; their positions are the mode numbers
   * used by KeyConfiguratorField.
   */
  private String[] actions = { Messages.getString(decodeString("")), Messages.getString(decodeString("")),
      Messages.getString(decodeString("")), Messages.getString(decodeString("")) };

  /**
   * Creates a new <CODE>ExamineNavigationConfigPanel</CODE>.
   * 
   * @param dataModel
   *          the {@link wobs.scene3d.Scene3DDataModel Scene3DDataModel} to be
   *          configured
   */
  public ExamineNavigationConfigPanel(final Scene3DDataModel dataModel) {

    this.dataModel = dataModel;

    presets = new JComboBox<String>();

    // fill presets
    presets.addItem(Messages.getString(decodeString("")));
    // Each name in the app data directory that ends with the preset suffix becomes an entry with
    // its last four characters removed.
    String[] presetFiles = Utils.getAppDataDir().list();
    for (int i = 0; i < presetFiles.length; i++) {
      if (presetFiles[i].endsWith(decodeString(""))) {
        String s = presetFiles[i].substring(0, presetFiles[i].length() - 4);
        presets.addItem(s);
      }
    }

    presets.setMaximumRowCount(14);
    presets.addItemListener(this);
    // Selecting the placeholder, which itemStateChanged skips, means no preset load can run here
    // while the fields below are still null.
    presets.setSelectedIndex(0);

    deletePresetButton = new JButton(Messages.getString(decodeString("")));
    deletePresetButton.addActionListener(this);
    createPresetButton = new JButton(Messages.getString(decodeString("")));
    createPresetButton.addActionListener(this);

    JPanel presetPanel = new JPanel(new FlowLayout());
    TitledBorder preBorder = new TitledBorder(new EtchedBorder(), Messages.getString(decodeString("")));
    presetPanel.setBorder(preBorder);
    presetPanel.add(presets);
    presetPanel.add(deletePresetButton);
    presetPanel.add(createPresetButton);

    // Each distance field is seeded from one root-node float (12, 13, 14) and reports edits to
    // actionPerformed, which writes to the same index.
    double angle = dataModel.getGuiScene().getRootNode().getFloat(12);
    minDistanceField = new NumberFieldWithFocusAction(new Double(angle), 5, this);
    angle = dataModel.getGuiScene().getRootNode().getFloat(13);
    maxDistanceField = new NumberFieldWithFocusAction(new Double(angle), 5, this);
    angle = dataModel.getGuiScene().getRootNode().getFloat(14);
    objectDistanceField = new NumberFieldWithFocusAction(new Double(angle), 5, this);

    JPanel distancePanel = new JPanel(new GridBagLayout());
    TitledBorder pnBorder = new TitledBorder(new EtchedBorder(), Messages.getString(decodeString("")));
    distancePanel.setBorder(pnBorder);
    distancePanel.add(new JLabel(Messages.getString(decodeString(""))), GBC.create(0, 0, 1, 1, 0, 0, 13,
        GridBagConstraints.NONE, 4, 0, 0, 0));
    distancePanel.add(minDistanceField, GBC.create(1, 0, 1, 1, 1, 0, 17, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));
    distancePanel.add(new JLabel(Messages.getString(decodeString(""))), GBC.create(2, 0, 1, 1, 0, 0, 13,
        GridBagConstraints.NONE, 4, 0, 0, 0));
    distancePanel.add(maxDistanceField, GBC.create(3, 0, 1, 1, 1, 0, 17, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));
    distancePanel.add(new JLabel(Messages.getString(decodeString(""))), GBC.create(4, 0, 1, 1, 0, 0, 13,
        GridBagConstraints.NONE, 4, 0, 0, 0));
    distancePanel.add(objectDistanceField, GBC.create(5, 0, 1, 1, 1, 0, 17, GridBagConstraints.HORIZONTAL, 0, 4, 0, 0));

    // Maps the stored zoom value to a 0 to 100 slider: 0.495 / 0.0099 = 50 gives 100 - 50 = 50,
    // and any value above 0.99 would go negative, so it is clamped to 0. actionPerformed applies
    // the inverse.
    int speedValue = (int) Math.max(0.0, 100.0 - dataModel.getGuiScene().getRootNode().getNode(2).getFloat(2) / 0.0099);
    zoomSpeedSlider = new Slider(Messages.getString(decodeString("")), 0, 100, speedValue, this);

    // mouse
    int[] comb = dataModel.getGuiScene().getRootNode().getNode(2).getIntArray(6);

    // Listeners are added only after setSelectedIndex. Otherwise seeding would fire
    // actionPerformed and run saveToModel while later fields are still null.
    leftButton = new KeyConfiguratorField(this, comb[0]);
    leftButtonActions = new JComboBox<Object>(actions);
    leftButtonActions.setSelectedIndex(leftButton.getMode());
    leftButtonActions.addActionListener(this);

    rightButton = new KeyConfiguratorField(this, comb[1]);
    rightButtonActions = new JComboBox<Object>(actions);
    rightButtonActions.setSelectedIndex(rightButton.getMode());
    rightButtonActions.addActionListener(this);

    zoomIn = new KeyConfiguratorField(this, comb[2]);
    middleButtonActions = new JComboBox<Object>(actions);
    middleButtonActions.setSelectedIndex(zoomIn.getMode());
    middleButtonActions.addActionListener(this);

    // The scroll-wheel row uses slot 20 and the last row slot 22, not the next free slots after 2.
    zoomOut = new KeyConfiguratorField(this, comb[20]);
    scrollWheelActions = new JComboBox<Object>(actions);
    scrollWheelActions.setSelectedIndex(zoomOut.getMode());
    scrollWheelActions.addActionListener(this);

    zoomFast = new KeyConfiguratorField(this, comb[22]);
    key21Option = new JComboBox<Object>(actions);
    key21Option.setSelectedIndex(zoomFast.getMode());
    key21Option.addActionListener(this);

    JPanel mousePanel = new JPanel(new GridBagLayout());
    TitledBorder pnBorder2 = new TitledBorder(new EtchedBorder(), Messages.getString(decodeString("")));
    mousePanel.setBorder(pnBorder2);
    mousePanel.add(new JLabel(Messages.getString(decodeString(""))), GBC.create(0, 0, 1, 1, 0, 1, 13,
        GridBagConstraints.NONE, 0, 0, 0, 0));
    mousePanel.add(leftButton, GBC.create(1, 0, 1, 1, 1, 1, 17, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));
    mousePanel.add(new JLabel(Messages.getString(decodeString(""))), GBC.create(2, 0, 1, 1, 0, 1, 17,
        GridBagConstraints.NONE, 0, 0, 0, 0));
    mousePanel.add(leftButtonActions, GBC.create(3, 0, 1, 1, 1, 1, 17, GridBagConstraints.NONE, 0, 0, 0, 0));

    mousePanel.add(new JLabel(Messages.getString(decodeString(""))), GBC.create(0, 1, 1, 1, 0, 1, 13,
        GridBagConstraints.NONE, 0, 0, 0, 0));
    mousePanel.add(rightButton, GBC.create(1, 1, 1, 1, 1, 1, 17, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));
    mousePanel.add(new JLabel(Messages.getString(decodeString(""))), GBC.create(2, 1, 1, 1, 0, 1, 17,
        GridBagConstraints.NONE, 0, 0, 0, 0));
    mousePanel.add(rightButtonActions, GBC.create(3, 1, 1, 1, 1, 1, 17, GridBagConstraints.NONE, 0, 0, 0, 0));

    mousePanel.add(new JLabel(Messages.getString(decodeString(""))), GBC.create(0, 2, 1, 1, 0, 1, 13,
        GridBagConstraints.NONE, 0, 0, 0, 0));
    mousePanel.add(zoomIn, GBC.create(1, 2, 1, 1, 1, 1, 17, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));
    mousePanel.add(new JLabel(Messages.getString(decodeString(""))), GBC.create(2, 2, 1, 1, 0, 1, 17,
        GridBagConstraints.NONE, 0, 0, 0, 0));
    mousePanel.add(middleButtonActions, GBC.create(3, 2, 1, 1, 1, 1, 17, GridBagConstraints.NONE, 0, 0, 0, 0));

    mousePanel.add(new JLabel(Messages.getString(decodeString(""))), GBC.create(0, 3, 1, 1, 0, 1, 13,
        GridBagConstraints.NONE, 0, 0, 0, 0));
    mousePanel.add(zoomOut, GBC.create(1, 3, 1, 1, 1, 1, 17, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));
    mousePanel.add(new JLabel(Messages.getString(decodeString(""))), GBC.create(2, 3, 1, 1, 0, 1, 17,
        GridBagConstraints.NONE, 0, 0, 0, 0));
    mousePanel.add(scrollWheelActions, GBC.create(3, 3, 1, 1, 1, 1, 17, GridBagConstraints.NONE, 0, 0, 0, 0));

    mousePanel.add(new JLabel(Messages.getString(decodeString(""))), GBC.create(0, 4, 1, 1, 0, 1, 13,
        GridBagConstraints.NONE, 0, 0, 0, 0));
    mousePanel.add(zoomFast, GBC.create(1, 4, 1, 1, 1, 1, 17, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));
    mousePanel.add(new JLabel(Messages.getString(decodeString(""))), GBC.create(2, 4, 1, 1, 0, 1, 17,
        GridBagConstraints.NONE, 0, 0, 0, 0));
    mousePanel.add(key21Option, GBC.create(3, 4, 1, 1, 1, 1, 17, GridBagConstraints.NONE, 0, 0, 0, 0));

    // keyboard navigation
    up = new KeyConfiguratorField(this, comb[3]);
    // Keyboard moves take slots 3 to 14 in declaration order, starting with up at 3.
    down = new KeyConfiguratorField(this, comb[4]);
    left = new KeyConfiguratorField(this, comb[5]);
    right = new KeyConfiguratorField(this, comb[6]);
    forward = new KeyConfiguratorField(this, comb[7]);
    backward = new KeyConfiguratorField(this, comb[8]);
    tiltUp = new KeyConfiguratorField(this, comb[9]);
    tiltDown = new KeyConfiguratorField(this, comb[10]);
    rotateLeft = new KeyConfiguratorField(this, comb[11]);
    rotateRight = new KeyConfiguratorField(this, comb[12]);
    tiltLeft = new KeyConfiguratorField(this, comb[13]);
    tiltRight = new KeyConfiguratorField(this, comb[14]);
    // Lays out two label and field pairs per row, six rows in all.
    JPanel navigationPanel = new JPanel(new GridBagLayout());
    pnBorder2 = new TitledBorder(new EtchedBorder(), Messages.getString(decodeString("")));
    navigationPanel.setBorder(pnBorder2);
    navigationPanel.add(new JLabel(Messages.getString(decodeString(""))), GBC.create(0, 0, 1, 1, 0, 1, 13,
        GridBagConstraints.NONE, 0, 0, 0, 0));
    navigationPanel.add(up, GBC.create(1, 0, 1, 1, 1, 1, 17, GridBagConstraints.NONE, 0, 0, 0, 0));
    navigationPanel.add(new JLabel(Messages.getString(decodeString(""))), GBC.create(2, 0, 1, 1, 0, 1, 13,
        GridBagConstraints.NONE, 0, 0, 0, 0));
    navigationPanel.add(down, GBC.create(3, 0, 1, 1, 1, 1, 17, GridBagConstraints.NONE, 0, 0, 0, 0));

    navigationPanel.add(new JLabel(Messages.getString(decodeString(""))), GBC.create(0, 1, 1, 1, 0, 1, 13,
        GridBagConstraints.NONE, 0, 0, 0, 0));
    navigationPanel.add(left, GBC.create(1, 1, 1, 1, 1, 1, 17, GridBagConstraints.NONE, 0, 0, 0, 0));
    navigationPanel.add(new JLabel(Messages.getString(decodeString(""))), GBC.create(2, 1, 1, 1, 0, 1, 13,
        GridBagConstraints.NONE, 0, 0, 0, 0));
    navigationPanel.add(right, GBC.create(3, 1, 1, 1, 1, 1, 17, GridBagConstraints.NONE, 0, 0, 0, 0));

    navigationPanel.add(new JLabel(Messages.getString(decodeString(""))), GBC.create(0, 2, 1, 1, 0, 1, 13,
        GridBagConstraints.NONE, 0, 0, 0, 0));
    navigationPanel.add(forward, GBC.create(1, 2, 1, 1, 1, 1, 17, GridBagConstraints.NONE, 0, 0, 0, 0));
    navigationPanel.add(new JLabel(Messages.getString(decodeString(""))), GBC.create(2, 2, 1, 1, 0, 1, 13,
        GridBagConstraints.NONE, 0, 0, 0, 0));
    navigationPanel.add(backward, GBC.create(3, 2, 1, 1, 1, 1, 17, GridBagConstraints.NONE, 0, 0, 0, 0));

    navigationPanel.add(new JLabel(Messages.getString(decodeString(""))), GBC.create(0, 3, 1, 1, 0, 1, 13,
        GridBagConstraints.NONE, 0, 0, 0, 0));
    navigationPanel.add(tiltUp, GBC.create(1, 3, 1, 1, 1, 1, 17, GridBagConstraints.NONE, 0, 0, 0, 0));
    navigationPanel.add(new JLabel(Messages.getString(decodeString(""))), GBC.create(2, 3, 1, 1, 0, 1, 13,
        GridBagConstraints.NONE, 0, 0, 0, 0));
    navigationPanel.add(tiltDown, GBC.create(3, 3, 1, 1, 1, 1, 17, GridBagConstraints.NONE, 0, 0, 0, 0));

    navigationPanel.add(new JLabel(Messages.getString(decodeString(""))), GBC.create(0, 4, 1, 1, 0, 1, 13,
        GridBagConstraints.NONE, 0, 0, 0, 0));
    navigationPanel.add(rotateLeft, GBC.create(1, 4, 1, 1, 1, 1, 17, GridBagConstraints.NONE, 0, 0, 0, 0));
    navigationPanel.add(new JLabel(Messages.getString(decodeString(""))), GBC.create(2, 4, 1, 1, 0, 1, 13,
        GridBagConstraints.NONE, 0, 0, 0, 0));
    navigationPanel.add(rotateRight, GBC.create(3, 4, 1, 1, 1, 1, 17, GridBagConstraints.NONE, 0, 0, 0, 0));

    navigationPanel.add(new JLabel(Messages.getString(decodeString(""))), GBC.create(0, 5, 1, 1, 0, 1, 13,
        GridBagConstraints.NONE, 0, 0, 0, 0));
    navigationPanel.add(tiltLeft, GBC.create(1, 5, 1, 1, 1, 1, 17, GridBagConstraints.NONE, 0, 0, 0, 0));
    navigationPanel.add(new JLabel(Messages.getString(decodeString(""))), GBC.create(2, 5, 1, 1, 0, 1, 13,
        GridBagConstraints.NONE, 0, 0, 0, 0));
    navigationPanel.add(tiltRight, GBC.create(3, 5, 1, 1, 1, 1, 17, GridBagConstraints.NONE, 0, 0, 0, 0));

    // keyboard navigation around the center
    centerRight = new KeyConfiguratorField(this, comb[15]);
    // Center moves take slots 15 to 19 and then 21, because slot 20 belongs to the scroll-wheel
    // field.
    centerLeft = new KeyConfiguratorField(this, comb[16]);
    centerUp = new KeyConfiguratorField(this, comb[17]);
    centerDown = new KeyConfiguratorField(this, comb[18]);
    centerForward = new KeyConfiguratorField(this, comb[19]);
    centerBackward = new KeyConfiguratorField(this, comb[21]);

    // Lays out one label and field pair per row, in the same order as the slots.
    JPanel centerPanel = new JPanel(new GridBagLayout());
    pnBorder2 = new TitledBorder(new EtchedBorder(), Messages.getString(decodeString("")));
    centerPanel.setBorder(pnBorder2);
    centerPanel.add(new JLabel(Messages.getString(decodeString(""))), GBC.create(0, 0, 1, 1, 0, 1, 13,
        GridBagConstraints.NONE, 0, 0, 0, 0));
    centerPanel.add(centerRight, GBC.create(1, 0, 1, 1, 1, 1, 17, GridBagConstraints.NONE, 0, 0, 0, 0));
    centerPanel.add(new JLabel(Messages.getString(decodeString(""))), GBC.create(0, 1, 1, 1, 0, 1, 13,
        GridBagConstraints.NONE, 0, 0, 0, 0));
    centerPanel.add(centerLeft, GBC.create(1, 1, 1, 1, 1, 1, 17, GridBagConstraints.NONE, 0, 0, 0, 0));
    centerPanel.add(new JLabel(Messages.getString(decodeString(""))), GBC.create(0, 2, 1, 1, 0, 1, 13,
        GridBagConstraints.NONE, 0, 0, 0, 0));
    centerPanel.add(centerUp, GBC.create(1, 2, 1, 1, 1, 1, 17, GridBagConstraints.NONE, 0, 0, 0, 0));
    centerPanel.add(new JLabel(Messages.getString(decodeString(""))), GBC.create(0, 3, 1, 1, 0, 1, 13,
        GridBagConstraints.NONE, 0, 0, 0, 0));
    centerPanel.add(centerDown, GBC.create(1, 3, 1, 1, 1, 1, 17, GridBagConstraints.NONE, 0, 0, 0, 0));
    centerPanel.add(new JLabel(Messages.getString(decodeString(""))), GBC.create(0, 4, 1, 1, 0, 1, 13,
        GridBagConstraints.NONE, 0, 0, 0, 0));
    centerPanel.add(centerForward, GBC.create(1, 4, 1, 1, 1, 1, 17, GridBagConstraints.NONE, 0, 0, 0, 0));
    centerPanel.add(new JLabel(Messages.getString(decodeString(""))), GBC.create(0, 5, 1, 1, 0, 1, 13,
        GridBagConstraints.NONE, 0, 0, 0, 0));
    centerPanel.add(centerBackward, GBC.create(1, 5, 1, 1, 1, 1, 17, GridBagConstraints.NONE, 0, 0, 0, 0));

    // Stacks the six sections in one column, from presets at the top to center moves at the
    // bottom.
    JPanel panel = new JPanel(new GridBagLayout());
    panel.add(presetPanel, GBC.create(0, 0, 1, 1, 1, 1, 17, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));
    panel.add(distancePanel, GBC.create(0, 1, 1, 1, 1, 1, 18, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));
    panel.add(zoomSpeedSlider, GBC.create(0, 2, 1, 1, 1, 0, 18, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));
    panel.add(mousePanel, GBC.create(0, 3, 1, 1, 1, 1, 17, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));
    panel.add(navigationPanel, GBC.create(0, 4, 1, 1, 1, 1, 17, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));
    panel.add(centerPanel, GBC.create(0, 5, 1, 1, 1, 1, 18, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));

    add(panel, GBC.create(0, 0, 1, 1, 1, 1, 18, GridBagConstraints.NONE, 5, 5, 5, 5));
  }

  /**
   * Re-reads only slot 21 from the model into its field; no other field or combo is touched.
   */
  public void refreshCenterBackwardKey() {
    int[] comb = dataModel.getGuiScene().getRootNode().getNode(2).getIntArray(6);

    centerBackward.setKeyCombination(comb[21]);
  }

  /**
   * Fills the widgets from a preset file. The code here writes nothing to the data model itself.
   * The file holds three doubles followed by 23 ints (24 + 92 = 116 bytes), or 21 ints (108 bytes)
   * in shorter files.
   */
  public void loadPreset(String name) {

    try {
      // The preset name plus the fixed suffix is resolved by Utils.getResourceFile.
      File f = Utils.getResourceFile(name + decodeString(""));
      DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(f), 256));

      // The doubles are stored as maximum, object, minimum, which is not the order shown on
      // screen. The save branch must write them in this same order.
      maxDistanceField.setText("" + dis.readDouble());
      maxDistanceField.updateUI();
      objectDistanceField.setText("" + dis.readDouble());
      objectDistanceField.updateUI();
      minDistanceField.setText("" + dis.readDouble());
      minDistanceField.updateUI();

      // After each mouse combination is set, its combo is reselected from the field's new mode so
      // the picker matches the loaded value.
      leftButton.setKeyCombination(dis.readInt());
      leftButtonActions.setSelectedIndex(leftButton.getMode());

      rightButton.setKeyCombination(dis.readInt());
      rightButtonActions.setSelectedIndex(rightButton.getMode());

      zoomIn.setKeyCombination(dis.readInt());
      middleButtonActions.setSelectedIndex(zoomIn.getMode());

      up.setKeyCombination(dis.readInt());
      down.setKeyCombination(dis.readInt());
      left.setKeyCombination(dis.readInt());
      right.setKeyCombination(dis.readInt());
      forward.setKeyCombination(dis.readInt());
      backward.setKeyCombination(dis.readInt());
      tiltUp.setKeyCombination(dis.readInt());
      tiltDown.setKeyCombination(dis.readInt());
      rotateLeft.setKeyCombination(dis.readInt());
      rotateRight.setKeyCombination(dis.readInt());
      tiltLeft.setKeyCombination(dis.readInt());
      tiltRight.setKeyCombination(dis.readInt());
      centerRight.setKeyCombination(dis.readInt());
      centerLeft.setKeyCombination(dis.readInt());
      centerUp.setKeyCombination(dis.readInt());
      centerDown.setKeyCombination(dis.readInt());
      centerForward.setKeyCombination(dis.readInt());

      // The scroll-wheel value is the 21st int in the file, though it lives in slot 20 of the
      // model array.
      zoomOut.setKeyCombination(dis.readInt());
      scrollWheelActions.setSelectedIndex(zoomOut.getMode());

      // older presets may end before these values
      try {
        // If the file ends here, readInt throws, the exception is swallowed, and these two fields
        // keep their previous values.
        centerBackward.setKeyCombination(dis.readInt());
        zoomFast.setKeyCombination(dis.readInt());
        key21Option.setSelectedIndex(zoomFast.getMode());
      } catch (Exception any) {
        // ignore
      }

      repaint();
      dis.close();
    } catch (Exception exc) {
      // A failure in the outer block is only logged. Fields already read before the failure keep
      // their new values, and the rest stay unchanged.
      Utils.logError(Messages.getString(decodeString("")), exc);
    }
  }

  /**
   * Any selection other than the placeholder label is treated as a preset name and loaded.
   */
  public void itemStateChanged(ItemEvent e) {
    if (!((String) e.getItem()).equals(Messages.getString(decodeString("")))) {
      loadPreset((String) e.getItem());
    }
  }

  public void actionPerformed(ActionEvent e) {
    // The null check keeps equals from being called on a missing command. An event with this fixed
    // command string rewrites the whole combination array before any source is tested.
    if ((e.getActionCommand() != null) && e.getActionCommand().equals(decodeString(""))) {
      saveToModel();

    } else if (e.getSource().equals(minDistanceField)) {
      // Distances are stored as float, so the double from the field is narrowed on write.
      dataModel.getGuiScene().getRootNode().getField(12).set((float) minDistanceField.getDouble());

    }

    else if (e.getSource().equals(maxDistanceField)) {
      dataModel.getGuiScene().getRootNode().getField(13).set((float) maxDistanceField.getDouble());
    }

    else if (e.getSource().equals(objectDistanceField)) {
      dataModel.getGuiScene().getRootNode().getField(14).set((float) objectDistanceField.getDouble());
    } else if (e.getSource().equals(zoomSpeedSlider)) {
      // Inverse of the constructor mapping: slider 50 gives (100 - 50) * 0.0099 = 0.495, slider
      // 100 gives 0, and slider 0 gives 0.99.
      dataModel.getGuiScene().getRootNode().getNode(2).getField(2).set((100 - zoomSpeedSlider.getValue()) * 0.0099f);
    }

    else if (e.getSource().equals(leftButtonActions)) {
      // Each mode change updates its field and then rewrites the full array, because the mode is
      // part of the stored combination value.
      leftButton.setMode(leftButtonActions.getSelectedIndex());
      saveToModel();
    } else if (e.getSource().equals(rightButtonActions)) {
      rightButton.setMode(rightButtonActions.getSelectedIndex());
      saveToModel();
    } else if (e.getSource().equals(middleButtonActions)) {
      zoomIn.setMode(middleButtonActions.getSelectedIndex());
      saveToModel();
    } else if (e.getSource().equals(scrollWheelActions)) {
      zoomOut.setMode(scrollWheelActions.getSelectedIndex());
      saveToModel();
    } else if (e.getSource().equals(key21Option)) {
      zoomFast.setMode(key21Option.getSelectedIndex());
      saveToModel();
    } else if (e.getSource().equals(deletePresetButton)) {
      // Deletes the file behind the selected name and drops that name from the list.
      String k = (String) presets.getSelectedItem();
      File f = Utils.getResourceFile(k + decodeString(""));
      f.delete();
      presets.removeItem(k);

    } else if (e.getSource().equals(createPresetButton)) {
      // A cancelled dialog returns null, and nothing is written.
      String k = JOptionPane.showInputDialog(this, Messages.getString(decodeString("")));
      if (k == null) {
        return;
      }
      File f = Utils.getResourceFile(k + decodeString(""));

      // An existing file is overwritten only if the user answers yes; any other answer, including
      // closing the dialog, returns.
      if (f.exists()) {
        String[] arguments = { k };

        String resultMessage = Messages.formatKey(decodeString(""), arguments);

        int response = JOptionPane.showConfirmDialog(this, resultMessage, Messages.getString(decodeString("")),
            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (response != JOptionPane.YES_OPTION) {
          return;
        }

      }
      try {
        // Writes fields in exactly the order loadPreset reads them: three doubles, then 23 ints
        // ending with the scroll-wheel, center-backward and last mouse-row values.
        DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(f), 256));

        // write preset
        dos.writeDouble(maxDistanceField.getDouble());
        dos.writeDouble(objectDistanceField.getDouble());
        dos.writeDouble(minDistanceField.getDouble());

        dos.writeInt(leftButton.getKeyCombination());
        dos.writeInt(rightButton.getKeyCombination());
        dos.writeInt(zoomIn.getKeyCombination());

        dos.writeInt(up.getKeyCombination());
        dos.writeInt(down.getKeyCombination());
        dos.writeInt(left.getKeyCombination());
        dos.writeInt(right.getKeyCombination());
        dos.writeInt(forward.getKeyCombination());
        dos.writeInt(backward.getKeyCombination());
        dos.writeInt(tiltUp.getKeyCombination());
        dos.writeInt(tiltDown.getKeyCombination());
        dos.writeInt(rotateLeft.getKeyCombination());
        dos.writeInt(rotateRight.getKeyCombination());
        dos.writeInt(tiltLeft.getKeyCombination());
        dos.writeInt(tiltRight.getKeyCombination());
        dos.writeInt(centerRight.getKeyCombination());
        dos.writeInt(centerLeft.getKeyCombination());
        dos.writeInt(centerUp.getKeyCombination());
        dos.writeInt(centerDown.getKeyCombination());
        dos.writeInt(centerForward.getKeyCombination());

        dos.writeInt(zoomOut.getKeyCombination());
        dos.writeInt(centerBackward.getKeyCombination());
        dos.writeInt(zoomFast.getKeyCombination());
        // close file
        dos.close();
        // After a successful write the name is added and selected, which fires itemStateChanged
        // and reloads the file just written.
        presets.addItem(k);
        presets.setSelectedItem(k);

      } catch (Exception exc) {
        // Write errors are printed; the list is left as it was.
        exc.printStackTrace();
      }

    }

  }

  /**
   * Gathers all 23 field values into the combination array and stores it back as field 6 of node
   * 2. The mouse, keyboard and center fields reach the model only through this method.
   */
  public void saveToModel() {
    int[] oldComb = dataModel.getGuiScene().getRootNode().getNode(2).getIntArray(6);

    // Works on the array returned by ArrayWrapper.copyOf, so slots above 22, if the stored array
    // has any, keep the values it returned.
    int[] comb = (int[]) ArrayWrapper.copyOf(oldComb);
    comb[0] = leftButton.getKeyCombination();
    comb[1] = rightButton.getKeyCombination();
    comb[2] = zoomIn.getKeyCombination();
    comb[3] = up.getKeyCombination();
    comb[4] = down.getKeyCombination();
    comb[5] = left.getKeyCombination();
    comb[6] = right.getKeyCombination();
    comb[7] = forward.getKeyCombination();
    comb[8] = backward.getKeyCombination();
    comb[9] = tiltUp.getKeyCombination();
    comb[10] = tiltDown.getKeyCombination();
    comb[11] = rotateLeft.getKeyCombination();
    comb[12] = rotateRight.getKeyCombination();
    comb[13] = tiltLeft.getKeyCombination();
    comb[14] = tiltRight.getKeyCombination();
    comb[15] = centerRight.getKeyCombination();
    comb[16] = centerLeft.getKeyCombination();
    comb[17] = centerUp.getKeyCombination();
    comb[18] = centerDown.getKeyCombination();
    comb[19] = centerForward.getKeyCombination();
    // Slots 20 to 22 follow the same mapping as the constructor, with center-backward at 21
    // between scroll wheel and last mouse row.
    comb[20] = zoomOut.getKeyCombination();
    comb[21] = centerBackward.getKeyCombination();
    comb[22] = zoomFast.getKeyCombination();
    // The whole array is set at once rather than slot by slot.
    dataModel.getGuiScene().getRootNode().getNode(2).getField(6).set(comb);

  }

  /**
   * Turns each char of the input by XOR with one of five fixed values, chosen by the char's index
   * modulo 5. Since XOR undoes itself, running the output through again gives back the input.
   */
  private static String decodeString(String input) {
    char[] chars = input.toCharArray();
    int len = chars.length;
    for (int i = 0; i < len; ++i) {
      // The key repeats every five chars, so index 7 uses the same value as index 2.
      switch (i % 5) {
      case 0:
        chars[i] ^= 83;
        break;
      case 1:
        chars[i] ^= 25;
        break;
      case 2:
        chars[i] ^= 107;
        break;
      case 3:
        chars[i] ^= 21;
        break;
      case 4:
        chars[i] ^= 5;
        break;
      }
    }
    // The output has the same length as the input; only char values change.
    return new String(chars);
  }

}
