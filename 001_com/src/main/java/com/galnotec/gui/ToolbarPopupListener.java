/*
 * On each mouse press, builds a new popup with one item per owner link field, in forum, tutorial,
 * documentation, support and order sequence.
 */
package com.galnotec.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/*package*/ final class ToolbarPopupListener extends MouseAdapter {
	final JButton button;
	final WF owner;

	/*package*/ ToolbarPopupListener( WF owner, JButton button ) {
		this.owner = owner;
		this.button = button;
	}

	@Override
	public void mousePressed( MouseEvent event ) {
		JPopupMenu subMenu = new JPopupMenu();

		subMenu.add( new JMenuItem( this.owner.forumLink ) );
		subMenu.add( new JMenuItem( this.owner.tutorialLink ) );
		subMenu.add( new JMenuItem( this.owner.documentationLink  ) );
		subMenu.add( new JMenuItem( this.owner.supportLink ) );
		subMenu.add( new JMenuItem( this.owner.orderLink ) );
		// Offsetting by the button's height places the menu flush under the button's bottom edge.
		subMenu.show( button, 0, button.getBounds().height );
	}
}
