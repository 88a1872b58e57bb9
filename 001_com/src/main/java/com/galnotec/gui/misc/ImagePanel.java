/*
 * Loads an image file, waits for it to finish loading, copies its ARGB pixels into an array, and
 * rebuilds the shown image from that array. The blue mask, the disabled gray image and the
 * transparency check all work from that pixel array, so they need a successful load first. paint
 * scales the image to fit the component with its aspect ratio kept, centres it, and can mirror it
 * on either axis.
 */
package com.galnotec.gui.misc;

import com.galnotec.gui.WF;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.File;

import javax.swing.GrayFilter;
import javax.swing.JComponent;

public class ImagePanel extends JComponent {
  private Image image;
  /**
   * Pixels are stored row-major in default ARGB, width*height of them, and serve as the source for
   * every derived image.
   */
  private int[] pixels;
  private int width, height;
  private Dimension preferredSize;
  boolean verticalFlip = false;
  boolean horizontalFlip = false;

  public Image getImage() {
    return image;
  }

  public boolean isImageLoaded() {
    return (image != null);
  }

  /**
   * Only records the flag, which takes effect on the next paint.
   */
  public void flipV(boolean selected) {
    verticalFlip = selected;
  }

  public void flipH(boolean selected) {
    horizontalFlip = selected;
  }

  public ImagePanel(File imageFile) {
    setImageFile(imageFile);
  }

  public ImagePanel(File imageFile, Dimension d) {
    setImageFile(imageFile, d);
  }

  public ImagePanel() {

  }

  public void setToBlueMask(boolean flag) {
    // With the flag false the image is rebuilt from the original pixels, which removes an earlier
    // mask.
    int[] newPixels = pixels;
    if (flag) {
      newPixels = new int[width * height];
      for (int i = 0; i < pixels.length; i++) {
        // Moves the alpha byte into blue and makes the pixel opaque: 0x80FF0000 becomes
        // 0xFF000080, so transparency shows as blue intensity.
        newPixels[i] = (255 << 24) | (pixels[i] >>> 24);
      }
    }
    image = Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(width, height, newPixels, 0, width));
    repaint();
  }

  @Override
  public void setEnabled(boolean flag) {
    // Always rebuilt from the original pixels, so re-enabling also drops any blue mask.
    Image img = Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(width, height, pixels, 0, width));
    if (flag) image = img;
    else image = GrayFilter.createDisabledImage(img);
    super.setEnabled(flag);
    repaint();
  }

  public boolean containsTransparency() {
    for (int i = 0; i < pixels.length; i++) {
      // True as soon as any pixel's alpha is not 0xFF: 0xFE123456 masks to 0xFE000000.
      if ((pixels[i] & ~0xFFFFFF) != 0xFF000000) return true;
    }
    return false;
  }

  public void setImageFile(File imageFile) {
    setImageFile(imageFile, null);
  }

  public void setImageFile(File imageFile, Dimension newSize) {
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    try {
      image = toolkit.createImage(imageFile.toURL());
      if (newSize != null) {
        // Scaling happens before tracking and grabbing, so width, height and pixels describe the
        // scaled size.
        image = image.getScaledInstance(newSize.width, newSize.height, Image.SCALE_SMOOTH);
      }
      MediaTracker tracker = new MediaTracker(WF.mainFrame);
      tracker.addImage(image, 0);
      // Blocks until loading finishes, so getWidth and getHeight return real sizes rather than -1.
      tracker.waitForID(0);
      width = image.getWidth(WF.mainFrame);
      height = image.getHeight(WF.mainFrame);
      pixels = new int[width * height];
      PixelGrabber pg = new PixelGrabber(image, 0, 0, width, height, pixels, 0, width);
      pg.grabPixels();
      image = toolkit.createImage(new MemoryImageSource(width, height, pixels, 0, width));
    } catch (Exception e) {
      // On failure the error is printed, and any fields already assigned keep their new values.
      System.out.println(":" + e);
    }
  }

  @Override
  public void update(Graphics g) {
    // Paints directly without clearing the background first.
    paint(g);
  }

  @Override
  public void setPreferredSize(Dimension d) {
    preferredSize = d.getSize();
  }

  @Override
  public Dimension getPreferredSize() {
    if (preferredSize == null)
      return getImageDimension();
    else return preferredSize;
  }

  public Dimension getImageDimension() {
    if (image != null) {
      return new Dimension(image.getWidth(WF.mainFrame), image.getHeight(WF.mainFrame));
    } else return new Dimension(0, 0);
  }

  @Override
  public void paint(Graphics g) {
    if (image != null) {
      int w = getSize().width;
      int h = getSize().height;
      // The smaller ratio makes the image fit. A 400x100 image in a 200x200 panel gets min(0.5, 2)
      // = 0.5, drawn at 200x50 with q = 75.
      double scale = Math.min((double) w / (double) image.getWidth(this), (double) h / (double) image.getHeight(this));
      int aw = (int) (scale * (double) image.getWidth(this));
      int ah = (int) (scale * (double) image.getHeight(this));
      int p = (w - aw) / 2;
      int q = (h - ah) / 2;

      Point s = new Point(0, 0);
      Point t = new Point(image.getWidth(this), image.getHeight(this));

      Point a = new Point(p, q);
      Point b = new Point(p + aw, q + ah);
      // Swapping destination corners makes drawImage mirror the image along that axis.
      if (verticalFlip) {
        a.translate(0, ah);
        b.translate(0, -ah);
      }
      if (horizontalFlip) {
        a.translate(aw, 0);
        b.translate(-aw, 0);
      }
      g.drawImage(image, a.x, a.y, b.x, b.y, s.x, s.y, t.x, t.y, this);
    }
    super.paint(g);
  }

}
