/*
 * Moves each wire in the wire dialog's selection list that is read with false down one step.
 * Nothing happens when that list is empty.
 */
package com.galnotec.gui;

import com.galnotec.project.WireModel;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * Moves the selected wires down.
 **/
final class ReverseWireAction extends AbstractAction {

	final WireSelectionDialog wireManager;

	ReverseWireAction(WireSelectionDialog wom,String name,Icon icon){
        super(name, icon);
        this.wireManager = wom;    
    }
    
    public void actionPerformed(ActionEvent e){
        Vector selectedModels = wireManager.getSelectedModels(false);
        // return if no entries are selected
        if(selectedModels.size() <= 0) {
            return;
        }

        // move the wires back.
        for(int i = selectedModels.size() - 1; i >= 0; i--){
            WireModel wireModel = (WireModel) selectedModels.elementAt(i);
            wireModel.moveDown();
        }
    }
}
