package wobs.scene3d.gui.tabs;

import java.awt.GridBagLayout;

import javax.swing.JPanel;

import wobs.scene3d.GBC;
import wobs.scene3d.Scene3DDataModel;
import wobs.scene3d.Scene3DPropertiesPanel;
import wobs.scene3d.gui.trees.ViewpointTreePanel;

/**
 * A GUI panel for viewpoint configuration.
 */
public class ViewpointConfigPanel extends JPanel
{
   /** serialVersionUID */
   private static final long serialVersionUID = -8659833396163220962L;
   
   private CameraConfigPanel cameraPanel;
   private AvatarConfigPanel avatarPanel;

   /**
    * Create new ViewpointConfigPanel.
    * @param aDataModel The {@link Scene3DDataModel} managing the GUI state.
    * @param aPropertiesPanel The {@link Scene3DPropertiesPanel}.
    * @param aTreePanel The {@link ViewpointTreePanel}.
    */
   public ViewpointConfigPanel(Scene3DDataModel aDataModel, Scene3DPropertiesPanel aPropertiesPanel, ViewpointTreePanel aTreePanel)
   {
      setLayout(new GridBagLayout());
      if (aDataModel.getGuiScene().getNode(2).getString(3).equals(decryptString("")))
      {
         cameraPanel = new CameraConfigPanel(aDataModel, aPropertiesPanel, aTreePanel);
         add(cameraPanel, GBC.create(0, 0, 1, 1, 1.0, 1.0, 18, 0, 0, 0, 0, 0));
      }
      else
      {
         avatarPanel = new AvatarConfigPanel(aDataModel, aPropertiesPanel, aTreePanel);
         add(avatarPanel, GBC.create(0, 0, 1, 1, 1.0, 1.0, 18, 0, 0, 0, 0, 0));
      }
   }

   /**
    * Gets panel title, that will be used as tab title.
    * @return The title.
    */
   public String getTitle()
   {
      return cameraPanel != null ? cameraPanel.getTitle() : avatarPanel.getTitle();
   }

   /**
    * Activate panel; does nothing.
    */
   public void activate() { }

   /**
    * Whether the panel is applicable.
    * @return Always true.
    */
   public boolean isApplicable()
   {
      return true;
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
            ? 0x3B : k % 5 == 1 
            ? 0x50 : k % 5 == 2
            ? 0x48 : k % 5 == 3
            ? 0x49 : 0x21;
      }
      return new String(cipher);
   }
}
