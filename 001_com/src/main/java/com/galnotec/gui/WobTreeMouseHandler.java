/*
 * Remembers the enabled ToolAction of the tree node under a left-button press and turns the first
 * drag that follows into a drag-and-drop of that action through WF's DnD manager. pressedAction is
 * the state shared by press, drag and release, and a release clears it, so a drag only starts
 * within a single press.
 */
package com.galnotec.gui;

import com.galnotec.ToolAction;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Dragging a wob out of the wob library tree starts the drag of a new wob
 * into the diagram canvas (see DragController).
 */
final class WobTreeMouseHandler implements MouseListener, MouseMotionListener {
    final WobLibraryPanel panel;
    private ToolAction pressedAction;

    WobTreeMouseHandler(WobLibraryPanel panel) {
        this.panel = panel;
    }

    public void mousePressed(MouseEvent e) {
        // Cleared first so that a press on empty space, a folder or a disabled action cannot reuse
        // the action of an earlier press.
        pressedAction = null;
        if (!SwingUtilities.isLeftMouseButton(e) || e.isPopupTrigger()) {
            return;
        }
        TreePath path = panel.tree.getPathForLocation(e.getX(), e.getY());
        if (path != null) {
            Object userObject = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
            if (userObject instanceof ToolAction && ((ToolAction) userObject).isEnabled()) {
                pressedAction = (ToolAction) userObject;
            }
        }
    }

    public void mouseDragged(MouseEvent e) {
        if (pressedAction != null && !WF.getDnDManager().isActive()) {
            ToolAction action = pressedAction;
            // Cleared before starting so that the further drag events of the same gesture do not
            // start the drag again.
            pressedAction = null;
            WF.getDnDManager().startDrag(action, e.getXOnScreen(), e.getYOnScreen(), true, panel.tree, true);
        }
    }

    public void mouseReleased(MouseEvent e) {
        pressedAction = null;
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
    }
}
