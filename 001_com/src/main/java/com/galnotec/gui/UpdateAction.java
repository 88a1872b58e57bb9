/*
 * An action with no name or icon that asks its connection dialog to delete the selected wires.
 */
package com.galnotec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class UpdateAction extends AbstractAction{
	final ConnectionDialog actions;

	UpdateAction(ConnectionDialog conn){
        super();
        this.actions = conn;
    }

    public void actionPerformed(ActionEvent e){
        actions.deleteSelectedWires();
    }
}
