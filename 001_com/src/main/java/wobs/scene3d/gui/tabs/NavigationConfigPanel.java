package wobs.scene3d.gui.tabs;

import java.awt.GridBagLayout;

import javax.swing.JPanel;

import wobs.scene3d.GBC;
import wobs.scene3d.Messages;
import wobs.scene3d.Scene3DDataModel;

/**
 * A GUI panel for navigation configuration, showing either the examine or the walk panel.
 */
public class NavigationConfigPanel extends JPanel
{
   /** serialVersionUID */
   private static final long serialVersionUID = 1L;
   
   private ExamineNavigationConfigPanel examinePanel;
   private WalkNavigationConfigPanel walkPanel;
   
   /**
    * Create new NavigationConfigPanel.
    * @param aDataModel The {@link Scene3DDataModel} managing the GUI state.
    */
   public NavigationConfigPanel(Scene3DDataModel aDataModel)
   {
      setLayout(new GridBagLayout());
      if (aDataModel.getGuiScene().getNode(2).getString(3).equals(decryptString("")))
      {
         examinePanel = new ExamineNavigationConfigPanel(aDataModel);
         add(examinePanel, GBC.create(0, 0, 1, 1, 1.0, 1.0, 18, 0, 0, 0, 0, 0));
      }
      else if (aDataModel.getGuiScene().getNode(2).getString(3).equals(decryptString("")))
      {
         walkPanel = new WalkNavigationConfigPanel(aDataModel);
         add(walkPanel, GBC.create(0, 0, 1, 1, 1.0, 1.0, 18, 0, 0, 0, 0, 0));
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
    * Refresh state.
    */
   public void refresh()
   {
      if (examinePanel != null)
      {
         examinePanel.refreshCenterBackwardKey();
      }
      if (walkPanel != null)
      {
         walkPanel.refreshLastKey();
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
            ? 0x68 : k % 5 == 1 
            ? 0x66 : k % 5 == 2
            ? 0x51 : k % 5 == 3
            ? 0x2A : 0x42;
      }
      return new String(cipher);
   }
}
