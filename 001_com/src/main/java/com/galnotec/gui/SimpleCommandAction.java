/*
 * Opens the connection dialog through its static showDialog; the action holds no dialog reference.
 */
package com.galnotec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

final class SimpleCommandAction extends AbstractAction{

    SimpleCommandAction(String name,Icon icon){
        super(name, icon);
    }
    
    public void actionPerformed(ActionEvent e){
    	ConnectionDialog.showDialog();
    }
}
