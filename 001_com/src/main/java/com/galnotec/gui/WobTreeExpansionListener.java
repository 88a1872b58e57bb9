/*
 * Before a tree node opens, and only while the panel's checked flag is set, collapses the other
 * expanded nodes at the same depth under the same parent; the root has no parent and is left
 * alone.
 */
package com.galnotec.gui;

import java.util.Enumeration;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.TreePath;

/**
 * With the option of the wob library's header menu checked, opening a folder
 * closes the other open folders beside it.
 */
final class WobTreeExpansionListener implements TreeWillExpandListener {
    final WobLibraryPanel panel;

    WobTreeExpansionListener(WobLibraryPanel panel) {
        this.panel = panel;
    }

    public void treeWillExpand(TreeExpansionEvent event) {
        if (!panel.checked) {
            return;
        }
        TreePath path = event.getPath();
        TreePath parent = path.getParentPath();
        if (parent == null) {
            return;
        }
        // Null comes back when the parent is not expanded. Only paths as deep as the opening one
        // are its siblings: opening Root/A/X collapses Root/A/Y, while the deeper Root/A/Y/Z is
        // hidden along with it.
        Enumeration expanded = panel.tree.getExpandedDescendants(parent);
        while (expanded != null && expanded.hasMoreElements()) {
            TreePath other = (TreePath) expanded.nextElement();
            if (other.getPathCount() == path.getPathCount() && !other.equals(path)) {
                panel.tree.collapsePath(other);
            }
        }
    }

    public void treeWillCollapse(TreeExpansionEvent event) {
    }
}
