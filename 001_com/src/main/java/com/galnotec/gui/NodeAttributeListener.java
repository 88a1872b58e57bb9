package com.galnotec.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Moves a favorite of the wob library into another folder (popup menu item).
 */
final class NodeAttributeListener implements ActionListener {
    final WobLibraryPanel panel;
    final DefaultMutableTreeNode node;

    NodeAttributeListener(WobLibraryPanel panel, DefaultMutableTreeNode node) {
        this.panel = panel;
        this.node = node;
    }

    public void actionPerformed(ActionEvent e) {
        panel.setNodeAttribute(node);
    }
}
