package wobs.motionguide;

import com.galnotec.gui.WF;
import com.galnotec.gui.misc.NumberTextField;
import com.galnotec.utils.WFStrings;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Point2D;
import java.awt.image.MemoryImageSource;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Description: This is the Drawing Area of the MotionGuide WOB, which we draw
 * into using Java2D.
 */
public class MotionGuideDrawingArea extends JComponent implements MouseMotionListener, MouseListener {
    /**
     * For serialization.
     */
    static final long serialVersionUID = 78943278943217432L;

    /**
     * The dimension of our panel.
     */
    private Dimension displaySize;

    /**
     * The dimensions of our canvas (used to set our preferred size).
     */
    private Dimension canvasSize;

    /**
     * The label that shows the X position of the mouse.
     */
    private JLabel xLabel;

    /**
     * The label that shows the Y position of the mouse.
     */
    private JLabel yLabel;

    /**
     * The field that shows a point's x.
     */
    private NumberTextField xField;

    /**
     * The field that shows a point's y.
     */
    private NumberTextField yField;

    /**
     * The point selected for update.
     */
    private Point2D.Double activePoint = null;

    /**
     * The point selected.
     */
    private Point2D.Double selectedPoint = null;

    /**
     * The active point's previous control point -- may be null
     */
    private Point2D.Double previousControl = null;

    /**
     * The active point's next control point -- may be null
     */
    private Point2D.Double nextControl = null;

    /**
     * The motion guide anchors.
     */
    private Vector anchors;

    /**
     * The motion guide control points.
     */
    private Vector controls;

    /**
     * The cached background image.
     */
    private Image backImage;

    /**
     * The drawn origin.
     */
    private Point origin;

    /**
     * The owning properties panel.
     */
    private MotionGuidePropertiesPanel propertiesPanel;

    /**
     * The predetermined buffer image size.
     */
    private Dimension bufferSize;

    /**
     * The error string shown when no point is selected.
     */
    private static final String errorText = Messages.getString(MotionGuideDrawingArea.decode(""));

    /**
     * Finds a vector element based on its identity.
     */
    public static int indexOfIdentity(Vector v, Object o) {
        int i = 0;
        for (Enumeration enu = v.elements(); enu.hasMoreElements();) {
            if (enu.nextElement() == o)
                return i;
            i++;
        }
        return -1;
    }

    /**
     * Moves the selected point to the specified model coordinates.
     * 
     * @param x
     *            the new x value for the selected point
     * @param y
     *            the new y value for the selected point
     */
    public void moveSelectedTo(double x, double y) {
        double dx = x - selectedPoint.getX();
        double dy = y - selectedPoint.getY();
        if (previousControl != null) {
            previousControl.x += dx;
            previousControl.y += dy;
        }
        if (nextControl != null) {
            nextControl.x += dx;
            nextControl.y += dy;
        }
        selectedPoint.x = x;
        selectedPoint.y = y;
        repaint();
    }

    /**
     * Did we have a point selected?
     */
    public boolean hasSelection() {
        return (selectedPoint != null);
    }

    /**
     * Returns the control point immediately previous to the specified anchor. If there's no
     * previous control point, null is returned.
     */
    public Point2D.Double getPreviousControl(Point2D.Double anchor) {
        int nCtl = (indexOfIdentity(anchors, anchor) * 2) - 1;
        if (nCtl >= controls.size()) {
            return null;
        } else {
            return (Point2D.Double)controls.elementAt(nCtl);
        }
    }

    /**
     * Returns the control point immediately after the specified anchor. If there's no next control
     * point, null is returned.
     */
    public Point2D.Double getNextControl(Point2D.Double anchor) {
        int nCtl = indexOfIdentity(anchors, anchor) * 2;
        if (nCtl >= controls.size()) {
            return null;
        } else {
            return (Point2D.Double)controls.elementAt(nCtl);
        }
    }

    /**
     * Causes the point passed in to be located such that, about the adjacent anchor, its position
     * is exactly opposite that of its adjacent control (if any).
     */
    private void mirrorControl(Point2D.Double control) {
        int nCtl = indexOfIdentity(controls, control);
        Point2D.Double controlMate = null;
        if ((nCtl / 2 * 2) == nCtl) {
            // This control is at an even index, the mate is at the previous index.
            controlMate = (Point2D.Double)controls.get(nCtl - 1);
        } else {
            controlMate = (Point2D.Double)controls.get(nCtl + 1);
        }
        alignControl(control, controlMate);
    }

    /**
     * Moves the first control point so that it keeps its distance from its anchor
     * but points in the direction opposite to that of the second control.
     */
    private void alignControl(Point2D.Double first, Point2D.Double toAlignTo) {
        int nFirstAnchor = (indexOfIdentity(controls, first) + 1) / 2;
        Point2D.Double firstAnchor = (Point2D.Double)anchors.get(nFirstAnchor);
        int nToAlignAnchor = (indexOfIdentity(controls, first) + 1) / 2;
        Point2D.Double toAlignAnchor = (Point2D.Double)anchors.get(nToAlignAnchor);
        double dx = first.getX() - firstAnchor.getX();
        double dy = first.getY() - firstAnchor.getY();
        double dist = Math.sqrt((dx * dx) + (dy * dy));
        double toAlignDx = toAlignTo.getX() - toAlignAnchor.getX();
        double toAlignDy = toAlignTo.getY() - toAlignAnchor.getY();
        double toAlignDist = Math.sqrt((toAlignDx * toAlignDx) + (toAlignDy * toAlignDy));
        first.setLocation(firstAnchor.getX() + (-(toAlignDx / toAlignDist) * dist), firstAnchor.getY()
                + (-(toAlignDy / toAlignDist) * dist));
    }

    /**
     * Closes the loop if the motion guide has more than 2 points.
     */
    public void closeLoop() {
        if (anchors.size() < 3) {
            return;
        }
        Point2D.Double startPt = (Point2D.Double)anchors.firstElement();
        Point2D.Double startCtl = getNextControl(startPt);
        Point2D.Double endPt = (Point2D.Double)anchors.lastElement();
        Point2D.Double endCtl = getPreviousControl(endPt);
        double moveDx = endPt.getX() - startPt.getX();
        double moveDy = endPt.getY() - startPt.getY();
        endPt.setLocation(endPt.getX() - moveDx, endPt.getY() - moveDy);
        endCtl.setLocation(endCtl.getX() - moveDx, endCtl.getY() - moveDy);
        alignControl(endCtl, startCtl);
        repaint();
    }

    /**
     * Positions the anchor's previous control by reflecting the previous anchor's next control
     * about the perpendicular of the link between both anchors, keeping the control's distance.
     */
    private void reflectControl(Point2D.Double anchor) {
        Point2D.Double anchorPrev = (Point2D.Double)anchors.get(indexOfIdentity(anchors, anchor) - 1);
        Point2D.Double control = getPreviousControl(anchor);
        double distance = Math
                .sqrt(((control.getX() - anchor.getX()) * (control.getX() - anchor.getX()))
                        + ((control.getY() - anchor.getY()) * (control.getY() - anchor.getY())));
        double linkDx = anchor.getX() - anchorPrev.getX();
        double linkDy = anchor.getY() - anchorPrev.getY();
        double perpDx = linkDy;
        double perpDy = -linkDx;
        double magnPerp = Math.sqrt(perpDx * perpDx + perpDy * perpDy);
        perpDx = perpDx / magnPerp;
        perpDy = perpDy / magnPerp;
        double thisDx = getNextControl(anchorPrev).getX() - anchorPrev.getX();
        double thisDy = getNextControl(anchorPrev).getY() - anchorPrev.getY();
        double dot = (perpDx * thisDx) + (perpDy * thisDy);
        double reflDx = dot * 2 * perpDx - thisDx;
        double reflDy = dot * 2 * perpDy - thisDy;
        double magnRDxy = Math.sqrt(reflDx * reflDx + reflDy * reflDy);
        reflDx = reflDx / magnRDxy;
        reflDy = reflDy / magnRDxy;
        control.setLocation(anchor.getX() + reflDx * distance, anchor.getY() + reflDy * distance);
    }

    /**
     * Inserts a point immediately after the selected point.
     */
    public void insertAfterSelected() {
        if (selectedPoint == null) {
            // There is no selectedPoint from which to insert afterwards.
            JOptionPane.showMessageDialog(null, errorText, WFStrings.ERROR_STRING,
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (anchors.lastElement() == selectedPoint) {
            // We just add a point a bit after it
            insertPoint(selectedPoint.getX() + 20, selectedPoint.getY(), anchors.size());
        } else {
            Point2D.Double nextPt = (Point2D.Double)anchors.get(indexOfIdentity(anchors, selectedPoint) + 1);
            insertPoint((selectedPoint.getX() + nextPt.getX()) / 2,
                    (selectedPoint.getY() + nextPt.getY()) / 2, indexOfIdentity(anchors, selectedPoint) + 1);
        }
    }

    /**
     * Inserts a point and appropriate control.
     */
    public void insertPoint(double x, double y, int anchorIndex) {
        Point2D.Double anchor = new Point2D.Double(x, y);
        anchors.add(anchorIndex, anchor);
        Point2D.Double anchorPrev = null;
        int prevIndex = anchorIndex - 1;
        if (prevIndex >= 0 && prevIndex < anchors.size()) {
            anchorPrev = (Point2D.Double)anchors.get(prevIndex);
        }

        if (anchors.size() == 2) {
            // We had only one. Now, we need to position two controls along the link.
            double distance = anchorPrev.distance(anchor) / 2.5;
            double dx = anchor.getX() - anchorPrev.getX();
            double dy = anchor.getY() - anchorPrev.getY();
            double mag = Math.sqrt((dx * dx) + (dy * dy));
            double udx = dx / mag;
            double udy = dy / mag;

            double cdx1 = (udx * distance) + anchorPrev.getX();
            double cdy1 = (udy * distance) + anchorPrev.getY();
            double cdx2 = (-udx * distance) + anchor.getX();
            double cdy2 = (-udy * distance) + anchor.getY();

            controls.addElement(new Point2D.Double(cdx1, cdy1));
            controls.addElement(new Point2D.Double(cdx2, cdy2));
        } else if (anchors.size() >= 3) {
            double distance = anchorPrev.distance(anchor) / 2.5;

            // Add controls.
            if (anchorIndex == 0) {
                // no controls to add
            } else if (anchorIndex == anchors.size() - 1) {
                // the new anchor is the last on the list
                Point2D.Double ctl1 = new Point2D.Double(anchorPrev.getX() + distance, anchorPrev
                        .getY());
                Point2D.Double ctl2 = new Point2D.Double(anchor.getX() - distance, anchor.getY());
                controls.add(ctl1);
                controls.add(ctl2);
                if (anchors.size() >= 3) {
                    mirrorControl(ctl1);
                }
                reflectControl(anchor);
            } else {
                // The new anchor is in the middle; its two controls go before and after it.
                Point2D.Double ctl1 = new Point2D.Double(anchor.getX() - distance, anchor.getY());
                Point2D.Double ctl2 = new Point2D.Double(anchor.getX() + distance, anchor.getY());
                controls.add((anchorIndex * 2) - 1, ctl1);
                controls.add(anchorIndex * 2, ctl2);
                reflectControl(anchor);
                mirrorControl(ctl2);
            }
        }
        repaint();
    }

    /**
     * Removes a point along with its attendant controls.
     */
    public void removeSelected() {
        if (selectedPoint == null) {
            JOptionPane.showMessageDialog(null, errorText, WFStrings.ERROR_STRING,
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        int nRemove = indexOfIdentity(anchors, selectedPoint);
        if (anchors.size() > 1) {
            if (nRemove == 0) {
                controls.remove(0);
                controls.remove(0);
            } else if (nRemove == anchors.size() - 1) {
                controls.remove((nRemove * 2) - 2);
                controls.remove((nRemove * 2) - 2);
            } else {
                controls.remove((nRemove * 2) - 1);
                controls.remove((nRemove * 2) - 1);
            }
        }
        anchors.remove(nRemove);
        selectedPoint = null;
        previousControl = null;
        nextControl = null;
        updateFieldsEnabled();
        repaint();
        propertiesPanel.updateEnabledState();
    }

    /**
     * Clears all points.
     */
    public void clearAll() {
        anchors.removeAllElements();
        controls.removeAllElements();
        activePoint = null;
        selectedPoint = null;
        previousControl = null;
        nextControl = null;
        updateFieldsEnabled();
        repaint();
        propertiesPanel.updateEnabledState();
    }

    /**
     * @return Returns the controls.
     */
    public Vector getControls() {
        return controls;
    }

    /**
     * @return Returns the anchors.
     */
    public Vector getAnchors() {
        return anchors;
    }

    /**
     * Updates whether the fields are enabled, depending on whether we have a selection.
     */
    private void updateFieldsEnabled() {
        if (selectedPoint != null) {
            xField.setEnabled(true);
            yField.setEnabled(true);
        } else {
            xField.setEnabled(false);
            yField.setEnabled(false);
        }
    }

    /**
     * Constructor which initializes variables and caches a screen shot of the current content.
     */
    public MotionGuideDrawingArea(MotionGuideProperties source, JLabel xLabel, JLabel yLabel,
            NumberTextField ntfX, NumberTextField ntfY, Vector anchors, Vector controls,
            MotionGuidePropertiesPanel motionGuidePanel) {
        super();
        displaySize = source._getWobModel().getParent().getDisplayDimension();
        propertiesPanel = motionGuidePanel;
        canvasSize = new Dimension(10000, 10000);
        origin = new Point((canvasSize.width - displaySize.width) / 2,
                (canvasSize.height - displaySize.height) / 2);
        bufferSize = new Dimension(Math.max(2000, displaySize.width * 3), Math.max(2000,
                displaySize.height * 3));
        backImage = motionGuidePanel.captureScreenShot(new Rectangle(-(bufferSize.width - displaySize.width) / 2,
                -(bufferSize.height - displaySize.height) / 2, bufferSize.width, bufferSize.height));
        int pix[] = new int[1];
        pix[0] = 0x60FFFFFF;
        Image trnsImg = WF.mainFrame.createImage(new MemoryImageSource(1, 1, pix, 0, 1));
        backImage.getGraphics().drawImage(trnsImg, 0, 0, bufferSize.width, bufferSize.height, WF.mainFrame);
        this.anchors = anchors;
        this.controls = controls;
        xField = ntfX;
        yField = ntfY;
        updateFieldsEnabled();
        this.xLabel = xLabel;
        this.yLabel = yLabel;
        addMouseListener(this);
        addMouseMotionListener(this);
    }

    /**
     * @return Returns the origin.
     */
    public Point getOrigin() {
        return origin;
    }

    /**
     * Utility routine to assist in drawing segments.
     */
    private void drawSegment(Graphics2D graphics, Point2D.Double anchor1, Point2D.Double ctl1,
            Point2D.Double ctl2, Point2D.Double anchor2) {
        Point2D.Double drawAnchor1 = toScreen(anchor1);
        Point2D.Double drawCtl1 = toScreen(ctl1);
        Point2D.Double drawCtl2 = toScreen(ctl2);
        Point2D.Double drawAnchor2 = toScreen(anchor2);
        if (!propertiesPanel.isCurved()) {
            graphics.drawLine((int)(drawAnchor1.x), (int)(drawAnchor1.y), (int)(drawAnchor2.x),
                    (int)(drawAnchor2.y));
        } else {
            graphics.draw(new CubicCurve2D.Double(drawAnchor1.getX(), drawAnchor1.getY(), drawCtl1
                    .getX(), drawCtl1.getY(), drawCtl2.getX(), drawCtl2.getY(), drawAnchor2.getX(),
                    drawAnchor2.getY()));
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.JComponent#getPreferredSize()
     */
    @Override
    public Dimension getPreferredSize() {
        return canvasSize;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.JComponent#getMaximumSize()
     */
    @Override
    public Dimension getMaximumSize() {
        return getPreferredSize();
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.JComponent#getMinimumSize()
     */
    @Override
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    /**
     * Paints our motion guide.
     */
    @Override
    public synchronized void paint(Graphics g) {
        if (g != null && anchors != null) {
            // erase the previous image
            g.setColor(Color.LIGHT_GRAY);
            g.fillRect(0, 0, this.getSize().width, this.getSize().height);
            g.setColor(Color.BLACK);
            // draw the image
            g.drawImage(backImage, origin.x - ((bufferSize.width - displaySize.width) / 2), origin.y
                    - ((bufferSize.height - displaySize.height) / 2), null);
            Graphics2D currDrawGraphics = (Graphics2D)g;
            currDrawGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            if (anchors.size() >= 1) {
                int maxSeg = anchors.size() - 1;
                for (int i = 0; i < maxSeg; i++) {
                    Point2D.Double anchor1 = (Point2D.Double)anchors.elementAt(i);
                    Point2D.Double anchor2 = (Point2D.Double)anchors.elementAt(i + 1);
                    drawSegment(currDrawGraphics, anchor1, (Point2D.Double)controls.elementAt(i * 2),
                            (Point2D.Double)controls.elementAt((i * 2) + 1), anchor2);
                }

                // paint handles
                for (Enumeration enu = anchors.elements(); enu.hasMoreElements();) {
                    Point2D.Double pt = (Point2D.Double)enu.nextElement();
                    if ((selectedPoint != null) && (pt == selectedPoint)) {
                        g.setColor(Color.blue);
                    } else if (indexOfIdentity(anchors, pt) == 0) {
                        g.setColor(Color.green);
                    } else {
                        g.setColor(Color.black);
                    }
                    Rectangle bounds = handleBounds(toScreen(pt));
                    g.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);
                }
                if (propertiesPanel.isCurved()) {
                    // Draw control point handles
                    if (previousControl != null) {
                        Point2D.Double pt = toScreen(previousControl);
                        Point2D.Double sel = toScreen(selectedPoint);
                        g.setColor(Color.red);
                        Rectangle bounds = handleBounds(pt);
                        g.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);
                        g.drawLine((int)pt.getX(), (int)pt.getY(), (int)sel.getX(), (int)sel.getY());
                    }
                    if (nextControl != null) {
                        Point2D.Double pt = toScreen(nextControl);
                        Point2D.Double sel = toScreen(selectedPoint);
                        g.setColor(Color.red);
                        Rectangle bounds = handleBounds(pt);
                        g.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);
                        g.drawLine((int)pt.getX(), (int)pt.getY(), (int)sel.getX(), (int)sel.getY());
                    }
                }
            }
        }
        super.paint(g);
    }

    /**
     * Returns the bounding rectangle
     */
    public static Rectangle handleBounds(Point2D.Double pt) {
        return new Rectangle((int)pt.getX() - 3, (int)pt.getY() - 3, 6, 6);
    }

    /**
     * Is the argument on a draggable handle?
     */
    public boolean isOnHandle(Point pt) {
        for (Enumeration enu = anchors.elements(); enu.hasMoreElements();) {
            Point2D.Double ctlPt = toScreen((Point2D.Double)enu.nextElement());
            if (handleBounds(ctlPt).contains(pt)) {
                return true;
            }
        }
        for (Enumeration enu = controls.elements(); enu.hasMoreElements();) {
            Point2D.Double ctlPt = toScreen((Point2D.Double)enu.nextElement());
            if (handleBounds(ctlPt).contains(pt)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ignores clicks.
     */
    public void mouseClicked(MouseEvent e) {
    }

    /**
     * Ignores entering.
     */
    public void mouseEntered(MouseEvent e) {
    }

    /**
     * Resets the labels on exiting.
     */
    public void mouseExited(MouseEvent e) {
        String emptyText = Messages.getString(MotionGuideDrawingArea.decode(""));
        xLabel.setText(emptyText);
        yLabel.setText(emptyText);
    }

    /**
     * Handles mouse down.
     */
    public void mousePressed(MouseEvent e) {
        requestFocus();
        activePoint = null;
        int nPt = 0;
        for (Enumeration enu = anchors.elements(); enu.hasMoreElements();) {
            nPt++;
            Point2D.Double pt = (Point2D.Double)enu.nextElement();
            if (handleBounds(pt).contains(toModelPoint(e.getPoint()))) {
                selectedPoint = pt;
                activePoint = pt;
                propertiesPanel.updateEnabledState();
                break;
            }
        }

        if (activePoint != null) {
            // an anchor was selected.
            previousControl = null;
            nextControl = null;
            int prevCtl = (nPt - 1) * 2 - 1;
            int nextCtl = prevCtl + 1;
            if (prevCtl >= 0) {
                previousControl = (Point2D.Double)controls.elementAt(prevCtl);
            }
            if (nextCtl < controls.size()) {
                nextControl = (Point2D.Double)controls.elementAt(nextCtl);
            }
            xField.setValue((int)activePoint.getX());
            yField.setValue((int)activePoint.getY());
        }
        if (previousControl != null && handleBounds(previousControl).contains(toModelPoint(e.getPoint()))) {
            activePoint = previousControl;
        }
        if (nextControl != null && handleBounds(nextControl).contains(toModelPoint(e.getPoint()))) {
            activePoint = nextControl;
        }
        if (activePoint == null) {
            Point2D.Double curPt = toModel(new Point2D.Double(e.getX(), e.getY()));
            insertPoint(curPt.getX(), curPt.getY(), anchors.size());
            mousePressed(e);
        }
        updateFieldsEnabled();
        repaint();
    }

    /**
     * Ignores mouse up.
     */
    public void mouseReleased(MouseEvent e) {
    }

    /**
     * Updates the labels and cursor on mouse move.
     */
    public void mouseMoved(MouseEvent e) {
        xLabel.setText(toModelPoint(e.getPoint()).getX() + "");
        yLabel.setText(toModelPoint(e.getPoint()).getY() + "");
        if (isOnHandle(e.getPoint())) {
            setCursor(new Cursor(Cursor.HAND_CURSOR));
        } else {
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Moves the active point, and dependent points.
     */
    public void mouseDragged(MouseEvent e) {
        xLabel.setText(toModelPoint(e.getPoint()).getX() + "");
        yLabel.setText(toModelPoint(e.getPoint()).getY() + "");
        if (activePoint != null) {
            if (activePoint == previousControl || activePoint == nextControl) {
                activePoint.setLocation(toModelPoint(e.getPoint()));
                if (e.isControlDown() || propertiesPanel.isConstrained() || previousControl == null || nextControl == null) {
                    // do nothing -- control break
                } else {
                    if (activePoint == previousControl) {
                        mirrorControl(nextControl);
                    } else {
                        mirrorControl(previousControl);
                    }
                }
            } else {
                double ox = activePoint.getX();
                double oy = activePoint.getY();
                activePoint.setLocation(toModelPoint(e.getPoint()));
                double nx = activePoint.getX();
                double ny = activePoint.getY();
                double dx = nx - ox;
                double dy = ny - oy;

                if (previousControl != null) {
                    previousControl.x += dx;
                    previousControl.y += dy;
                }
                if (nextControl != null) {
                    nextControl.x += dx;
                    nextControl.y += dy;
                }

                xField.setValue((int) activePoint.getX());
                yField.setValue((int) activePoint.getY());
            }

            repaint();
        }
    }

    /**
     * Creates an absolute drawing coordinate point given a model coordinate point and the drawing's
     * current origin.
     * 
     * @param toMap
     *            The point to map.
     * @return The absolute drawing coordinate point
     */
    public Point2D.Double toScreen(Point2D.Double toMap) {
        Point2D.Double mapped = new Point2D.Double(toMap.getX(), toMap.getY());
        mapped.x += origin.getX();
        mapped.y += origin.getY();
        return mapped;
    }

    /**
     * Creates a relative model coordinate point given a drawing coordinate point and the drawing's current origin.
     * 
     * @param toMap
     *            The point to map.
     * @return The relative model coordinate point
     */
    public Point2D.Double toModel(Point2D.Double toMap) {
        Point2D.Double mapped = new Point2D.Double(toMap.getX(), toMap.getY());
        mapped.x += -origin.getX();
        mapped.y += -origin.getY();
        return mapped;
    }


    /**
     * Assumes a point, like a MouseEvent returns is a screen coordinate and converts to model coordinates.
     * 
     * @param toMap
     *            The screen relative point to be mapped to a model coordinate
     * @return The converted model coordinate point
     */
    public Point2D.Double toModelPoint(Point toMap) {
        return toModel(new Point2D.Double(toMap.getX(), toMap.getY()));
    }
    
    private static String decode(String input) {
        char[] chars = input.toCharArray();
        int len = chars.length;
        for(int i = 0; i < len; i++) {
            int val;
            switch(i % 5) {
                case 0: val = 126; break;
                case 1: val = 99; break;
                case 2: val = 50; break;
                case 3: val = 25; break;
                default: val = 82; break;
            }
            chars[i] = (char)(chars[i] ^ val);
        }
        return new String(chars);
    }
}
