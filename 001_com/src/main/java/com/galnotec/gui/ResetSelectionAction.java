/*
 * Opens the wire selection dialog through its static showDialog; the action holds no dialog
 * reference.
 */
package com.galnotec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

final class ResetSelectionAction extends AbstractAction{
    
    ResetSelectionAction(String name,Icon icon){
        super(name, icon);    
    }
    
    public void actionPerformed(ActionEvent e){
    	WireSelectionDialog.showDialog();
    }
}
