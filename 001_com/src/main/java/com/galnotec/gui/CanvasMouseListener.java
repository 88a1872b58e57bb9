/*
 * Mouse handler for a CanvasPanel that either drag-scrolls the viewport or draws a rubber-band
 * selection rectangle, depending on the canvas's mouseScrollActive flag. A press records the press
 * point in canvas and screen coordinates plus the viewport position; drags use those to scroll or
 * to rebuild canvas.selectionRect; release clears origin and the rectangle and repaints. Press and
 * release both check for the popup trigger, since AWT platforms differ in which of the two reports
 * it.
 */
package com.galnotec.gui;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.Serializable;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

class CanvasMouseListener implements Serializable, MouseListener, MouseMotionListener
{
    private Point pressScreenPoint;
    private Point startViewPosition;
    final CanvasPanel canvas;
    
    CanvasMouseListener(CanvasPanel _canvas)
    {
        canvas = _canvas;
        pressScreenPoint = new Point();
        startViewPosition = new Point();
    }

    public void mousePressed(MouseEvent event)
    {
        canvas.requestFocus();
        showPopupIfTriggered(event);
        if (canvas.mouseScrollActive)
            canvas.setCursor(CanvasPanel.mouseScrollGrabCursor);
        canvas.origin = new Point(event.getX(), event.getY());
        pressScreenPoint.setLocation(canvas.origin);
        // Screen coordinates are kept because canvas-relative coordinates shift as the view moves
        // during the drag.
        SwingUtilities.convertPointToScreen(pressScreenPoint, canvas);
        startViewPosition = canvas.layoutPane.getCanvasPanelViewPort().getViewPosition();
    }

    private void showPopupIfTriggered(MouseEvent dFrame)
    {
        if (dFrame.isPopupTrigger())
        {
            JPopupMenu menu = new JPopupMenu();
            JMenuItem indent = new JMenuItem(WF.getToolAction(4));
            menu.add(indent);
            menu.show(canvas, dFrame.getX(), dFrame.getY());
        }
    }

    public void mouseReleased(MouseEvent dFrame)
    {
        if (canvas.mouseScrollActive)
            canvas.setCursor(CanvasPanel.mouseScrollCursor);
        showPopupIfTriggered(dFrame);
        // A null selectionRect here means no drag took place, so a plain click without Ctrl or
        // Shift empties the selection.
        if (canvas.selectionRect == null && !dFrame.isControlDown() && !dFrame.isShiftDown())
        {
            canvas.getWobModel().getProject().getSelectionManager().clearSelection();            
        }
        canvas.origin = null;
        canvas.selectionRect = null;
        canvas.repaint();
    }

    public void mouseClicked(MouseEvent event)
    {
    }

    public void mouseEntered(MouseEvent event)
    {
        canvas.newMouseEvent(event);
    }

    public void mouseExited(MouseEvent event)
    {
        canvas.newMouseEvent(event);
    }

    public void mouseDragged(MouseEvent event)
    {
        if (canvas.mouseScrollActive)
        {
            Point relCrsr = new Point(event.getPoint());
            SwingUtilities.convertPointToScreen(relCrsr, canvas);
            // Example: view started at (100, 50) and the cursor moved 30 right and 10 down on
            // screen, so the view goes to (70, 40) and the content follows the cursor.
            int x = startViewPosition.x - (relCrsr.x - pressScreenPoint.x);
            int y = startViewPosition.y - (relCrsr.y - pressScreenPoint.y);
            x = Math.max(x, 0);
            y = Math.max(y, 0);
            // Upper bound is canvas size minus the visible width or height, so the view never runs
            // past the canvas edge.
            x = Math.min(x, canvas.getSize().width - canvas.layoutPane.getCanvasPanelViewPort().getViewRect().width);
            y = Math.min(y, canvas.getSize().height - canvas.layoutPane.getCanvasPanelViewPort().getViewRect().height);
            canvas.layoutPane.getCanvasPanelViewPort().setViewPosition(new Point(x, y));
        }
        else
        {
            // Normalises dragging up or left into a non-negative size, e.g. origin (50,50) to
            // (20,80) gives x 20, y 50, w 30, h 30.
            int x = Math.min(canvas.origin.x, event.getX());
            int y = Math.min(canvas.origin.y, event.getY());
            int w = Math.abs(canvas.origin.x - event.getX());
            int h = Math.abs(canvas.origin.y - event.getY());
            // First drag step only: start a fresh selection unless Ctrl or Shift extends it, then
            // snapshot the selection state before updateSelectionByRect changes it.
            if (canvas.selectionRect == null)
            {
                if (!event.isControlDown() && !event.isShiftDown())
                    canvas.getWobModel().getSelectionManager().clearSelection();
                canvas.saveSelectionState();
            }
            canvas.selectionRect = new Rectangle(x, y, w, h);
            canvas.updateSelectionByRect(event);
            canvas.newMouseEvent(event);
            canvas.repaint();
        }
    }

    public void mouseMoved(MouseEvent event)
    {
        canvas.newMouseEvent(event);
    }
}
