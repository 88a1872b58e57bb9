/*
 * Disposes the dialog passed at construction whenever an action event arrives, so a button wired
 * to this listener closes that window.
 */
package com.galnotec;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

final class CloseDialogAction implements ActionListener{
	/*Shared references*/
	final JDialog dialog;
	final WobHandler handler;
	
	CloseDialogAction( WobHandler handler, JDialog dialog){
		this.handler = handler;
		this.dialog = dialog;
	}
	
	public void actionPerformed(ActionEvent e){
		dialog.dispose();
	}
}
