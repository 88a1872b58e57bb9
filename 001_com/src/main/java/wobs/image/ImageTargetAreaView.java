/*
 * Draws the model's image into this view in one of four layouts chosen by
 * ImageProperties.getApplyMethod(): 0 fits it at its aspect ratio and centres it, 1 stretches it,
 * 2 centres it at natural size and 3 tiles it. The image comes from the properties' image panel
 * and is cached until the image name or the blue-mask flag changes.
 */
package wobs.image;

import com.galnotec.project.TargetAreaView;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

public class ImageTargetAreaView extends TargetAreaView {

	/**
	 * The cached image is valid only for the name and flag saved beside it; paintContents fetches
	 * it again when either differs or nothing is cached yet.
	 */
	private Image cachedImage;
	private String cachedImageKey = "";
	private boolean cachedFlag;
	
	public void _init() {
	}

	public void paintContents(Graphics g) {
		
		ImageProperties imgProps = (ImageProperties) _getWobModel().getWobProperties();

		if (cachedImage == null || !imgProps.getImageName().equals(cachedImageKey) || imgProps.isBlueMask() != cachedFlag) {
			cachedImage = imgProps.getImagePanel().getImage();
			cachedImageKey = imgProps.getImageName();
			cachedFlag = imgProps.isBlueMask();
		}

		if (imgProps.getApplyMethod() == 3) {
			// tile
			Rectangle bounds = getBounds();
			// Steps by whole image sizes from the top-left; with a 250-wide view and a 100-wide
			// image, tiles start at x = 0, 100 and 200, and the last one is clipped.
			for (int y = 0; y < bounds.height; y += cachedImage.getHeight(null))
			{
				for (int x = 0; x < bounds.width; x += cachedImage.getWidth(null))
					g.drawImage(cachedImage, x, y, null);
			}
		} else if (imgProps.getApplyMethod() == 1) {
			// stretch
			g.drawImage(cachedImage, 0, 0, getBounds().width, getBounds().height, null);
		} else if (imgProps.getApplyMethod() == 2) {
			// center
			Rectangle bounds = getBounds();
			// Offsets go negative when the image is larger, cropping it equally on both sides; a
			// 300-wide image in a 200-wide view starts at x = -50.
			int startX = (bounds.width - cachedImage.getWidth(null)) / 2;
			int startY = (bounds.height - cachedImage.getHeight(null)) / 2;
			g.drawImage(cachedImage, startX, startY, null);
		} else if (imgProps.getApplyMethod() == 0) {
			
			// Example: a 400x300 view and an 800x400 image give ratios 0.5 and 0.75, so 0.5 is
			// used, the image is drawn at 400x200 and startY is 50.
			Rectangle bounds = getBounds();
			// calculate the ratio between image and the target rectangle
			// we need the minimum ratio so things fit into the frame
			double ratio = Math.min(
					((double)bounds.width / cachedImage.getWidth(null)), 
					((double)bounds.height / cachedImage.getHeight(null)));
			
			// scale and center image
			int scaledWidth = (int)(ratio * cachedImage.getWidth(null));
			int scaledHeight = (int)(ratio * cachedImage.getHeight(null));
			int startX = (bounds.width - scaledWidth) / 2;
			int startY = (bounds.height - scaledHeight) / 2;

			// The whole source image (p1 to p2) is mapped onto the scaled destination rectangle
			// (p3 to p4).
			Point p1 = new Point(0,0);
			Point p2 = new Point(cachedImage.getWidth(null), cachedImage.getHeight(null));
			Point p3 = new Point(startX, startY);
			Point p4 = new Point(startX + scaledWidth, startY + scaledHeight);
			
			g.drawImage(cachedImage, p3.x, p3.y, //dx1, dy1
					p4.x, p4.y, //dx2, dy2
					p1.x, p1.y, //sx1, sy1
					p2.x, p2.y, //sx2, sy2
					null);	
		}		
		
	}
}
