/*
 * Keeps the press point and a moved flag between press, drag and release. A press records the
 * point in parent-pane coordinates, each drag shifts the whole selection by deltas divided by the
 * pane's scale and advances the point, and a release after movement looks for an unselected wob
 * panel under the pointer to move the selection into, then normalizes the canvas origin. Clicks
 * are routed to the connection dialog first, then to double-click handling.
 */
package com.galnotec.gui;

import com.galnotec.project.WobModel;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.SwingUtilities;

/**
 * Mouse handling of a wob in the diagram canvas: selects it (Ctrl toggles),
 * drags the selection, drops it into another wob when released over it,
 * shows the popup menu, opens the wob on a double click and starts the
 * connection mode on an Alt click.
 */
final class WobMouseHandler implements MouseListener, MouseMotionListener {
    final DropTargetPanel owner;
    /**
     * Parent-pane position of the last applied drag step; it is null outside a press, drag and
     * release sequence, which makes stray drag events return early.
     */
    private Point lastPoint;
    private boolean moved;

    WobMouseHandler(DropTargetPanel owner) {
        this.owner = owner;
    }

    private Point toCanvas(MouseEvent e) {
        return SwingUtilities.convertPoint(owner, e.getPoint(), owner.getParentPane());
    }

    public void mousePressed(MouseEvent e) {
        owner.requestFocus();
        lastPoint = toCanvas(e);
        moved = false;
        WobModel model = owner.getModel();
        if (e.isControlDown()) {
            model.setSelected(!model.isSelected());
        } else {
            // Pressing an already selected wob keeps the group selection, so pressing any member
            // drags the whole group.
            if (!model.isSelected()) {
                model.getSelectionManager().clearSelection();
            }
            model.setSelected(true);
        }
        // The popup trigger is checked on both press and release because platforms differ in which
        // event carries it.
        if (e.isPopupTrigger()) {
            model.showPopup(e.getX(), e.getY(), owner);
        }
    }

    public void mouseDragged(MouseEvent e) {
        if (lastPoint == null || !owner.getModel().isSelected()) {
            return;
        }
        Point p = toCanvas(e);
        double scale = owner.getParentPane().getScale();
        // Deltas are in unscaled units: with scale 2 a 5-pixel move gives dx 2, and lastPoint
        // advances only 4 pixels, so the leftover pixel counts toward the next step.
        int dx = (int) ((p.x - lastPoint.x) / scale);
        int dy = (int) ((p.y - lastPoint.y) / scale);
        if (dx != 0 || dy != 0) {
            owner.getModel().getSelectionManager().translateSelection(dx, dy);
            lastPoint.translate((int) (dx * scale), (int) (dy * scale));
            moved = true;
        }
        owner.scrollRectToVisible(new Rectangle(e.getX(), e.getY(), 1, 1));
    }

    public void mouseReleased(MouseEvent e) {
        if (moved) {
            Point p = toCanvas(e);
            Component[] comps = owner.getParentPane().getComponents();
            for (int i = 0; i < comps.length; i++) {
                // The target must be another panel and must be unselected, so the selection is
                // never moved into one of its own members; the first hit wins.
                if (comps[i] instanceof DropTargetPanel && comps[i] != owner && comps[i].getBounds().contains(p)
                        && !((DropTargetPanel) comps[i]).getModel().isSelected()) {
                    ((DropTargetPanel) comps[i]).getModel()
                            .moveToThisFolder(owner.getModel().getSelectionManager().getSelectedWobs());
                    break;
                }
            }
            owner.getParentPane().normalizeOrigin(true);
        }
        lastPoint = null;
        moved = false;
        if (e.isPopupTrigger()) {
            owner.getModel().showPopup(e.getX(), e.getY(), owner);
        }
    }

    public void mouseClicked(MouseEvent e) {
        WobModel model = owner.getModel();
        if (e.isAltDown() && ConnectionDialog.getMode() == 0) {
            ConnectionDialog.startConnectionMode(model, false);
        } else {
            ConnectionDialog.handleModelClick(model);
        }
        // A double click opens the wob unless Alt is held, since Alt clicks belong to the
        // connection mode.
        if (!e.isAltDown() && e.getClickCount() >= 2) {
            model.doubleClick();
        }
        if (model.isSceneOperator()) {
            model.getOperatorAreaModel().requestViewFocus();
        }
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
    }
}
