/*
 * Draws a 16x16 icon into the bottom-right corner of the active scene's stage and places a
 * clickable, hand-cursor component over it. The icon is built once in the constructor from per-row
 * packed colour indices, draw copies it into the stage pixels, and updateBounds keeps the
 * component aligned with the icon when the container is scaled. A click asks the core to open
 * error page 10. tryoutSleep separately shows a five-second countdown screen.
 */
package com.galnotec.player;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;

public class Tocl extends Component implements ToclInterface {

    private Core core;

    private int[][] iconPixels = null;

    public Tocl(Core core) {
        this.core = core;
        buildIconPixels();
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
        setCursor(new Cursor(Cursor.HAND_CURSOR));
        // Adding itself to the display container is what makes the component receive mouse clicks.
        core.getDisplay().getAwtContainer().add(this);
    }

    private Rectangle getIconBounds()
    {
        // Two pixels in from the right and bottom edges of the stage.
        return new Rectangle(core._getActiveScene().stageSize.width - 18, core._getActiveScene().stageSize.height - 18, 16, 16);
    }

    public void draw()
    {
        Rectangle r = getIconBounds();
        for (int y = 0; y < 16; y++) {
            // Each row lands at stageWidth*(r.y+y)+r.x in the stage's flat pixel array.
            System.arraycopy(iconPixels[y], 0, core._getActiveScene().getStageImage().getPixels(), core._getActiveScene().stageSize.width * (r.y + y) + r.x, 16);
        }
    }

    public void updateBounds()
    {
        if (core._getActiveScene() != null) {
            Dimension parentSize = getParent().getSize();
            double scaleX = ((double) parentSize.width) / core._getActiveScene().stageSize.width;
            double scaleY = ((double) parentSize.height) / core._getActiveScene().stageSize.height;
            Rectangle r = getIconBounds();
            // Maps stage coordinates to the parent's size; a 400-wide stage in an 800-wide parent
            // gives x=(400-18)*2=764 and width 32.
            setBounds((int) (r.x * scaleX), (int) (r.y * scaleY), (int) (r.width * scaleX), (int) (r.height * scaleY));
        }
    }

    protected void processMouseEvent(MouseEvent event)
    {
        if (event.getID() == MouseEvent.MOUSE_CLICKED) {
             core.openErrorPage(10);
        }
    }

    private void buildIconPixels()
    {
        final long iconRLE[] = {};
        final int colors[] = {};

        iconPixels = new int[16][16];
        for (int y = 0; y < 16; y++) {
            // Each long holds 16 four-bit colour indices; the lowest nibble is the rightmost
            // pixel, so a low nibble of 3 gives pixel 15 the colour colors[3].
            long rle = iconRLE[y];
            for (int x = 15; x >= 0; x--) {
                iconPixels[y][x] = colors[(int) (rle & 15)];
                rle >>= 4;
            }
        }
    }

    public static void tryoutSleep(Core core)
    {
        Component awtContainer = core.getDisplay().getAwtContainer();
        Image image = awtContainer.createImage(awtContainer.getSize().width, awtContainer.getSize().height);
        // Component.createImage returns null while the container is not displayable; then there is
        // no countdown.
        if (image == null) {
            return;
        }
        Graphics g = image.getGraphics();
        long endTime = System.currentTimeMillis() + 5 * 1000;
        // Redraws about every 50 ms until five seconds pass or the core is destroyed.
        while (true) {
            long time = System.currentTimeMillis();
            if (time >= endTime || core.destroyed) {
                break;
            }
            // Rounds up, so 4200 ms left shows "5".
            String seconds = (1 + (endTime - time) / 1000) + "";

            g.setColor(Color.white);
            g.fillRect(0, 0, core.stageWidth, core.stageHeight);

            String tryoutStr = decode("");
            Font font = new Font(decode(""), Font.BOLD, 16);
            g.setFont(font);
            FontMetrics fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
            int fontHeight = fontMetrics.getDescent() + fontMetrics.getAscent();
            int tryoutWidth = fontMetrics.stringWidth(tryoutStr);
            int boxHeight = 2 * fontHeight + fontMetrics.getLeading();
            Rectangle r = new Rectangle((core.stageWidth - tryoutWidth) / 2, (core.stageHeight - boxHeight) / 2, tryoutWidth, boxHeight);
            g.setColor(Color.lightGray);
            g.fillRect(r.x - 10, r.y - 10, r.width + 20, r.height + 20);
            g.setColor(Color.black);
            g.drawRect(r.x - 10, r.y - 10, r.width + 20, r.height + 20);
            g.drawString(tryoutStr, r.x, r.y + fontMetrics.getAscent());
            // The second line holds the seconds, centred using the width of '8'.
            g.drawString(seconds, (core.stageWidth - fontMetrics.charWidth('8')) / 2, r.y + fontHeight + fontMetrics.getAscent());

            core.getDisplay()._showImage(image);
            core.sleep(50);
        }

    }

    /**
     * XORs each character with a repeating five-value key.
     */
    private static String decode(String str) {
        char c[] = str.toCharArray();
        for (int i = 0, l = str.length(); i < l; i++) {
            c[i] ^= (new int[]{113, 91, 117, 29, 67})[i % 5];
        }
        return new String(c);
    }

}
