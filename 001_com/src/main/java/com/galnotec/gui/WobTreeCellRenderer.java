/*
 * Renders project tree nodes whose user object is a WobModel, picking an icon by type and
 * openness, and leaves other nodes to the default renderer. A node counts as open when it is
 * expanded or is the model the owner's project view has opened. Scene models use the wob icons and
 * every other type uses the folder icons. Selection colors come from UIManager keys: one pair when
 * the cell has focus, and a second pair looked up on each call otherwise.
 */
package com.galnotec.gui;

import com.galnotec.project.WobModel;
import com.galnotec.utils.WFUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class WobTreeCellRenderer extends DefaultTreeCellRenderer {

   /**
    * Read once at construction, so these two colors don't follow later UIManager changes.
    */
   private final Color selectionForeground = UIManager.getColor(decode(""));
   private final Color selectionBackground = UIManager.getColor(decode(""));
   /**
    * Closed and open variants for folders and for scenes.
    */
   private ImageIcon folderIcon = WFUtils.getImageIcon(decode(""));
   private ImageIcon folderOpenIcon = WFUtils.getImageIcon(decode(""));
   private ImageIcon wobIcon = WFUtils.getImageIcon(decode(""));
   private ImageIcon wobOpenIcon = WFUtils.getImageIcon(decode(""));
   final ProjectTreeView owner;

   public WobTreeCellRenderer(ProjectTreeView owner) {
      this.owner = owner;
   }

   @Override
   public Component getTreeCellRendererComponent( JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
      
      if(!(((DefaultMutableTreeNode)value).getUserObject() instanceof WobModel)) {
         return super.getTreeCellRendererComponent( tree, value, selected, expanded, leaf, row, hasFocus);
      }
      // Colors are set on the renderer before the super call, so the default rendering below uses
      // them. Unselected calls leave whatever colors were last set.
      if( selected ) {
         if( hasFocus) {
            this.setBackgroundSelectionColor( selectionBackground );
            this.setTextSelectionColor( selectionForeground );
         }
         else {
            this.setBackgroundSelectionColor(UIManager.getColor(decode("")));
            this.setTextSelectionColor(UIManager.getColor(decode("")));
         }
      }

      JLabel label = (JLabel) super.getTreeCellRendererComponent( tree, value, selected, expanded, leaf, row, hasFocus );
      WobModel model = (WobModel)((DefaultMutableTreeNode)value).getUserObject();
      ImageIcon icon;
      boolean open = false;
      // For example, a collapsed scene that is the project view's opened model still gets the open
      // wob icon.
      if(expanded || model == owner.projectView.getOpenedWobModel()) open = true;
      else open= false;
      
      
      Icon iconCollapsed = null;

      if(model.getType() == WobModel.SCENE){
         if(open)
            icon = wobOpenIcon;
         else 
            icon = wobIcon;
      }else{
         if(open)
            icon = folderOpenIcon;
         else 
            icon = folderIcon;
      }
      
      if(model.getType() == WobModel.SCENE){
         label.setIcon(icon);
      }else if(model.getType() == WobModel.FOLDER){
         label.setIcon(icon);
      }else {
         label.setIcon(icon);
      }


      
      
      return label;
   }
   
   /**
    * Returns a new string in which each character is XORed with a key picked by its position
    * modulo 5.
    */
   private static String decode(String s) {
        char[] chars = s.toCharArray();
        for( int i = 0; i < chars.length; i++ ) {
            int key;
            switch( i % 5 ) {
                case 0: key = 3; break;
                case 1: key = 96; break;
                case 2: key = 97; break;
                case 3: key = 80; break;
                default: key = 25; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
}
