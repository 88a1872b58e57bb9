/*
 * On each mouse press, builds a new popup holding mirrors of the owner's large, small and list
 * icon menu items. The popup opens at the snap button's left edge, offset down by the button's
 * height so it sits just under the button.
 */
package com.galnotec.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/*package*/ final class IconSizePopupListener extends MouseAdapter {

	final WF owner;

	/*package*/ IconSizePopupListener( WF owner ) {
		this.owner = owner;
	}

	@Override
	public void mousePressed( MouseEvent event ) {
		JPopupMenu subMenu = new JPopupMenu();
		subMenu.add( owner.iconsLargeMenuItem.getMirror() );
		subMenu.add( owner.iconsSmallMenuItem.getMirror() );
		subMenu.add( owner.iconsListMenuItem.getMirror() );
		subMenu.show( owner.snapButton, 0, owner.snapButton.getBounds().height );
	}
}
