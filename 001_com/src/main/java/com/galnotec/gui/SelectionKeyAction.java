package com.galnotec.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JComponent;

/**
 * Key binding of the content pane: hands the key stroke on to its listener
 * with the element id as action command.
 */
final class SelectionKeyAction extends AbstractAction {
    final WF owner;
    final String elementId;
    final ActionListener listener;
    final JComponent pane;

    SelectionKeyAction(WF owner, String elementId, ActionListener listener, JComponent pane, String name) {
        super(name);
        this.owner = owner;
        this.elementId = elementId;
        this.listener = listener;
        this.pane = pane;
    }

    public void actionPerformed(ActionEvent event) {
        listener.actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, elementId));
    }
}
