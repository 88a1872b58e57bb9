/*
 * Each popup listener is bound at creation to one library panel and one tree node, and when fired
 * it passes that node to the panel's deleteNode.
 */
package com.galnotec.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Deletes a favorite of the wob library (popup menu item).
 */
final class DeleteNodeListener implements ActionListener {
    final WobLibraryPanel panel;
    final DefaultMutableTreeNode node;

    DeleteNodeListener(WobLibraryPanel panel, DefaultMutableTreeNode node) {
        this.panel = panel;
        this.node = node;
    }

    public void actionPerformed(ActionEvent e) {
        panel.deleteNode(node);
    }
}
