/*
 * Adds the single Wob returned by the selection manager to the favorites, and does nothing when
 * that manager returns no Wob.
 */
package com.galnotec;

import com.galnotec.project.WobModel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class AddFavoritesAction extends AbstractAction{
	/*Shared references*/
	final SelectionManager owner;
	
	AddFavoritesAction(SelectionManager owner, String name){
		super(name);
		this.owner = owner;
	}
	
	public void actionPerformed(ActionEvent e){
		WobModel wob=owner.getSingleSelectedWob();
		if (wob!=null){
			wob.addToFavorites();
		}
	}
	
}
