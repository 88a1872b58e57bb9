/*
 * Shows a color as a filled swatch, inset two pixels from the button's edges, with the color's
 * six-digit hex RGB code optionally drawn centred on top. The text color flips between white and
 * black with the swatch's brightness so the code stays readable. The constructors and setColor
 * apply the same brightness rule. Clicks go to a ColorButtonActionListener that is given this
 * button.
 */
package com.galnotec.gui.misc;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JButton;

public class ColorButton extends JButton {
  private Color color;
  boolean showHexText;

  public ColorButton() {
    this(Color.white);
  }

  public ColorButton(Color color) {
    this(color, true);
  }

  public ColorButton(boolean showHexText) {
    this(Color.white, showHexText);
  }

  public ColorButton(Color color, boolean showHexText) {
    this.color = color;
    setPreferredSize(new Dimension(60, 20));
    setMargin(new Insets(1, 5, 1, 1));
    this.showHexText = showHexText;
    // A channel sum below 400 (out of 765) counts as dark and gets white text: pure red gives 255
    // and gets white, gray 200,200,200 gives 600 and gets black.
    if (this.color.getRed() + this.color.getGreen() + this.color.getBlue() < 400) {
      setForeground(Color.white);
    } else
      setForeground(Color.black);
    addActionListener(new ColorButtonActionListener(this));
  }

  public void setColor(Color color) {
    this.color = color;
    if (color.getRed() + color.getGreen() + color.getBlue() < 400) {
      setForeground(Color.white);
    } else
      setForeground(Color.black);
    repaint();
  }

  public Color getColor() {
    return color;
  }

  public static String createHexString(Color c) {
    // getRGB puts alpha in the top byte, so an opaque color gives eight hex digits and
    // substring(2) drops the alpha pair: red 0xFFFF0000 becomes "FF0000".
    return Integer.toHexString(c.getRGB()).substring(2).toUpperCase();
  }

  @Override
  public void paint(Graphics g) {
    super.paint(g);
    // The swatch is painted only while enabled, so a disabled button shows the plain button face
    // under gray text.
    if (isEnabled()) {
      g.setColor(color);
      g.fillRect(2, 2, getSize().width - 4, getSize().height - 4);
    }
    if ((!showHexText)) return;

    if (isEnabled()) {
      g.setColor(getForeground());
    } else {
      g.setColor(Color.gray);
    }
    String label = createHexString(color);

    g.setFont(getFont());

    FontMetrics fm = g.getFontMetrics();
    // This baseline centres the text box vertically. For height 20, ascent 12 and descent 3:
    // (20-15)/2+12 = 14.
    int y = (getSize().height - fm.getAscent() - fm.getDescent()) / 2 + fm.getAscent();
    int x = (getSize().width - fm.stringWidth(label)) / 2;
    g.drawString(label, x, y);
  }
}
