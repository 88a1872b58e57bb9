/*
 * Calls the static ConnectionDialog.startConnectionMode with null and true, not the dialog
 * instance passed to the constructor.
 */
package com.galnotec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class SetAllTrueAction extends AbstractAction{
	final ConnectionDialog actions;

	SetAllTrueAction(ConnectionDialog conn, String name){
        super(name);
        actions = conn;
    }
    
    public void actionPerformed(ActionEvent e){    	
    	ConnectionDialog.startConnectionMode(null, true);  	
    }
}
