/*
 * Paints a motion guide path as an overlay on its container when the display mode is ALWAYS_SHOW,
 * or ACTIVE_SHOW while active. It first stretches a cached one-pixel translucent white image over
 * the container's bounds. It then draws a segment between each pair of consecutive anchors from
 * the wob's properties, either as a straight line or as a cubic curve through two control points.
 * Serialization defers to the superclass: write failures are wrapped in IOException, and read
 * failures are only printed.
 */
package wobs.motionguide;

import com.galnotec.gui.WF;
import com.galnotec.project.OperatorAreaModel;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Point2D;
import java.awt.image.MemoryImageSource;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Description: <P>
 * Operator area of the MotionGuide WOB; draws the motion guide path over a
 * translucent overlay.
 * </p>
 *
 */
public class MotionGuideOperatorArea extends OperatorAreaModel implements Externalizable {
    /*
     * For Serialization.
     */
    static final long serialVersionUID = 970725903686821L;

    /**
     * The mask image.
     */
    Image transImg;

    /**
     * {@inheritDoc}
     */
    @Override
    public void paint(Graphics g, JComponent aContainer, boolean active) {
        if (getDisplayMode() == ALWAYS_SHOW || (getDisplayMode() == ACTIVE_SHOW && active)) {
            // The overlay image is built on the first paint that shows the guide, then reused on
            // later paints.
            if (transImg == null) {
                int pix[] = new int[1];
                // The default ARGB model reads this as white with alpha 0x70 out of 0xFF, so it is
                // partly transparent.
                pix[0] = 0x70FFFFFF;
                transImg = WF.mainFrame.createImage(new MemoryImageSource(1, 1, pix, 0, 1));
            }

            int w = aContainer.getBounds().width;
            int h = aContainer.getBounds().height;

            // Scaling the 1x1 image to w by h tints the whole container before the path is drawn
            // on top.
            g.drawImage(transImg, 0, 0, w, h, aContainer);

            if (getDisplayMode() == ALWAYS_SHOW || (getDisplayMode() == ACTIVE_SHOW && active)) {
                MotionGuideProperties currProp = (MotionGuideProperties)getWobModel().getWobProperties();
                Vector anchors = currProp.getPoints();
                Vector controls = currProp.getCPoints();

                Graphics2D currDrawGraphics = (Graphics2D)g;
                currDrawGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);

                if (anchors.size() >= 1) {
                    // Segments are anchors minus one, so with a single anchor the loop body never
                    // runs and only the tint shows.
                    int maxSeg = anchors.size() - 1;
                    for (int i = 0; i < maxSeg; i++) {
                        Point2D.Double anchor1 = (Point2D.Double)anchors.elementAt(i);
                        Point2D.Double anchor2 = (Point2D.Double)anchors.elementAt(i + 1);
                        // Segment i takes controls 2i and 2i+1; for example, segment 2 uses
                        // controls 4 and 5.
                        Point2D.Double ctl1 = (Point2D.Double)controls.elementAt(i * 2);
                        Point2D.Double ctl2 = (Point2D.Double)controls.elementAt((i * 2) + 1);
                        // In line mode the controls are fetched but unused, and coordinates are
                        // truncated to int for drawLine.
                        if (!currProp.isBezierMode()) {
                            currDrawGraphics.drawLine((int)(anchor1.x), (int)(anchor1.y),
                                    (int)(anchor2.x), (int)(anchor2.y));
                        } else {
                            currDrawGraphics.draw(new CubicCurve2D.Double(anchor1.getX(), anchor1.getY(),
                                    ctl1.getX(), ctl1.getY(), ctl2.getX(), ctl2.getY(), anchor2.getX(), anchor2.getY()));
                        }
                    }
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // Any exception from the superclass write, checked or not, is rethrown as an IOException
        // that keeps the original as its cause.
        try {
            super.writeExternal(out);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void readExternal(ObjectInput in) {
        // This method declares no exception, so failures, including a ClassCastException when in
        // is not an ObjectInputStream, are printed and not passed to the caller.
        try {
            super.readExternal((ObjectInputStream)in);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
