/*
 * Disposes the dialog passed to the constructor on every action event, which releases the window's
 * resources instead of only hiding it.
 */
package com.galnotec;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

/**
 * Closes the dialog.
 * 
 *
 */
final class CancelDialogListener implements ActionListener{
	
	/*Shared references*/
	final JDialog dialog;
	
	CancelDialogListener(JDialog dialog){
		this.dialog=dialog;
	}
	
	public void actionPerformed( ActionEvent e ){
		
		dialog.dispose();
	}
	
}
