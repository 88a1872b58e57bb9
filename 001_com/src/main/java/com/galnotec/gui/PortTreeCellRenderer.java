/*
 * Renders port tree nodes with folder icons for branches and no leaf icon. When highlighting is
 * on, it grays out any port that the owning connection dialog reports as INCOMPATIBLE.
 */
package com.galnotec.gui;

import com.galnotec.project.Port;
import com.galnotec.utils.WFUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import com.galnotec.gui.treetable.TreeTableState;

public class PortTreeCellRenderer extends DefaultTreeCellRenderer {

	/**
	 * Fixed at construction. When false, no node is ever grayed.
	 */
	private boolean highlightIncompatible;
	final ConnectionDialog owner;

	public PortTreeCellRenderer(
			ConnectionDialog owner,
			TreeTableState targetSearchState,
			boolean highlightIncompatible) {
		this.owner = owner;
		this.highlightIncompatible = highlightIncompatible;
		this.setOpenIcon( WFUtils.getImageIcon( decode("") ));
		this.setClosedIcon( WFUtils.getImageIcon( decode("") ));
		setIcon( null );
		// With the leaf icon cleared, leaf rows show text only.
		setLeafIcon( null );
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

		// Default rendering runs first, so its foreground color is set before the incompatibility
		// check may override it.
		super.getTreeCellRendererComponent( tree, value, sel, expanded, leaf, row, hasFocus );
		DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) value;

		// A row of -1 skips the compatibility query and keeps the default rendering.
		if( row == -1 ) {
			return this;
		}

		// The instanceof test comes first, so the cast and the dialog query run only for Port
		// nodes, and only while highlighting is on.
		if( treeNode.getUserObject() instanceof Port &&
				highlightIncompatible && owner.getPortCompatibility( (Port) treeNode.getUserObject() ) == Port.INCOMPATIBLE ) {
			this.setForeground( Color.LIGHT_GRAY );
		}
		return this;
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
	                case 0: key = 121; break;
	                case 1: key = 5; break;
	                case 2: key = 109; break;
	                case 3: key = 117; break;
	                default: key = 23; break;
	            }
	            chars[i] = (char) (chars[i] ^ key);
	        }
	        return new String(chars);
	    }
}
