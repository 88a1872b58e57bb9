/*
 * Draws the saved motion path over a translucent backing inside the target area. It reads the
 * anchors, the control points and the Bezier flag straight from MotionGuideProperties on every
 * paint, so the saved values are drawn in their stored coordinates, which are relative to the
 * operator area.
 */
package wobs.motionguide;

import com.galnotec.gui.WF;
import com.galnotec.project.TargetAreaView;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Point2D;
import java.awt.image.MemoryImageSource;
import java.util.Vector;

public class MotionGuideTargetAreaView extends TargetAreaView {

    /**
     * Built lazily on the first paint and then reused.
     */
    Image image;

    public MotionGuideTargetAreaView() {
        super();
    }

    @Override
    public void paintContents(Graphics g) {

        if (image == null) {
            int[] pixels = new int[1];
            // The pixel is in the default ARGB format: white with alpha 0x70 (112 of 255), so it
            // is partly transparent.
            pixels[0] = 0x70FFFFFF;
            image = WF.mainFrame.createImage(new MemoryImageSource(1, 1, pixels, 0, 1));
        }

        // Stretches the one pixel over the whole view to tint it.
        g.drawImage(image, 0, 0, getBounds().width, getBounds().height, this);

        MotionGuideProperties props = (MotionGuideProperties) _getWobModel().getWobProperties();
        Vector anPoints = props.getPoints();
        Vector ctPoints = props.getCPoints();
        Graphics2D g2d = (Graphics2D) g;

        // Antialiasing smooths the drawn lines and curves.
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);


        // Zero or one anchor gives no segments, so only the tint is drawn.
        if (anPoints.size() >= 1) {
            int pathNum = anPoints.size() - 1;
            for (int i = 0; i < pathNum; i++) {
                Point2D.Double anPoint0 = (Point2D.Double) anPoints.elementAt(i);
                Point2D.Double anPoint1 = (Point2D.Double) anPoints.elementAt(i + 1);
                Point2D.Double cnPoint0 = (Point2D.Double) ctPoints.elementAt(2 * i);
                Point2D.Double cnPoint1 = (Point2D.Double) ctPoints.elementAt(2 * i + 1);
                if (!props.isBezierMode()) {
                    // Straight mode truncates the anchors to int pixels; curved mode draws with
                    // double precision.
                    g2d.drawLine((int) anPoint0.x, (int) anPoint0.y, (int) anPoint1.x, (int) anPoint1.y);
                } else {

                    g2d.draw(new CubicCurve2D.Double(anPoint0.getX(), anPoint0.getY(), cnPoint0.getX(), cnPoint0.getY(), cnPoint1.getX(), cnPoint1.getY(), anPoint1.getX(), anPoint1.getY()));
                }

            }
        }
    }

}
