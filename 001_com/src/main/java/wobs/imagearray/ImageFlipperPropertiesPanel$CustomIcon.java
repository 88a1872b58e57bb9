/*
 * Shows an image file at a fixed height of 40 pixels, with its width scaled to keep the image's
 * aspect ratio and cached in width after the first positive result.
 */
package wobs.imagearray;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;

class ImageFlipperPropertiesPanel$CustomIcon extends ImageIcon {

	int width;

	final ImageFlipperPropertiesPanel panel;
	
	public ImageFlipperPropertiesPanel$CustomIcon(ImageFlipperPropertiesPanel panel, String filename) {
		super(filename);
		this.panel = panel;
	}

	@Override
	public final int getIconHeight() {
		return 40;
	}

	@Override
	public final int getIconWidth() {
		if (width < 1) {
			Image image = getImage();
			// Example: a 200 by 100 image gives 40 * 200 / 100.0 = 80; a result below 1 is worked
			// out again on the next call.
			width = (int) (40 * image.getWidth(null) / (float) image.getHeight(null));
		}
		return width;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		Image image = getImage();
		if (width < 1) {
			width = (int) (40 * image.getWidth(c) / (float) image.getHeight(c));
		}
		g.drawImage(image, x, y, width, 40, c);
	}
}
