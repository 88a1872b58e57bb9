package wobs.slider;

import com.galnotec.gui.WF;
import com.galnotec.project.TargetAreaView;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;

import javax.swing.ImageIcon;

/**
 * Target area view of the slider.
 */
public class SliderTargetAreaView extends TargetAreaView {

	private Image firstImage = null;

	private Image secondImage = null;

	private String firstImageName = null;

	private String secondImageName = null;

	/**
	 * Loads the slider images if they are not loaded yet or have changed.
	 */
	public void loadImages() {
		SliderProperties progressBarProperties = (SliderProperties) getWobProperties();

		try {
			if (firstImage == null
					|| !firstImageName.equals(progressBarProperties
							.getFirstImageFile().getName())) {
				File firstImageFile = progressBarProperties.getFirstImageFile();
				firstImageName = firstImageFile.getName();

				firstImage = new ImageIcon(firstImageFile.toURI().toURL())
						.getImage();
			}

			if (secondImage == null
					|| !secondImageName.equals(progressBarProperties
							.getSecondImageFile().getName())) {
				File secondImageFile = progressBarProperties.getSecondImageFile();
				secondImageName = secondImageFile.getName();

				secondImage = new ImageIcon(secondImageFile.toURI().toURL())
						.getImage();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tells whether the area is horizontally resizable or not.
	 * 
	 * @return <code>true</code> if the slider is horizontal
	 */
	@Override
	public boolean isHorizontallyResizable() {
		return ((SliderProperties) getWobProperties()).isHorizontal();
	}

	/**
	 * Tells whether the area is vertically resizable or not.
	 * 
	 * @return <code>true</code> if the slider is vertical
	 */
	@Override
	public boolean isVerticallyResizable() {
		return !((SliderProperties) getWobProperties()).isHorizontal();
	}

	/**
	 * Paints the slider track image and, centered on it, the pointer image.
	 * 
	 * @param g
	 *            <code>Graphics</code> object in which the contents are
	 *            painted
	 */
	@Override
	public void paintContents(Graphics g) {
		loadImages();

		SliderProperties sliderProperties = (SliderProperties) getWobProperties();
		Rectangle bounds = getBounds();

		int firstImageWidth = firstImage
				.getWidth(WF.mainFrame);
		int firstImageHeight = firstImage
				.getHeight(WF.mainFrame);
		int secondImageWidth = secondImage
				.getWidth(WF.mainFrame);
		int secondImageHeight = secondImage
				.getHeight(WF.mainFrame);

		if (sliderProperties.isHorizontal()) {
			// Slider is horizontal
			if (bounds.width > firstImageWidth) {
				// Area is wider than the image: both ends are drawn as they
				// are and the middle of the image is stretched between them
				Point leftTopImg = new Point(0, 0);
				Point centerTopImg = new Point(firstImageWidth / 2, 0);
				Point rightTopImg = new Point(firstImageWidth, 0);
				Point centerBottomImg = new Point(centerTopImg.x, centerTopImg.y
						+ firstImageHeight);
				Point rightBottomImg = new Point(rightTopImg.x, rightTopImg.y
						+ firstImageHeight);

				// Left, middle and right image locations
				Point leftTarget = new Point(0, (bounds.height - firstImageHeight)
						/ 2);
				Point centerTarget = new Point(centerTopImg.x, leftTarget.y);
				Point rightTarget = new Point((bounds.width - (firstImageWidth / 2)),
						leftTarget.y);
				Point leftBottomTarget = new Point(0, leftTarget.y
						+ firstImageHeight);
				Point centerBottomTarget = new Point(centerTarget.x,
						leftBottomTarget.y);
				Point rightBottomTarget = new Point(rightTarget.x,
						leftBottomTarget.y);
				Point rightBottomTarget2 = new Point(bounds.width,
						leftBottomTarget.y);

				g.drawImage(firstImage, leftTarget.x, leftTarget.y,
						centerBottomTarget.x, centerBottomTarget.y, leftTopImg.x,
						leftTopImg.y, centerBottomImg.x, centerBottomImg.y, null);

				g.drawImage(firstImage, rightTarget.x, rightTarget.y,
						rightBottomTarget2.x, rightBottomTarget2.y, centerTopImg.x,
						centerTopImg.y, rightBottomImg.x, rightBottomImg.y, null);

				g.drawImage(firstImage, centerTarget.x, centerTarget.y,
						rightBottomTarget.x, rightBottomTarget.y, centerTopImg.x,
						centerTopImg.y, centerBottomImg.x + 1, centerBottomImg.y,
						null);
			} else {
				// Area is not large enough, only parts of the image are drawn
				Point leftTopImg = new Point(0, 0);
				Point centerTopImg = new Point((firstImageWidth
						- (firstImageWidth - bounds.width)) / 2, 0);
				Point centerBottomImg = new Point(centerTopImg.x + (firstImageWidth - bounds.width), 0);
				Point rightTopImg = new Point(firstImageWidth, 0);
				Point centerBottomImg2 = new Point(centerTopImg.x, firstImageHeight);
				Point rightBottomImg = new Point(rightTopImg.x, firstImageHeight);

				// Left, middle and right image locations
				Point leftTarget = new Point(0, (bounds.height - firstImageHeight)
						/ 2);
				Point centerTarget = new Point(bounds.width / 2, leftTarget.y);
				Point rightTarget = new Point(bounds.width, leftTarget.y);
				Point leftBottomTarget = new Point(0, leftTarget.y
						+ firstImageHeight);
				Point centerBottomTarget1 = new Point(centerTarget.x, leftBottomTarget.y);
				Point rightBottomTarget = new Point(rightTarget.x, leftBottomTarget.y);

				g.drawImage(firstImage, leftTarget.x, leftTarget.y,
						centerBottomTarget1.x, centerBottomTarget1.y, leftTopImg.x,
						leftTopImg.y, centerBottomImg2.x, centerBottomImg2.y, null);

				g.drawImage(firstImage, centerTarget.x, centerTarget.y,
						rightBottomTarget.x, rightBottomTarget.y, centerBottomImg.x,
						centerBottomImg.y, rightBottomImg.x, rightBottomImg.y, null);
			}
		} else {
			// Slider is vertical
			if (bounds.height > firstImageHeight) {
				// Area is taller than the image: both ends are drawn as they
				// are and the middle of the image is stretched between them
				Point leftTopImg = new Point(0, 0);
				Point leftCenterImg = new Point(0, firstImageHeight / 2);
				Point leftBottomImg = new Point(0, firstImageHeight);
				Point rightCenterImg = new Point(leftCenterImg.x + firstImageWidth, leftCenterImg.y);
				Point rightBottomImg = new Point(leftBottomImg.x + firstImageWidth, leftBottomImg.y);

				// Top, middle and bottom image locations
				Point topTarget = new Point((bounds.width - firstImageWidth) / 2, 0);
				Point centerTarget = new Point(topTarget.x, leftCenterImg.y);
				Point bottomTarget = new Point(topTarget.x, (bounds.height - (firstImageHeight / 2)));
				Point rightTarget = new Point(topTarget.x + firstImageWidth, topTarget.y);
				Point rightCenterTarget = new Point(rightTarget.x, centerTarget.y);
				Point rightBottomTarget = new Point(rightTarget.x, bottomTarget.y);
				Point rightBottomTarget2 = new Point(rightTarget.x, bounds.height);

				g.drawImage(firstImage, topTarget.x, topTarget.y, rightCenterTarget.x,
						rightCenterTarget.y, leftTopImg.x, leftTopImg.y,
						rightCenterImg.x, rightCenterImg.y, null);

				g.drawImage(firstImage, bottomTarget.x, bottomTarget.y,
						rightBottomTarget2.x, rightBottomTarget2.y, leftCenterImg.x,
						leftCenterImg.y, rightBottomImg.x, rightBottomImg.y, null);

				g.drawImage(firstImage, centerTarget.x, centerTarget.y,
						rightBottomTarget.x, rightBottomTarget.y, leftCenterImg.x,
						leftCenterImg.y, rightCenterImg.x, rightCenterImg.y + 1, null);
			} else {
				// Area is not large enough, only parts of the image are drawn
				Point leftTopImg = new Point(0, 0);
				Point leftCenterImg = new Point(0, (firstImageHeight
						- (firstImageHeight - bounds.height)) / 2);
				Point leftBottomImg = new Point(0, leftCenterImg.y
						+ (firstImageHeight - bounds.height));
				Point leftBottomImg2 = new Point(0, firstImageHeight);
				Point rightCenterImg = new Point(firstImageWidth, leftCenterImg.y);
				Point rightBottomImg = new Point(firstImageWidth, leftBottomImg2.y);

				// Top, middle and bottom image locations
				Point topTarget = new Point((bounds.width - firstImageWidth) / 2, 0);
				Point centerTarget = new Point(topTarget.x, bounds.height / 2);
				Point bottomTarget = new Point(topTarget.x, bounds.height);
				Point rightTarget = new Point(topTarget.x + firstImageWidth, 0);
				Point rightCenterTarget = new Point(rightTarget.x, centerTarget.y);
				Point rightBottomTarget = new Point(rightTarget.x, bottomTarget.y);

				g.drawImage(firstImage, topTarget.x, topTarget.y,
						rightCenterTarget.x, rightCenterTarget.y, leftTopImg.x,
						leftTopImg.y, rightCenterImg.x, rightCenterImg.y, null);

				g.drawImage(firstImage, centerTarget.x, centerTarget.y,
						rightBottomTarget.x, rightBottomTarget.y, leftBottomImg.x,
						leftBottomImg.y, rightBottomImg.x, rightBottomImg.y, null);
			}
		}

		// Draw the pointer image centered in the area
		int firstImageX = (bounds.width - secondImageWidth) / 2;
		int firstImageY = (bounds.height - secondImageHeight) / 2;

		g.drawImage(secondImage, firstImageX, firstImageY, null);		
	}
}
