/*
 * Turns mouse gestures on an operator area view into selection changes, moves and resizes, and
 * wraps each press-to-release run in one undo compound. mousePressed records the press point and
 * starting bounds in the view and locks the canvas size, while mouseMoved only picks a cursor from
 * the handle under the pointer. The first mouseDragged latches the dragged handle into
 * view.clickCount; later drags rebuild bounds from the saved start, optionally snap them to the
 * grid and write them to the model. mouseReleased unlocks and repositions the canvas, resets the
 * latch and closes the compound.
 */
package com.galnotec.project;

import com.galnotec.gui.WF;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

class TargetAreaMouseListener implements MouseMotionListener, MouseListener {
    /**
     * View whose lastPoint, cachedBounds and clickCount fields hold the drag state that this
     * listener reads and writes.
     */
    final TargetAreaView view;

    TargetAreaMouseListener(TargetAreaView view)  {
        this.view = view;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Opened here and closed in mouseReleased, so every model change made while dragging
        // undoes as one step.
        view._getWobModel().getProject().getUndoManager().startCompound(Messages.getString(decode("")));
        // Press point in view coordinates. Drags measure their offset from it, and the dragged
        // handle is chosen by hit-testing it.
        view.lastPoint = new Point(e.getX(), e.getY());
        // Copy of the bounds at press time. Every drag recomputes from it rather than from bounds
        // it already changed, so rounding and clamping do not accumulate.
        view.cachedBounds = new Rectangle(view.getBounds());
        // Keeps the canvas from resizing during the gesture; mouseReleased releases the lock.
        view._getCanvasPanel().lockSize(true);
        // Control toggles this area in or out of the selection. A plain press on an unselected
        // area makes it the only selection, while a press on a selected one keeps the group so it
        // can be dragged together.
        if (e.isControlDown()) {
            view._getWobModel().setSelected(!view._getWobModel().isSelected());
        } else {
            if (!view._getWobModel().isSelected()) {
                view._getWobModel().getSelectionManager().clearSelection();
            }
            view._getWobModel().setSelected(true);
        }
        // Checked on both press and release because platforms differ on which event is the popup
        // trigger.
        if (e.isPopupTrigger()) {
            view._getWobModel().showPopup(e.getX(), e.getY(), view);
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        view._getCanvasPanel().newMouseEvent(e);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        // Clears the status text when the pointer leaves the area.
        WF.showStatus("");
        view._getCanvasPanel().newMouseEvent(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        view._getCanvasPanel().lockSize(false);

        // The canvas kept its old size during the gesture, and after unlocking its preferred size
        // may differ.
        Dimension oldSize = view._getCanvasPanel().getSize();
        Dimension newSize = view._getCanvasPanel().getPreferredSize();
        // Assumes the view's grandparent is a JViewport inside a JScrollPane; any other hierarchy
        // makes these casts throw.
        JViewport v = (JViewport) view.getParent().getParent();
        Point p = v.getViewPosition();
        // Shifts the view position by half the size change on each axis. For example, a width
        // going from 800 to 900 moves it 50 pixels right.
        p.translate((newSize.width - oldSize.width) / 2,
                    (newSize.height - oldSize.height) / 2);
        v.setViewPosition(p);
        view.invalidate();
        JScrollPane sp = (JScrollPane)
            ((JViewport) view.getParent().getParent()).getParent();
        sp.validate();
        // Queued so the scroll runs after the current event, once the validate above has applied
        // the new sizes.
        SwingUtilities.invokeLater(new ScrollToVisibleTask(this));

        // clickCount still at HANDLE_NONE means no drag happened, so a plain click narrows the
        // selection to this area alone. With control held, the toggle from mousePressed stands.
        if (view.clickCount == TargetAreaView.HANDLE_NONE && !e.isControlDown()) {
            view._getWobModel().getSelectionManager().clearSelection();
            view._getWobModel().setSelected(true);
        }
        // Reset so the next drag chooses its handle afresh.
        view.clickCount = TargetAreaView.HANDLE_NONE;

        if (e.isPopupTrigger()) {
            view._getWobModel().showPopup(e.getX(), e.getY(), view);
        }
        view._getWobModel().getProject().getUndoManager().endCompound();
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // getClickCount keeps rising for rapid clicks, so doubleClick fires on the second and
        // every further rapid click. Clicks with Alt held are ignored.
        if (!e.isAltDown() && e.getClickCount() >= 2) {
            view._getWobModel().doubleClick();
        }
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        // Refreshes the handle rectangles for the current bounds before hit-testing them.
        view.updateHandleBounds();

        Cursor cursor;

        // Shift always shows the move cursor, matching mouseDragged, where Shift selects
        // HANDLE_CENTER.
        if (e.isShiftDown()) {
            cursor = new Cursor(Cursor.MOVE_CURSOR);
        } else {
            boolean verticallyResizable = view.isVerticallyResizable();
            boolean horizontallyResizable = view.isHorizontallyResizable();

            // Handles are tested clockwise from the top, and a corner counts only when both
            // directions are resizable. The first hit wins, and no hit means move.
            if (verticallyResizable && view.topHandle.contains(e.getPoint())) {
                cursor = new Cursor(Cursor.N_RESIZE_CURSOR);
            } else if (verticallyResizable && horizontallyResizable &&
                    view.topRightHandle.contains(e.getPoint())) {
                cursor = new Cursor(Cursor.NE_RESIZE_CURSOR);
            } else if (horizontallyResizable && view.rightHandle.contains(e.getPoint())) {
                cursor = new Cursor(Cursor.E_RESIZE_CURSOR);
            } else if (verticallyResizable && horizontallyResizable &&
                    view.bottomRightHandle.contains(e.getPoint())) {
                cursor = new Cursor(Cursor.SE_RESIZE_CURSOR);
            } else if (verticallyResizable && view.bottomHandle.contains(e.getPoint())) {
                cursor = new Cursor(Cursor.S_RESIZE_CURSOR);
            } else if (verticallyResizable && horizontallyResizable &&
                    view.bottomLeftHandle.contains(e.getPoint())) {
                cursor = new Cursor(Cursor.SW_RESIZE_CURSOR);
            } else if (horizontallyResizable && view.leftHandle.contains(e.getPoint())) {
                cursor = new Cursor(Cursor.W_RESIZE_CURSOR);
            } else if (verticallyResizable && horizontallyResizable &&
                    view.topLeftHandle.contains(e.getPoint())) {
                cursor = new Cursor(Cursor.NW_RESIZE_CURSOR);
            } else {
                cursor = new Cursor(Cursor.MOVE_CURSOR);
            }

        }
        view.setCursor(cursor);
        view._getCanvasPanel().newMouseEvent(e);
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        // The handle is chosen once, on the first drag event, from the press point rather than the
        // current point. A fast drag that leaves the handle therefore keeps resizing it.
        if (view.clickCount == TargetAreaView.HANDLE_NONE) {
            boolean verticallyResizable = view.isVerticallyResizable();
            boolean horizontallyResizable = view.isHorizontallyResizable();

            // Same test order as mouseMoved, so the action matches the cursor shown before the
            // drag.
            if (e.isShiftDown()) {
                view.clickCount = TargetAreaView.HANDLE_CENTER;
            } else if (verticallyResizable && view.topHandle.contains(view.lastPoint)) {
                view.clickCount = TargetAreaView.HANDLE_TOP;
            } else if (verticallyResizable && horizontallyResizable &&
                    view.topRightHandle.contains(view.lastPoint)) {
                view.clickCount = TargetAreaView.HANDLE_TOP_RIGHT;
            } else if (horizontallyResizable && view.rightHandle.contains(view.lastPoint)) {
                view.clickCount = TargetAreaView.HANDLE_RIGHT;
            } else if (verticallyResizable && horizontallyResizable &&
                    view.bottomRightHandle.contains(view.lastPoint)) {
                view.clickCount = TargetAreaView.HANDLE_BOTTOM_RIGHT;
            } else if (verticallyResizable && view.bottomHandle.contains(view.lastPoint)) {
                view.clickCount = TargetAreaView.HANDLE_BOTTOM;
            } else if (verticallyResizable && horizontallyResizable &&
                    view.bottomLeftHandle.contains(view.lastPoint)) {
                view.clickCount = TargetAreaView.HANDLE_BOTTOM_LEFT;
            } else if (horizontallyResizable && view.leftHandle.contains(view.lastPoint)) {
                view.clickCount = TargetAreaView.HANDLE_LEFT;
            } else if (verticallyResizable && horizontallyResizable &&
                    view.topLeftHandle.contains(view.lastPoint)) {
                view.clickCount = TargetAreaView.HANDLE_TOP_LEFT;
            } else {
                view.clickCount = TargetAreaView.HANDLE_CENTER;
            }
        }

        if (view.clickCount != TargetAreaView.HANDLE_NONE) {
            Point viewLocation = view.getLocation();
            // Converts the pointer to parent coordinates and removes the press offset, giving
            // where the top-left corner would be under a rigid drag. For example, a view at
            // (100,50) pressed at (5,5) and now at (15,8) gives newX 110 and newY 53.
            int newX = e.getX() + viewLocation.x - view.lastPoint.x;
            int newY = e.getY() + viewLocation.y - view.lastPoint.y;
            int x = view.cachedBounds.x;
            int y = view.cachedBounds.y;
            int width = view.cachedBounds.width;
            int height = view.cachedBounds.height;
            int cachedX = view.cachedBounds.x;
            int cachedY = view.cachedBounds.y;
            int cachedWidth = view.cachedBounds.width;
            int cachedHeight = view.cachedBounds.height;

            // The top edge follows the pointer but stays at least one pixel above the fixed
            // bottom. For example, cached y 50 and height 40 with newY 60 gives y 60 and height
            // 30, while newY 95 gives y 89 and height 1.
            if (view.clickCount == TargetAreaView.HANDLE_TOP) {
                y = Math.min(newY, cachedY + cachedHeight - 1);
                height = Math.max(1, cachedHeight + cachedY - newY);
            } else if (view.clickCount == TargetAreaView.HANDLE_TOP_RIGHT) {
                y = Math.min(newY, cachedY + cachedHeight - 1);
                // Right and bottom edges grow by the pointer's travel since the press, and the
                // opposite edges stay put; every size is clamped to at least 1.
                width = Math.max(1, cachedWidth +
                        (int)(e.getX() - view.lastPoint.getX()));
                height = Math.max(1, cachedHeight + cachedY - newY);
            } else if (view.clickCount == TargetAreaView.HANDLE_RIGHT) {
                width = Math.max(1, cachedWidth +
                        (int)(e.getX() - view.lastPoint.getX()));
            } else if (view.clickCount == TargetAreaView.HANDLE_BOTTOM_RIGHT) {
                width = Math.max(1, cachedWidth +
                        (int)(e.getX() - view.lastPoint.getX()));
                height = Math.max(1, cachedHeight +
                        (int)(e.getY() - view.lastPoint.getY()));
            } else if (view.clickCount == TargetAreaView.HANDLE_BOTTOM) {
                height = Math.max(1, cachedHeight +
                        (int)(e.getY() - view.lastPoint.getY()));
            } else if (view.clickCount == TargetAreaView.HANDLE_BOTTOM_LEFT) {
                // The left edge mirrors the top-edge rule, staying at least one pixel left of the
                // fixed right edge.
                x = Math.min(newX, cachedX + cachedWidth - 1);
                width = Math.max(1, cachedWidth + cachedX - newX);
                height = Math.max(1, cachedHeight +
                        (int)(e.getY() - view.lastPoint.getY()));
            } else if (view.clickCount == TargetAreaView.HANDLE_LEFT) {
                x = Math.min(newX, cachedX + cachedWidth - 1);
                width = Math.max(1, cachedWidth + cachedX - newX);
            } else if (view.clickCount == TargetAreaView.HANDLE_TOP_LEFT) {
                x = Math.min(newX, cachedX + cachedWidth - 1);
                y = Math.min(newY, cachedY + cachedHeight - 1);
                width = Math.max(1, cachedWidth + cachedX - newX);
                height = Math.max(1, cachedHeight + cachedY - newY);
            } else {
                // HANDLE_CENTER moves the area without changing its size.
                x = newX;
                y = newY;
            }

            // Snapping applies when exactly one of the model setting and Alt is on, so Alt inverts
            // the setting for this drag.
            if ((view._getModel().isSnapToGrid() && !e.isAltDown()) ||
                (!view._getModel().isSnapToGrid() && e.isAltDown())) {
                int gridSize = view._getModel().getWobModel().getParent().getDisplayGridSize();
                Point origo = view._getCanvasPanel().getOrigo();
                int cachedR = cachedX + cachedWidth;
                int cachedB = cachedY + cachedHeight;
                if (view.clickCount == TargetAreaView.HANDLE_TOP ||
                    view.clickCount == TargetAreaView.HANDLE_TOP_RIGHT ||
                    view.clickCount == TargetAreaView.HANDLE_TOP_LEFT) {
                    // Drops the remainder over gridSize and adds the origin's offset into the
                    // grid, so grid lines align with the canvas origin. If this reaches the fixed
                    // bottom, it steps one cell up to keep the height positive. For example, grid
                    // 10, origo.y 3 and y 47 give 43.
                    y = y / gridSize * gridSize + origo.y % gridSize;
                    if (y >= cachedB) {
                        y -= gridSize;
                    }
                    height = cachedB - y;
                }
                if (view.clickCount == TargetAreaView.HANDLE_RIGHT ||
                    view.clickCount == TargetAreaView.HANDLE_TOP_RIGHT ||
                    view.clickCount == TargetAreaView.HANDLE_BOTTOM_RIGHT) {
                    // Snaps the right edge (cachedX + width) and turns it back into a width; a
                    // result of zero or less gains one cell.
                    width = (cachedX + width) / gridSize * gridSize +
                        origo.x % gridSize - cachedX;
                    if (width <= 0) {
                        width += gridSize;
                    }
                }
                if (view.clickCount == TargetAreaView.HANDLE_BOTTOM ||
                    view.clickCount == TargetAreaView.HANDLE_BOTTOM_RIGHT ||
                    view.clickCount == TargetAreaView.HANDLE_BOTTOM_LEFT) {
                    // Snaps the bottom edge the same way, and a non-positive height gains one
                    // cell.
                    height = (cachedY + height) / gridSize * gridSize +
                        origo.y % gridSize - cachedY;
                    if (height <= 0) {
                        height += gridSize;
                    }
                }
                if (view.clickCount == TargetAreaView.HANDLE_LEFT ||
                    view.clickCount == TargetAreaView.HANDLE_BOTTOM_LEFT ||
                    view.clickCount == TargetAreaView.HANDLE_TOP_LEFT) {
                    // Snaps the left edge like the top one. It steps a cell left if it reaches the
                    // fixed right edge, then the width is measured back from that edge.
                    x = x / gridSize * gridSize + origo.x % gridSize;
                    if (x >= cachedR) {
                        x -= gridSize;
                    }
                    width = cachedR - x;
                }
                // Moves snap only the top-left corner, so the size stays as cached.
                if (view.clickCount == TargetAreaView.HANDLE_CENTER) {
                    x = x / gridSize * gridSize + origo.x % gridSize;
                    y = y / gridSize * gridSize + origo.y % gridSize;
                }
            }

            // A move shifts every selected area by the offset between this area's new position,
            // converted to model coordinates, and its current one. This keeps a group moving
            // together.
            if (view.clickCount == TargetAreaView.HANDLE_CENTER) {
                int deltaX = (x - view._getCanvasPanel().getOrigo().x -
                              view._getModel().getOperatorArea().x);
                int deltaY = (y - view._getCanvasPanel().getOrigo().y -
                              view._getModel().getOperatorArea().y);
                view._getCanvasPanel().translateSelectedOperatorAreas(deltaX, deltaY);
            } else {
                // A resize changes only this area; subtracting the canvas origin turns view
                // coordinates into model coordinates.
                view._getModel().setOperatorArea(
                        new Rectangle(x - view._getCanvasPanel().getOrigo().x,
                                      y - view._getCanvasPanel().getOrigo().y,
                                      width, height));
            }
        }
        // Every drag event is forwarded to the canvas, whether or not anything changed.
        view._getCanvasPanel().newMouseEvent(e);
    }

    /**
     * XORs each char with a key picked by its index mod 5. Applying it twice returns the input.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0, j = chars.length; i < j; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 61;
                case 1 -> 86;
                case 2 -> 106;
                case 3 -> 118;
                default -> 21;
            };
        }
        return new String(chars);
    }
}
