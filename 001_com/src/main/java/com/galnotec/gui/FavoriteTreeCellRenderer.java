/*
 * Renders favorites tree nodes. A node whose user object is a ToolAction shows the action's small
 * icon and enabled state, and any other node gets folder icons set on this shared renderer before
 * the default rendering runs. The favorites folder, matched by identity with WobHandler's folder,
 * also gets a grayed leaf icon. Icon resource names pass through the private decode helper before
 * lookup.
 */
package com.galnotec.gui;

import com.galnotec.ToolAction;
import com.galnotec.WobHandler;
import com.galnotec.utils.WFUtils;

import java.awt.Component;

import javax.swing.GrayFilter;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Tree cell renderer that shows folder icons for folders and the icon and enabled state of tool actions.
 */
public class FavoriteTreeCellRenderer extends DefaultTreeCellRenderer {

    /**
     * Built once per renderer: GrayFilter turns the looked-up image into a grayed,
     * disabled-looking variant.
     */
    private ImageIcon disabledFavoriteIcon =
            new ImageIcon( GrayFilter.createDisabledImage( WFUtils.getImageIcon(decode("")).getImage()));
    final WobLibraryPanel owner;

    public FavoriteTreeCellRenderer( WobLibraryPanel owner) {
        this.owner = owner;
    }

    @Override
    public Component getTreeCellRendererComponent(
            JTree tree,
            Object value,
            boolean sel,
            boolean expanded,
            boolean leaf,
            int row,
            boolean hasFocus) {
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) value;
        // Anything that is not a tool action is drawn as a folder.
        if( !(treeNode.getUserObject() instanceof ToolAction)) {

            if (value == WobHandler.getFavoriteFolder ()) {
                this.setOpenIcon(WFUtils.getImageIcon(decode("")));
                this.setClosedIcon(WFUtils.getImageIcon(decode("")));
                // Icons are stored on the renderer itself, and the leaf icon is set only in this
                // branch, so later non-action leaves keep whichever leaf icon was last set.
                this.setLeafIcon(disabledFavoriteIcon );
            }
            else {
                this.setOpenIcon(WFUtils.getImageIcon(decode("") ));
                this.setClosedIcon(WFUtils.getImageIcon(decode("") ));
            }
            return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        }
        // The default renderer returns itself as a JLabel. Its enabled state and icon are then
        // overridden from the action, so a disabled action draws grayed.
        JLabel label = (JLabel) super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        ToolAction action = (ToolAction) ((DefaultMutableTreeNode) value).getUserObject();
        label.setEnabled( action.isEnabled());
        label.setIcon( action.getSmallIcon());
        return label;
    }
    
    /**
     * Returns a new string in which each character is XORed with a key picked by its position
     * modulo 5, so the key pattern repeats every five characters.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for( int i = 0; i < chars.length; i++ ) {
            int key;
            switch( i % 5 ) {
                case 0: key = 16; break;
                case 1: key = 66; break;
                case 2: key = 46; break;
                case 3: key = 123; break;
                default: key = 123; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
}
