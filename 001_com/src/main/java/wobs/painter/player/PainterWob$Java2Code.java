/*
 * Drawing helpers for the Java 2 path: createGraphics wraps a WfImage's own int pixel array, so
 * anything drawn through the returned anti-aliased Graphics2D lands directly in the image's
 * pixels.
 */
package wobs.painter.player;

import com.galnotec.player.WfImage;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.WritableRaster;

class PainterWob$Java2Code {
    public static void setStroke(int i, Graphics g) {
        // Cap and join 1 are BasicStroke.CAP_ROUND and JOIN_ROUND, so wide lines get rounded ends.
        BasicStroke basicstroke = new BasicStroke(i, 1, 1);
        ((Graphics2D) g).setStroke(basicstroke);
    }

    public static Graphics createGraphics(WfImage wfimage) {
        // Masks 0xFF0000, 0xFF00, 0xFF and 0xFF000000 read each int as ARGB.
        DirectColorModel directcolormodel = new DirectColorModel(32, 16711680, 65280, 255, -16777216);
        DataBufferInt databufferint = new DataBufferInt(wfimage.getPixels(), wfimage.getPixels().length);
        // Type 3 is DataBuffer.TYPE_INT and the row stride equals the width, so pixel (x, y) is
        // array index y * width + x.
        Raster raster = Raster.createWritableRaster(new SinglePixelPackedSampleModel(3, wfimage.getWidth(),
                wfimage.getHeight(), wfimage.getWidth(), directcolormodel.getMasks()), databufferint, new Point(0, 0));
        BufferedImage bufImg = new BufferedImage(directcolormodel, (WritableRaster) raster, false, null);
        Graphics2D graphics2d = bufImg.createGraphics();
        graphics2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        return graphics2d;
    }
}
