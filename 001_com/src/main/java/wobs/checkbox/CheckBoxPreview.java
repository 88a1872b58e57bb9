/*
 * Draws one mode's icon image, with its label image right beside it, each centered vertically.
 * reloadImages reloads both files from the owner without caching, then updates the preferred size.
 * Nothing is painted while disabled or when no icon is loaded.
 */
package wobs.checkbox;

import com.galnotec.gui.WF;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JComponent;

class CheckBoxPreview extends JComponent {

  Image leftImage = null;
  Image rightImage = null;


  private CheckBoxModeConfigurator owner;

  public CheckBoxPreview(CheckBoxModeConfigurator owner) {

    this.owner = owner;
  }

  /**
   * Width is the sum of both widths and height is the taller of the two. A 16x16 icon with a
   * 100x20 label gives 116x20.
   */
  public Dimension getContentSize() {
    int width = 0;
    if (leftImage != null)
      width += leftImage.getWidth(this);
    if (rightImage != null)
      width += rightImage.getWidth(this);

    int height = 0;
    if (leftImage != null)
      height += leftImage.getHeight(this);
    if (rightImage != null)
      height = Math.max(rightImage.getHeight(this), height);
    return new Dimension(width, height);
  }

  public void reloadImages() {

    // Left image: checkbox images.

    if (owner.getIconFile() == null) leftImage = null;
    else {
      leftImage = WF.getNonCachedImage(owner.getIconFile());
    }

    // Right image: label images.

    if (owner.getLabelFile() == null) rightImage = null;
    else {
      rightImage = WF.getNonCachedImage(owner.getLabelFile());
    }
    updateSize();
  }


  private void updateSize() {

    // The preferred size never drops below 100x50, even when no image is loaded.
    int width = Math.max(100, getContentSize().width);
    int height = Math.max(50, getContentSize().height);
    setPreferredSize(new Dimension(width, height));
    invalidate();
    repaint();
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    repaint();
  }

  @Override
  public void paint(Graphics g) {

    // Without an icon, the label is not drawn either, since its x position is the icon's width.
    if (isEnabled() && leftImage != null) {

      // Paint left image (vertically centered).

      int x = 0;
      int y = (getSize().height - leftImage.getHeight(this)) / 2;
      g.drawImage(leftImage, x, y, this);

      // Paint label image (vertically centered).
      if (rightImage != null) {
        x = leftImage.getWidth(this);
        y = (getSize().height - rightImage.getHeight(this)) / 2;
        g.drawImage(rightImage, x, y, this);
      }
    }

    super.paint(g);
  }
}
