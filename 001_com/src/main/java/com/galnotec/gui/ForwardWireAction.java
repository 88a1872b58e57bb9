/*
 * Moves each wire in the wire dialog's selection list that is read with false up one step, in list
 * order. Nothing happens when that list is empty.
 */
package com.galnotec.gui;

import com.galnotec.project.WireModel;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Icon;

final class ForwardWireAction extends AbstractAction{

	final WireSelectionDialog wireManager;

	ForwardWireAction(WireSelectionDialog wom,String name,Icon icon){
        super(name, icon);
        this.wireManager = wom;    
    }
    
    public void actionPerformed(ActionEvent e){
        // Only this list is read, so a wire selected only in the list read with true is not moved.
        Vector selectedModels = wireManager.getSelectedModels(false);        
        if(selectedModels.size() <= 0) {
            return;
        }
        // move the wires up.
        for(int i = 0; i < selectedModels.size(); i++){
            WireModel wireModel = (WireModel) selectedModels.elementAt(i);
            wireModel.moveUp();
        }
    }
}
