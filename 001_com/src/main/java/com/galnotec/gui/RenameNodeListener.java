/*
 * Keeps the panel and tree node fixed at construction and, when the menu item fires, passes that
 * node to the panel's renameNode, which does the renaming itself.
 */
package com.galnotec.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Renames a favorite of the wob library (popup menu item).
 */
final class RenameNodeListener implements ActionListener {
    final WobLibraryPanel panel;
    final DefaultMutableTreeNode node;

    RenameNodeListener(WobLibraryPanel panel, DefaultMutableTreeNode node) {
        this.panel = panel;
        this.node = node;
    }

    public void actionPerformed(ActionEvent e) {
        panel.renameNode(node);
    }
}
