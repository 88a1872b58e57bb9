/*
 * Draws a one-pixel bevel: top and left in one system color, bottom and right in the other, with
 * the two colors swapped when sunken, so the component looks lowered or raised. Each side can be
 * switched off, and its inset is 1 when drawn and 0 otherwise.
 */
package com.galnotec.gui.misc;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.SystemColor;

import javax.swing.border.Border;

public class LowHighBorder implements Border {
  Insets insets = new Insets(1, 1, 1, 1);
  boolean sunken;
  private boolean[] sides;

  public boolean isBorderOpaque() {
    return true;
  }

  public Insets getBorderInsets(Component c) {
    return insets;
  }

  public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
    // Raised uses the highlight on top and left and the shadow on bottom and right; sunken
    // reverses this.
    if (sunken) g.setColor(SystemColor.controlShadow);
    else g.setColor(SystemColor.controlLtHighlight);
    // The top and left lines stop one pixel short, so the bottom and right lines own those
    // corners.
    if (sides[0]) g.drawLine(x, y, x + width - 2, y); // top
    if (sides[1]) g.drawLine(x, y + 1, x, y + height - 2); // left
    if (sunken) g.setColor(SystemColor.controlLtHighlight);
    else g.setColor(SystemColor.controlShadow);
    if (sides[2]) g.drawLine(x, y + height - 1, x + width - 1, y + height - 1); // bottom
    if (sides[3]) g.drawLine(x + width - 1, y, x + width - 1, y + height - 2); // right
  }

  public LowHighBorder(boolean sunken) {
    this(sunken, true, true, true, true);
  }

  public LowHighBorder(boolean sunken, boolean emptyBorder) {
    // With emptyBorder true only the bottom line remains; with false all four sides are drawn.
    this(sunken, !emptyBorder, !emptyBorder, true, !emptyBorder);
  }

  private int toInt(boolean side) {
    if (side) return 1;
    else return 0;
  }

  public LowHighBorder(boolean sunken, boolean top, boolean left, boolean bottom, boolean right) {
    this.sunken = sunken;
    sides = new boolean[]{top, left, bottom, right};
    insets = new Insets(toInt(top), toInt(left), toInt(bottom), toInt(right));
  }

}
