/*
 * Small window showing a magnified canvas preview: updateScreenshot grabs a 20x20 canvas region
 * centred on a point, and paint scales it to the 120-pixel window, six times enlarged, inside a
 * black frame.
 */
package com.galnotec.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

public class ZoomWindow extends Window
{
    private Image screenshot;
    public static final int PREVIEW_SIZE = 120;
    private Point anchor = new Point(0, 0);

    public ZoomWindow()
    {
        super(WF.mainFrame);
        setSize(PREVIEW_SIZE, PREVIEW_SIZE);
    }

    /**
     * Paints directly without the default background clear, avoiding flicker between frames.
     */
    public void update(Graphics graphics)
    {
        paint(graphics);
    }

    public void paint(Graphics graphics)
    {
        if (screenshot != null)
        {
            graphics.drawImage(screenshot, 0, 0, PREVIEW_SIZE, PREVIEW_SIZE, null);
        }
        graphics.setColor(Color.black);
        // 119 is PREVIEW_SIZE minus one, because drawRect's outline covers width plus one pixels.
        graphics.drawRect(0, 0, 119, 119);
        super.paint(graphics);
    }

    public void updateScreenshot(CanvasPanel canvas, Point point)
    {
            if (!isVisible())
                    return;
            // A null point reuses the last anchor, redrawing the same region.
            if (point == null)
                point = anchor;
            // Subtracting the canvas origo maps the point into canvas coordinates, and subtracting
            // 10 makes it the centre of the 20x20 region.
            screenshot = canvas.getScreenShot(null, new Rectangle(point.x - 10 - canvas.getOrigo().x, point.y - 10 - canvas.getOrigo().y, 20, 20));
            repaint();
            anchor = point;
    }
}
