/*
 * When performed, asks the connection dialog given at construction to connect its selected ports.
 */
package com.galnotec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

final class RefreshAction extends AbstractAction{
    final ConnectionDialog actions;

    RefreshAction(ConnectionDialog conn,String name,Icon icon){
        super(name, icon);
        this.actions = conn;
    }

    public void actionPerformed(ActionEvent e){
        actions.connectSelectedPorts();
    }
}
