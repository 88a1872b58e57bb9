package wobs.scene3d.gui.tabs;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import wobs.scene3d.GBC;
import wobs.scene3d.Messages;
import wobs.scene3d.Scene3DDataModel;
import wobs.scene3d.constants.CONST;
import wobs.scene3d.gui.widgets.ColorActionButton;
import wobs.scene3d.gui.widgets.KeyConfiguratorField;
import wobs.scene3d.gui.widgets.NumberFieldWithFocusAction;
import wobs.scene3d.player.ArrayWrapper;

/**
 * A GUI panel for measurement configuration.
 */
public class MeasurementConfigPanel extends JPanel implements ActionListener
{
   /** serialVersionUID. */
   private static final long serialVersionUID = -1058532923680569809L;
   
   /** A {@link JComboBox} for the choice of a preset. */
   private JComboBox presetCombo;
   /** A button for choosing the first color. */
   private ColorActionButton firstColorButton;
   /** A button for choosing the second color. */
   private ColorActionButton secondColorButton;
   /** A button for choosing the third color. */
   private ColorActionButton thirdColorButton;
   /** A button for choosing the fourth color. */
   private ColorActionButton fourthColorButton;
   /** A {@link JComboBox} for the choice of a label mode. */
   private JComboBox labelCombo;
   /** An editable {@link JComboBox} for an integer value. */
   private JComboBox numberCombo;
   /** A {@link JComboBox} for the choice of an index. */
   private JComboBox indexCombo;
   /** A {@link JComboBox} for the choice of a value. */
   private JComboBox choiceCombo;
   /** A {@link NumberFieldWithFocusAction} for a numeric value. */
   private NumberFieldWithFocusAction valueField;
   /** A {@link KeyConfiguratorField} for a key assignment. */
   private KeyConfiguratorField keyConfigField;
   
   /** The {@link Scene3DDataModel} managing the GUI state. */
   private Scene3DDataModel dataModel;
   
   /** The names of the label modes. */
   private final String[] modeNames = new String[]{ 
      decryptString(""),
      decryptString(""),
      decryptString(""),
      decryptString(""),
      decryptString(""), 
      decryptString(""),
      decryptString(""),
      decryptString(""),
      decryptString(""),
      decryptString(""),
      decryptString(""),
      decryptString(""),
      decryptString(""),
      decryptString(""),
      decryptString(""),
      decryptString(""),
      decryptString("")
   };
   /** The predefined items of the number combo box. */
   private final String[] keyNames = new String[]{ 
      decryptString(""),
      decryptString(""),
      decryptString(""),
      decryptString(""),
      decryptString(""), 
      decryptString(""),
      decryptString(""),
      decryptString(""),
      decryptString(""),
      decryptString(""),
      decryptString(""),
      decryptString(""),
      decryptString(""),
      decryptString(""),
      decryptString(""),
      decryptString("")     
   };
   /** The display names of the indices. */
   private final String[] indexNames = new String[]{
      Messages.getString(decryptString("")),
      Messages.getString(decryptString("")),
      Messages.getString(decryptString("")),
      Messages.getString(decryptString(""))
   };
   /** The stored values of the choices. */
   private final String[] choiceValues =  new String[]{
      decryptString(""),
      decryptString("")
   };
   /** The display names of the choices. */
   private final String[] choiceNames =  new String[]{
      Messages.getString(decryptString("")),
      Messages.getString(decryptString(""))
   };
   
   /**
    * Create new MeasurementConfigPanel.
    * @param aDataModel The {@link Scene3DDataModel} managing the GUI state.
    */
   public MeasurementConfigPanel(Scene3DDataModel aDataModel)
   {
      super(new GridBagLayout());
      dataModel = aDataModel;
      keyConfigField = new KeyConfiguratorField(this, dataModel.getGuiScene().getNode(2).getIntArray(6)[21]);
      presetCombo = new JComboBox(CONST.MEASUREMENT_PRESETS);
      selectOrAddItem(presetCombo, CONST.MEASUREMENT_PRESETS[dataModel.getGuiScene().getNode(5).getInt(28)]);
      presetCombo.addActionListener(this);
      firstColorButton = new ColorActionButton(this, dataModel.getGuiScene().getNode(5).getInt(29));
      secondColorButton = new ColorActionButton(this, dataModel.getGuiScene().getNode(5).getInt(30));
      thirdColorButton = new ColorActionButton(this, dataModel.getGuiScene().getNode(5).getInt(31));
      fourthColorButton = new ColorActionButton(this, dataModel.getGuiScene().getNode(5).getInt(32));
      labelCombo = new JComboBox(modeNames);
      selectOrAddItem(labelCombo, dataModel.getGuiScene().getNode(5).getString(33));
      labelCombo.addActionListener(this);
      numberCombo = new JComboBox(keyNames);
      numberCombo.setEditable(true);
      selectOrAddItem(numberCombo, Integer.toString(dataModel.getGuiScene().getNode(5).getInt(35)));
      numberCombo.addActionListener(this);
      indexCombo = new JComboBox(indexNames);
      indexCombo.setSelectedIndex(dataModel.getGuiScene().getNode(5).getInt(34));
      indexCombo.addActionListener(this);
      choiceCombo = new JComboBox(choiceNames);
      selectOrAddItem(choiceCombo, dataModel.getGuiScene().getNode(5).getString(36));
      choiceCombo.addActionListener(this);
      valueField = new NumberFieldWithFocusAction(new Double(0), 10, this);
      valueField.setValue(dataModel.getGuiScene().getNode(5).getFloat(37));
      JPanel panel = new JPanel(new GridBagLayout());
      panel.add(new JLabel(Messages.getString(decryptString(""))), GBC.create(0, 0, 1, 1, 1.0, 1.0, 13, 0, 10, 0, 0, 0));
      panel.add(keyConfigField, GBC.create(1, 0, 1, 1, 1.0, 1.0, 17, 2, 10, 0, 0, 0));
      panel.add(new JLabel(Messages.getString(decryptString(""))), GBC.create(0, 1, 1, 1, 1.0, 1.0, 13, 0, 10, 0, 2, 2));
      panel.add(choiceCombo, GBC.create(1, 1, 1, 1, 1.0, 1.0, 17, 2, 10, 0, 2, 2));
      panel.add(new JLabel(Messages.getString(decryptString(""))), GBC.create(0, 2, 1, 1, 1.0, 1.0, 13, 0, 10, 0, 2, 2));
      panel.add(valueField, GBC.create(1, 2, 1, 1, 1.0, 1.0, 17, 2, 10, 0, 2, 2));
      panel.add(new JLabel(Messages.getString(decryptString(""))), GBC.create(0, 3, 1, 1, 1.0, 1.0, 13, 0, 10, 0, 2, 2));
      panel.add(labelCombo, GBC.create(1, 3, 1, 1, 1.0, 1.0, 17, 2, 10, 0, 2, 2));
      panel.add(new JLabel(Messages.getString(decryptString(""))), GBC.create(0, 4, 1, 1, 1.0, 1.0, 13, 0, 10, 0, 2, 2));
      panel.add(indexCombo, GBC.create(1, 4, 1, 1, 1.0, 1.0, 17, 2, 10, 0, 2, 2));
      panel.add(new JLabel(Messages.getString(decryptString(""))), GBC.create(0, 5, 1, 1, 1.0, 1.0, 13, 0, 10, 0, 2, 2));
      panel.add(numberCombo, GBC.create(1, 5, 1, 1, 1.0, 1.0, 17, 2, 10, 0, 2, 2));
      panel.add(new JLabel(Messages.getString(decryptString(""))), GBC.create(0, 6, 1, 1, 1.0, 1.0, 13, 0, 10, 0, 2, 2));
      panel.add(presetCombo, GBC.create(1, 6, 1, 1, 1.0, 1.0, 17, 2, 10, 0, 2, 2));
      panel.add(new JLabel(Messages.getString(decryptString(""))), GBC.create(0, 7, 1, 1, 1.0, 1.0, 13, 0, 10, 0, 2, 2));
      panel.add(firstColorButton, GBC.create(1, 7, 1, 1, 1.0, 1.0, 17, 0, 10, 0, 2, 2));
      panel.add(new JLabel(Messages.getString(decryptString(""))), GBC.create(0, 8, 1, 1, 1.0, 1.0, 13, 0, 10, 0, 2, 2));
      panel.add(secondColorButton, GBC.create(1, 8, 1, 1, 1.0, 1.0, 17, 0, 10, 0, 2, 2));
      panel.add(new JLabel(Messages.getString(decryptString(""))), GBC.create(0, 9, 1, 1, 1.0, 1.0, 13, 0, 10, 0, 2, 2));
      panel.add(thirdColorButton, GBC.create(1, 9, 1, 1, 1.0, 1.0, 17, 0, 10, 0, 2, 2));
      panel.add(new JLabel(Messages.getString(decryptString(""))), GBC.create(0, 10, 1, 1, 1.0, 1.0, 13, 0, 10, 0, 2, 2));
      panel.add(fourthColorButton, GBC.create(1, 10, 1, 1, 1.0, 1.0, 17, 0, 10, 0, 2, 2));
      add(panel, GBC.create(0, 0, 1, 1, 1.0, 1.0, 18, 0, 5, 5, 5, 5));
   }
   
   /**
    * Refresh state.
    */
   public void refresh()
   {
      keyConfigField.setKeyCombination(dataModel.getGuiScene().getNode(2).getIntArray(6)[21]);
   }
     
   /**
    * Add given item text to combo box if item does not yet exist and select it.
    * A newly added item is moved to the front of the list.
    * @param aCombo A combo box.
    * @param aText An item text.
    */
   private static void selectOrAddItem(JComboBox aCombo, String aText)
   {
      boolean found = false;
      for (int idx = 0; idx < aCombo.getItemCount(); idx++)
      {
         if (aText.equals(aCombo.getItemAt(idx)))
         {
            found = true;
            break;
         }
      }
      if (!found)
      {
         aCombo.addItem(aText);
         for (int idx = 0; idx < aCombo.getItemCount() -1; idx++)
         {
            Object prev = aCombo.getItemAt(0);
            aCombo.removeItemAt(0);
            aCombo.addItem(prev);
         }
      }
      for (int idx = 0; idx < aCombo.getItemCount(); idx++)
      {
         if (aText.equals(aCombo.getItemAt(idx)))
         {
            aCombo.setSelectedIndex(idx);
         }
      }
   }
   
   /**
    * Gets panel title, that will be used as tab title.
    * @return The title.
    */
   public String getTitle()
   {
      return Messages.getString(decryptString(""));
   }

   /**
    * Stores the changed value of the event source in the model.
    * @param aEvent An action event.
    */
   public void actionPerformed(ActionEvent aEvent)
   {
      if (aEvent.getSource().equals(keyConfigField))
      {
         int[] keySetup = (int[]) ArrayWrapper.copyOf(dataModel.getGuiScene().getNode(2).getIntArray(6));
         keySetup[21] = keyConfigField.getKeyCombination();
         dataModel.getGuiScene().getNode(2).getField(6).set(keySetup);
      }
      else if (aEvent.getSource().equals(choiceCombo))
      {
         dataModel.getGuiScene().getNode(5).getField(36).set(choiceValues[choiceCombo.getSelectedIndex()]);
      }
      else if (aEvent.getSource().equals(valueField))
      {
         dataModel.getGuiScene().getNode(5).getField(37).set(valueField.getFloat());
      }
      else if (aEvent.getSource().equals(labelCombo))
      {
         dataModel.getGuiScene().getNode(5).getField(33).set(modeNames[labelCombo.getSelectedIndex()]);
      }
      else if (aEvent.getSource().equals(indexCombo))
      {
         dataModel.getGuiScene().getNode(5).getField(34).set(indexCombo.getSelectedIndex());
      }
      else if (aEvent.getSource().equals(numberCombo))
      {
         dataModel.getGuiScene().getNode(5).getField(35).set(Integer.parseInt(numberCombo.getSelectedItem().toString()));
      }
      else if (aEvent.getSource().equals(presetCombo))
      {
         dataModel.getGuiScene().getNode(5).getField(28).set(presetCombo.getSelectedIndex());
      }
      else if (aEvent.getSource().equals(firstColorButton))
      {
         dataModel.getGuiScene().getNode(5).getField(29).set(firstColorButton.getColor().getRGB());
      }
      else if (aEvent.getSource().equals(secondColorButton))
      {
         dataModel.getGuiScene().getNode(5).getField(30).set(secondColorButton.getColor().getRGB());
      }
      else if (aEvent.getSource().equals(thirdColorButton))
      {
         dataModel.getGuiScene().getNode(5).getField(31).set(thirdColorButton.getColor().getRGB());
      }
      else if (aEvent.getSource().equals(fourthColorButton))
      {
         dataModel.getGuiScene().getNode(5).getField(32).set(fourthColorButton.getColor().getRGB());
      }
   }

   /**
    * Decrypts obfuscated string by cipher algorithm.
    * @param aString An encrypted string.
    * @return The decrypted string.
    */
   private static String decryptString(String aString)
   {
      char[] cipher = aString.toCharArray();
      final int length = cipher.length;
      for (int k = 0; k < length; k++)
      {
         cipher[k] ^= k % 5 == 0 
            ? 0x03 : k % 5 == 1 
            ? 0x4D : k % 5 == 2
            ? 0x48 : k % 5 == 3
            ? 0x47 : 0x6C;
      }
      return new String(cipher);
   }
}
