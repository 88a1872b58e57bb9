/*
 * Edits the name, enabled flag, colour, intensity and cutoff of one or more lights selected in the
 * light tree. The panel listens to the tree's selection. valueChanged keeps selectedNodes in step
 * with that selection and loads the controls from the lead node. actionPerformed writes a changed
 * control back to every selected node and then asks the properties panel to refresh its previews.
 * Nodes of type 14 and 33 keep the enabled flag and colour at different field indexes, so both
 * reading and writing branch on type.
 */
package wobs.scene3d.gui.tabs;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import wobs.scene3d.GBC;
import wobs.scene3d.Messages;
import wobs.scene3d.Scene3DDataModel;
import wobs.scene3d.Scene3DPropertiesPanel;
import wobs.scene3d.gui.guinodes.GUINode;
import wobs.scene3d.gui.trees.LightTreePanel;
import wobs.scene3d.gui.widgets.ColorActionButton;
import wobs.scene3d.gui.widgets.Slider;
import wobs.scene3d.gui.widgets.TextFieldWithFocusAction;

public class LightConfigPanel extends JPanel implements TreeSelectionListener, ActionListener
{
   private static final long serialVersionUID = 1573740113737881916L;

   private TextFieldWithFocusAction nameField;
   private JLabel colorLabel;
   private ColorActionButton colorButton;
   private Slider intensitySlider;
   private Slider cutoffSlider;
   private JCheckBox enabledCheckBox;

   private Scene3DPropertiesPanel propertiesPanel;
   /**
    * Holds the GUINode user objects of the current selection, and it is shared between the two
    * handlers. While it is empty, actionPerformed ignores every event.
    */
   private ArrayList selectedNodes = new ArrayList();

   private Scene3DDataModel dataModel;
   private LightTreePanel treePanel;

   public LightConfigPanel(Scene3DPropertiesPanel panel, Scene3DDataModel dm, LightTreePanel tp)
   {
      super(new GridBagLayout());
      propertiesPanel = panel;
      dataModel = dm;
      treePanel = tp;
      treePanel.getTree().addTreeSelectionListener(this);

      // This panel is passed in as listener, so edits to the name reach actionPerformed with
      // nameField as source.
      nameField = new TextFieldWithFocusAction("", 20, this);
      colorLabel = new JLabel(Messages.getString(decodeString("")));
      colorButton = new ColorActionButton(this, Color.GRAY);
      // Both sliders run from 0 to 100 and stand for node floats scaled by 100.
      intensitySlider = new Slider(Messages.getString(decodeString("")), 0, 100, 0, this);
      cutoffSlider = new Slider(Messages.getString(decodeString("")), 0, 100, 0, this);
      enabledCheckBox = new JCheckBox(Messages.getString(decodeString("")));
      enabledCheckBox.addActionListener(this);

      JPanel namePanel = new JPanel(new GridBagLayout());
      namePanel.add(new JLabel(Messages.getString(decodeString(""))), GBC.create(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, 0, 0, 0, 0));
      namePanel.add(nameField, GBC.create(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0));

      JPanel configPanel = new JPanel(new GridBagLayout());
      configPanel.add(enabledCheckBox, GBC.create(0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 2, 2));
      configPanel.add(colorLabel, GBC.create(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, 0, 0, 2, 2));
      configPanel.add(colorButton, GBC.create(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 2, 2));
      configPanel.add(intensitySlider, GBC.create(0, 2, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0, 0, 2, 2));
      configPanel.add(cutoffSlider, GBC.create(0, 3, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0, 0, 2, 2));

      add(namePanel, GBC.create(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 5, 5, 5, 5));
      add(configPanel, GBC.create(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 5, 5, 5, 5));

      // Controls stay disabled until the tree reports a selection.
      setControlsEnabled(false);
   }

   public String getTitle()
   {
      return Messages.getString(decodeString(""));
   }

   private void setControlsEnabled(boolean b)
   {
      nameField.setEnabled(b);
      colorLabel.setEnabled(b);
      colorButton.setEnabled(b);
      intensitySlider.setEnabled(b);
      cutoffSlider.setEnabled(b);
      enabledCheckBox.setEnabled(b);
   }

   public void valueChanged(TreeSelectionEvent e)
   {
      TreePath[] paths = e.getPaths();
      // The previous selection is copied and the shared list cleared, so selectedNodes is left
      // empty if the method returns early.
      ArrayList newSelectedNodes = new ArrayList(selectedNodes);
      selectedNodes.clear();
      for (int i = 0; i < paths.length; i++)
      {
         // The event lists only changed paths: added ones are appended and removed ones are
         // dropped by equality, which turns the copied list into the new selection.
         if (e.isAddedPath(paths[i]))
         {
            newSelectedNodes.add(((DefaultMutableTreeNode) paths[i].getLastPathComponent()).getUserObject());
         }
         else
         {
            newSelectedNodes.remove(((DefaultMutableTreeNode) paths[i].getLastPathComponent()).getUserObject());
         }
      }
      setControlsEnabled(newSelectedNodes.size() > 0);
      // With nothing selected the controls are disabled and selectedNodes stays empty.
      if (newSelectedNodes.size() == 0)
      {
         return;
      }

      // Only the lead node's values are loaded, and other selected nodes keep their own values
      // until a control is changed.
      TreePath newPath = e.getNewLeadSelectionPath();
      DefaultMutableTreeNode swingNode = (DefaultMutableTreeNode) newPath.getLastPathComponent();
      GUINode n = (GUINode) swingNode.getUserObject();
      // point lights (type 14) and spot lights (type 33) keep these values in different fields
      if (n.getType() == 14)
      {
         enabledCheckBox.setSelected(n.getBoolean(4));
         colorButton.setColor(new Color(n.getInt(1)));
         // The float is multiplied by 100 and truncated, for example 0.755 becomes 75.
         intensitySlider.setValue((int) (n.getFloat(3) * 100.0f));
         cutoffSlider.setValue((int) (n.getFloat(0) * 100.0f));
      }
      else if (n.getType() == 33)
      {
         enabledCheckBox.setSelected(n.getBoolean(5));
         colorButton.setColor(new Color(n.getInt(2)));
         intensitySlider.setValue((int) (n.getFloat(3) * 100.0f));
         cutoffSlider.setValue((int) (n.getFloat(0) * 100.0f));
      }
      // The lead name comes first, followed by each other selected name after a separator message,
      // for example lead A with B and C selected gives A, separator, B, separator, C.
      String labelText = n.getGUIName();
      for (int i = 0; i < newSelectedNodes.size(); i++)
      {
         if (!newSelectedNodes.get(i).equals(n))
         {
            labelText = labelText + Messages.getString(decodeString("")) + ((GUINode) newSelectedNodes.get(i)).getGUIName();
         }
      }
      nameField.setText(labelText);
      // selectedNodes is refilled only after the controls have been loaded.
      selectedNodes.addAll(newSelectedNodes);
   }


   public void actionPerformed(ActionEvent e)
   {
      // With no selection nothing is written and previews are not refreshed.
      if (selectedNodes.size() == 0)
      {
         return;
      }
      if (e.getSource().equals(nameField))
      {
         DefaultMutableTreeNode swingNode = (DefaultMutableTreeNode) treePanel.getTree().getLeadSelectionPath().getLastPathComponent();
         GUINode n = (GUINode) swingNode.getUserObject();
         // A rename applies only when exactly one node is selected, so the joined text shown for a
         // multi-selection is never written back.
         if (selectedNodes.size() == 1)
         {
            if (!(n.getGUIName().equals(nameField.getText())))
            {
               // If the scene already has a node with the typed name, an error dialog is shown and
               // the node keeps its old name while the field keeps the typed text.
               if (dataModel.getGuiScene().getNode(nameField.getText()) != null)
               {
                  JOptionPane.showMessageDialog(this, Messages.formatKey(decodeString(""), new String[] {nameField.getText()}), Messages.getString(decodeString("")),
                        JOptionPane.ERROR_MESSAGE);
               }
               else
               {
                  n.setGUIName(nameField.getText());
                  treePanel.refreshNode(n);
               }
            }
         }
      }
      // This chain is separate from the name check, but a source can equal at most one control, so
      // only one branch acts.
      if (e.getSource().equals(enabledCheckBox))
      {
         for (int i = 0; i < selectedNodes.size(); i++)
         {
            GUINode n = (GUINode) selectedNodes.get(i);
            if (n.getType() == 14)
            {
               // The field index depends on the node type, and selected nodes of any other type
               // are left unchanged.
               n.getField(4).set(enabledCheckBox.isSelected());
            }
            else if (n.getType() == 33)
            {
               n.getField(5).set(enabledCheckBox.isSelected());
            }
         }
      }
      else if (e.getSource().equals(colorButton))
      {
         for (int i = 0; i < selectedNodes.size(); i++)
         {
            GUINode n = (GUINode) selectedNodes.get(i);
            if (n.getType() == 14)
            {
               n.getField(1).set(colorButton.getColorRgb());
            }
            else if (n.getType() == 33)
            {
               n.getField(2).set(colorButton.getColorRgb());
            }
         }
      }
      else if (e.getSource().equals(intensitySlider))
      {
         for (int i = 0; i < selectedNodes.size(); i++)
         {
            GUINode n = (GUINode) selectedNodes.get(i);
            if (n.getType() == 14)
            {
               // A slider value of 75 is stored as 0.75. Both branches write field 3, so every
               // selected node gets it whatever its type.
               n.getField(3).set(intensitySlider.getValue() / 100.0f);
            }
            else
            {
               n.getField(3).set(intensitySlider.getValue() / 100.0f);
            }
         }
      }
      else if (e.getSource().equals(cutoffSlider))
      {
         for (int i = 0; i < selectedNodes.size(); i++)
         {
            GUINode n = (GUINode) selectedNodes.get(i);
            if (n.getType() == 14)
            {
               n.getField(0).set(cutoffSlider.getValue() / 100.0f);
            }
            else
            {
               n.getField(0).set(cutoffSlider.getValue() / 100.0f);
            }
         }
      }
      // Runs after every event received while something is selected, including a name event that
      // changed nothing.
      propertiesPanel.refreshPreviews();
   }

   // XOR-decodes an obfuscated message key with a repeating five-value pattern
   private static String decodeString(String s)
   {
      char[] chars = s.toCharArray();
      int len = chars.length;
      for (int i = 0; i < len; i++)
      {
         int key;
         switch (i % 5)
         {
            case 0:
               key = 107;
               break;
            case 1:
               key = 121;
               break;
            case 2:
               key = 33;
               break;
            case 3:
               key = 48;
               break;
            default:
               key = 66;
               break;
         }
         // The key cycles with the index modulo 5, so indexes 0, 5 and 10 all use 107. XOR is its
         // own inverse, so applying this twice returns the input.
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars);
   }
}
