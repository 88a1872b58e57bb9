/*
 * Renders single characters with antialiasing through Graphics2D for TextWindowWob. load builds an
 * ARGB band image with createImage, then, for each glyph it has no row for, calls
 * createCharacterPixels. That method draws the character white onto the cleared image and copies
 * its pixels into the owner's fontPixels entry for that glyph.
 */
package wobs.textwindow.player;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;

// Java 2 only code, used for antialiased glyph rendering
class TextWindowWob$Java2Specific {
    private final TextWindowWob owner;
	TextWindowWob$Java2Specific(TextWindowWob owner) {
        this.owner = owner;
	}
    public void createCharacterPixels(Font font, FontMetrics fm, Image bandImg, int i, char ch, int w, int h) {
        Graphics2D g2d = (Graphics2D) bandImg.getGraphics();
        g2d.setFont(font);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // Clearing to transparent first keeps the previous glyph from showing through.
        g2d.setComposite(AlphaComposite.Clear);
        g2d.fillRect(0,0,500,500);
        g2d.setColor(Color.white);
        g2d.setComposite(AlphaComposite.Src);
        g2d.drawString(""+ch, 0, fm.getMaxAscent());
        PixelGrabber pg = null;
        try {
            // fontPixels[i] must already hold w*h ints; rows are written with stride w, starting
            // from the image's top-left corner.
            pg = new PixelGrabber(bandImg, 0,0, w,h, owner.fontPixels[i], 0, w);
            pg.grabPixels();
        } catch (Exception e) {
            // glyph stays blank
        }
    }
    private Image createBufferedImage(int width, int height) {
        return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }
    static Image createImage(TextWindowWob$Java2Specific java2Helper, int maxAdvance, int lineHeight) {
        return java2Helper.createBufferedImage(maxAdvance, lineHeight);
    }
}
