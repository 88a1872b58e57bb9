/*
 * Drives two mouse modes on the diagram canvas. While the canvas's custom cursor flag is set, a
 * drag pans the viewport. Otherwise a drag draws a rubber-band selection rectangle, and a plain
 * click clears the selection. mousePressed records the press point and view origin that
 * mouseDragged measures against. It also sets canvas.dragStart, which the rectangle code reads.
 * mouseReleased then resets dragStart and selectionRect, so the next drag starts a fresh
 * selection.
 */
package com.galnotec.gui;

import com.galnotec.WobHandler;
import com.galnotec.project.Port;
import com.galnotec.utils.WFStrings;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.Serializable;
import java.util.Enumeration;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Handles EventListener interface for MouseListener and MouseMotion
 */
class CanvasMouseHandler implements
    Serializable, MouseListener, MouseMotionListener {
  final DiagramCanvas canvas;
  /**
   * Press location in screen coordinates. Panning measures against it because the canvas itself
   * moves under the pointer while the view scrolls.
   */
  private Point pressPoint;
  /**
   * Viewport position at the moment of the press; each pan step offsets from this fixed origin,
   * not from the previous step.
   */
  private Point viewOrigin;

  CanvasMouseHandler(DiagramCanvas canvas) {
    this.canvas = canvas;
    pressPoint = new Point();
    viewOrigin = new Point();
  }

//--- MouseListener ---------------------------------------------------------

  public void mouseClicked(MouseEvent evt) {
    // do nothing
  }

  /**
   * Every press records the pan anchors and dragStart, even in pan mode, so a following drag in
   * either mode has a starting point.
   */
  public void mousePressed(MouseEvent e) {
    if (canvas.customCursorActive) {
      canvas.setCursor(DiagramCanvas.panCursor);
    }
    canvas.requestFocus();
    canvas.dragStart = new Point(e.getX(), e.getY());

    // Pan mode
    pressPoint.setLocation(canvas.dragStart);
    SwingUtilities.convertPointToScreen(pressPoint, canvas);
    // Reads a fresh origin on each press, so consecutive pans continue from wherever the last one
    // left the view.
    viewOrigin = canvas.document.getViewport().getViewPosition();

    // Show popup menu on a right mouse click when not in Pan mode
    if (!canvas.customCursorActive) {
      // Any other press ends connection mode, both on Port and in ConnectionDialog, so a plain
      // click on empty canvas cancels a pending connection.
      if (e.isPopupTrigger()) {
        showPopupMenu(e);
      } else {
        if (Port.isConnectionMode()) {
          Port.cancelConnectionMode();
        }
        ConnectionDialog.endConnectionMode();
      }
    }

    // Remember the location of the mouse
    DiagramCanvas.mouseLocation.setLocation(e.getPoint());
  }

  /**
   * The popup trigger is tested on release as well as on press, because Swing platforms differ in
   * which of the two events reports it. On release the popup is not gated on pan mode.
   */
  public void mouseReleased(MouseEvent e) {
    // Return to regular cursor mode
    if (canvas.customCursorActive) {
      canvas.setCursor(DiagramCanvas.crosshairCursor);
    }

    // Normal mode - no pan, no selection rectangle
    if (!canvas.customCursorActive && canvas.selectionRect == null &&
        !e.isControlDown() && !e.isShiftDown()) {
      // Only a plain click clears the selection: no pan, no rectangle drawn during the drag, and
      // neither Ctrl nor Shift held.
      canvas.getWobModel().getSelectionManager().clearSelection();
    }

    // Clearing both fields here is what lets mouseDragged recognise the first drag event of the
    // next gesture, because it tests selectionRect for null.
    canvas.dragStart = null;
    canvas.selectionRect = null;
    canvas.repaint();

    if (e.isPopupTrigger()) {
      showPopupMenu(e);
    }
  }

  /**
   * Builds a new menu on every call: a Paste item bound to this event's location, followed by
   * every menu item WobHandler currently supplies.
   */
  private void showPopupMenu(MouseEvent evt) {
    JPopupMenu menu = new JPopupMenu();
    JMenuItem item = new JMenuItem(WFStrings.PASTE_MENUITEM_STRING);
    item.addActionListener(new PasteActionListener(this,evt));
    menu.add(item);
    Enumeration wobTreeMenus = WobHandler.getWobTreeMenus();
    while (wobTreeMenus.hasMoreElements()) {
      menu.add( (JMenuItem) wobTreeMenus.nextElement());
    }
    menu.show(canvas, evt.getX(), evt.getY());
  }

  public void mouseExited(MouseEvent evt) {
    // do nothing
  }

  public void mouseEntered(MouseEvent evt) {
    // do nothing
  }

//--- MouseMotionListener ---------------------------------------------------

  public void mouseDragged(MouseEvent evt) {
    if (canvas.customCursorActive) {
      // Moving the view frame
      Point endPoint = new Point(evt.getPoint());
      SwingUtilities.convertPointToScreen(endPoint, canvas);
      // The view moves opposite to the pointer. For example, with origin (100,200), press
      // (300,300) and pointer (320,290), the new position is (80,210).
      int newX = viewOrigin.x - (endPoint.x - pressPoint.x);
      int newY = viewOrigin.y - (endPoint.y - pressPoint.y);
      canvas.document.setClampedViewPosition(new Point(newX, newY));
      return;
    } else {
      // Developing a selection rect
      int x1 = Math.min(canvas.dragStart.x, evt.getX());
      int y1 = Math.min(canvas.dragStart.y, evt.getY());
      // x2 and y2 are the width and height, not a corner. For example, dragStart (50,40) and
      // pointer (20,70) give a rectangle at (20,40) of size 30×30.
      int x2 = Math.abs(canvas.dragStart.x - evt.getX());
      int y2 = Math.abs(canvas.dragStart.y - evt.getY());
      // A null rectangle marks the first drag event of a gesture. Without Ctrl or Shift the old
      // selection is dropped. In every case the current selection is saved once, before
      // applySelection first runs.
      if (canvas.selectionRect == null) {
        // start a new selection
        if (!evt.isControlDown() && !evt.isShiftDown()) {
          canvas.getWobModel().getSelectionManager().clearSelection();
        }
        canvas.saveSelectionState();
      }
      canvas.selectionRect = new Rectangle(x1, y1, x2, y2);
      canvas.applySelection(evt);
      // Scrolls so the pointer stays visible, letting the rectangle grow past the visible edge.
      canvas.scrollRectToVisible(new Rectangle(evt.getPoint()));
      canvas.repaint();
      return;
    }
  }

  public void mouseMoved(MouseEvent evt) {
    // do nothing
  }
}
