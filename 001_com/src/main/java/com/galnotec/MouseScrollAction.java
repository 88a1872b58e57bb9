/*
 * Switches the project's Wob explorer into mouse-scroll mode by calling activateMouseScroll(true)
 * on it.
 */
package com.galnotec;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class MouseScrollAction extends AbstractAction{
	
	/*Shared references*/
	final SelectionManager owner;
	
	MouseScrollAction(SelectionManager owner, String name){
		super(name);
		this.owner = owner;
	}
	
	public void actionPerformed(ActionEvent e){
		
		owner.project.getWobExplorer().activateMouseScroll(true);
	}
	
}
