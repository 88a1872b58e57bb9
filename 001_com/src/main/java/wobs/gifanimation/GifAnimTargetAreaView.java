/*
 * Paints the element's image into its area using the fill mode stored in GifAnimProperties. The
 * image is cached and fetched again from the properties' image panel only when the file name
 * changes. Mode 3 tiles the image, 1 stretches it, 2 centres it at its original size, and 0 scales
 * it to fit while keeping its aspect ratio.
 */
package wobs.gifanimation;

import com.galnotec.project.TargetAreaView;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

public class GifAnimTargetAreaView extends TargetAreaView
{
  private String lastImageKey = "";
  private Image image;

  public void paintContents(Graphics g) {
    GifAnimProperties properties = (GifAnimProperties)_getWobModel().getWobProperties();

    if ((this.image == null) || (!properties.getFileName().equals(this.lastImageKey))) {
      this.image = properties.getImagePanel().getImage();
      this.lastImageKey = properties.getFileName();
    }
    if (properties.getApplyMethod() == 3) {
      Rectangle bounds = getBounds();
      // Tiles start at the top-left corner, and the last row and column are clipped at the bounds.
      for (int y = 0; y < bounds.height; y += this.image.getHeight(null)) {
        for (int x = 0; x < bounds.width; x += this.image.getWidth(null)) {
          g.drawImage(this.image, x, y, null);
        }
      }
    } else if (properties.getApplyMethod() == 1) {
      g.drawImage(this.image, 0, 0, getBounds().width, getBounds().height, null);
    } else if (properties.getApplyMethod() == 2) {
      Rectangle bounds = getBounds();
      // When the image is larger than the area the offsets go negative, so it is cropped evenly:
      // width 100 with an image 140 wide gives x = -20.
      int x = (bounds.width - this.image.getWidth(null)) / 2;
      int y = (bounds.height - this.image.getHeight(null)) / 2;
      g.drawImage(this.image, x, y, null);
    } else if (properties.getApplyMethod() == 0) {
      Rectangle bounds = getBounds();

      double scaleW = (double) bounds.width / this.image.getWidth(null);
      double scaleH = (double) bounds.height / this.image.getHeight(null);
      // The smaller factor makes the whole image fit. With bounds 200x100 and a 50x50 image, the
      // factors are 4 and 2, the scale is 2, the result is 100x100 and it is drawn at x 50, y 0.
      double scale = Math.min(scaleW, scaleH);

      int scaledWidth = (int)(scale * this.image.getWidth(null));
      int scaledHeight = (int)(scale * this.image.getHeight(null));

      int scaledX = (bounds.width - scaledWidth) / 2;
      int scaledY = (bounds.height - scaledHeight) / 2;

      Point p1 = new Point(0, 0);
      Point p2 = new Point(this.image.getWidth(null), this.image.getHeight(null));
      Point p3 = new Point(scaledX, scaledY);
      Point p4 = new Point(scaledX + scaledWidth, scaledY + scaledHeight);

      g.drawImage(this.image, p3.x, p3.y, p4.x, p4.y, p1.x, p1.y, p2.x, p2.y, null);
    }
  }
}
