/*
 * Player-side image component: loads either an image named by a core property or its own resource,
 * can turn its alpha into a blue-channel mask, and draws it into the target rectangle with apply
 * method 0 (fit), 1 (stretch), 2 (1:1, centred or cropped) or 3 (tiled). readData sets the
 * options, prepareForSceneRender drops the image when the property's name changes, and paint
 * reloads it through cip. Inport 1 sets rotation, inport 2 stores an alpha-mask reference and
 * inport 3 renders the component into a new image that is sent out as a SceneWob.
 */
package wobs.image.player;

import com.galnotec.player.PlayerTools;
import com.galnotec.player.WfGraphics;
import com.galnotec.player.WfImage;
import com.galnotec.player.Wob;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.DataInputStream;
import java.io.PrintStream;

import wobs.number.player.NumberWob;
import wobs.scene.player.SceneWob;

public class ImageWob extends Wob {
	// image
	private WfImage image;

	/**
	 * Cached by cip from the loaded image and used as the full source rectangle in paint.
	 */
	private int imageWidth, imageHeight;
	private boolean alphaFromMask;
	private boolean antiAlias = true;

	/**
	 * Last image name read from the property named by propertyName; cip builds the resource name
	 * from it.
	 */
	public String externalImageName;

	// other properties
	public int applyMethod;

	// external image property name
	private String propertyName;
	/**
	 * Both are reused across paint calls; drawCoords holds destination x, y, width and height.
	 */
	private Rectangle sourceBounds = new Rectangle();
	double[] drawCoords = new double[4];

	// Object Methods

	public ImageWob() {
	}

	public void init() {
	}

	public void _ancestorDeactivated() {
		super._ancestorDeactivated();
	}

	// Memory Methods

	public int getMemoryUsage() {
		int memory = 0;
		if (image != null) {
			memory += image.getMemoryUsage();
		}
		return memory;
	}

	public void printMemoryUsageInfo(PrintStream printStream) {
		printStream.println((decrypt("")) 
				+ (image != null ? ("" + PlayerTools.cutDecimals(image.getMemoryUsage() / (1024.0 * 1024.0), 3))
						: "") + (decrypt("")));
	}

	// Visual methods

	public void prepareForSceneRender() {
		super.prepareForSceneRender();
		// An empty propertyName means the image is not driven by a core property.
		if (!propertyName.equals("")) {
			String imageName = (String) getCore().getProperty(propertyName);
			if (imageName != null) {
				// Only a changed name clears the image, so the next paint reloads it through cip.
				if (!imageName.equals(externalImageName)) {
					externalImageName = imageName;
					image = null;
					repaint();
				}
			}
		}
	}

	public void cip() {
		// The core stays paused while loading; both exits call _pause(false), and any new early
		// return must too.
		getCore()._pause(true);
		if (!propertyName.equals("") && (String) getCore().getProperty(propertyName) != null) {
			image = getCore()._getResourceManager().getWFImage((decrypt("")) + externalImageName);
		} else {
			image = _getWfImage("");
		}

		if (image == null) {
			getCore()._pause(false);
			return;
		}
		imageWidth = image.getWidth();
		imageHeight = image.getHeight();

		if (alphaFromMask) {
			int[] pixels = image.getPixels();
			for (int i = 0; i < pixels.length; ++i) {
				// move the alpha value into the blue channel and make the pixel opaque
				pixels[i] = pixels[i] >>> 24 | 0xFF000000;
			}
		}

		getCore()._pause(false);
	}

	public void paint(Graphics g) {
		WfGraphics wfg = (WfGraphics) g;
		if (image == null) {
			cip();
		}
		// cip can leave image null when no resource is found, so paint draws nothing.
		if (image == null) {
			return;
		}
		// draw image
		drawCoords[0] = (0.0);
		drawCoords[1] = (0.0);
		drawCoords[2] = (_getTargetRectangle().getWidth());
		drawCoords[3] = (_getTargetRectangle().getHeight());
		sourceBounds.setBounds(0, 0, imageWidth, imageHeight);
		if (applyMethod == 0) {
			// keep source ratio at all costs
			if (imageWidth * getBounds().height >= imageHeight * getBounds().width) {
				// use width of target rect as reference
				double drawHeight = Math.max(1.0,
						imageHeight * (_getTargetRectangle().getWidth() / imageWidth));
				drawCoords[1] = ((_getTargetRectangle().getHeight() - drawHeight) / 2);
				drawCoords[3] = (drawHeight);
			} else {
				// use height of target rect as reference
				double drawWidth = Math.max(1.0,
						imageWidth * (_getTargetRectangle().getHeight() / imageHeight));
				drawCoords[0] = ((_getTargetRectangle().getWidth() - drawWidth) / 2);
				drawCoords[2] = (drawWidth);
			}
		} else if (applyMethod == 1) {
			// stretch
			// normal behaviour
		} else if (applyMethod == 2) // 1:1 pixel ratio
		{
			// A larger image is cropped to a centred window; a smaller one is offset instead.
			// Bounds 100 wide: a 300-wide image gives source x 100, a 60-wide image gives
			// destination x 20.
			sourceBounds = new Rectangle(0, 0, Math.min(getBounds().width, imageWidth),
					Math.min(getBounds().height, imageHeight));
			drawCoords[2] = (sourceBounds.width);
			drawCoords[3] = (sourceBounds.height);
			if (getBounds().width < imageWidth) {
				sourceBounds.x = ((imageWidth - getBounds().width) / 2);
			} else {
				drawCoords[0] = (drawCoords[0] + (getBounds().width - imageWidth) / 2);
			}
			if (getBounds().height < imageHeight) {
				sourceBounds.y = ((imageHeight - getBounds().height) / 2);
			} else {
				drawCoords[1] = (drawCoords[1] + (getBounds().height - imageHeight) / 2);
			}
		}
		// The mask registered by inport 2 is reapplied on every paint, but only once its pixels
		// are initiated.
		WfImage alpha = _getImageRef(0);
		wfg.setAntiAliasing(antiAlias);
		if (alpha != null && alpha._pixelsInitiated()) {
			image.setAlphaFromBlueMask(alpha);
		}
		if (applyMethod == 3) {
			// tile the image
			wfg.drawTiledWfImage(image, 0.0, 0.0, getBounds().width, getBounds().height, 100.0);
		} else {
			wfg.drawWfImage(image, drawCoords[0], drawCoords[1], drawCoords[0] + drawCoords[2],
					drawCoords[1] + drawCoords[3], sourceBounds.x, sourceBounds.y, sourceBounds.x + sourceBounds.width,
					sourceBounds.y + sourceBounds.height, 100.0);
		}
	}

	public void processInportEvent(Wob source, int index) {
		super.processInportEvent(source, index);
		if (index == 1) // rotation
		{
			// Degrees become negated radians, so 90 gives -π/2; repaint runs once under the old
			// angle and once under the new one.
			double rot = -((NumberWob) source)._value * Math.PI / 180.0;
			if (rot != _getTargetRectangle().getAngle()) {
				repaint();
				_getTargetRectangle().setAngle(rot);
				repaint();
			}
			return;
		}

		if (index == 2) // alpha mask
		{
			_addRef(0, source);
			repaint();
		}

		if (index == 3) // capture
		{
			if (image == null) {
				cip();
			}
			if (image == null) {
				return;
			}

			// The capture fills a component-sized image with opaque black, paints into it and
			// sends the result on outport 1.
			WfImage im = new WfImage(getSize().width, getSize().height, getCore(), 1);
			im._fill(0xff000000);

			paint(im._getGraphics());

			SceneWob out = new SceneWob(getCore(), im);
			out.setName((decrypt("")));
			out._setOriginInfo(_getPath());
			send(out, 1);
		}
	}

	// I/O methods

	public void readData(DataInputStream dis) {
		try {
			// Reads in a fixed order: one byte for the apply method, two booleans, a UTF property
			// name and a float angle in degrees, converted as in inport 1. After a failure, fields
			// not yet read keep their values.
			applyMethod = dis.read();
			alphaFromMask = dis.readBoolean();
			antiAlias = dis.readBoolean();
			propertyName = dis.readUTF();
			double angle = dis.readFloat();
			_getTargetRectangle().setAngle(-angle * Math.PI / 180.0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/*
	 * Simple XOR method to decode strings
	 */
	private static String decrypt(String originalWord) {
		// XOR with a fixed key per position, so applying it twice returns the input.
		char[] word = originalWord.toCharArray();
		for (int i = 0, n = word.length; i < n; i++) {
			char ch = word[i];
			switch (i % 5) {
			case 0:
				ch ^= 't';
				break;
			case 1:
				ch ^= 0x18;
				break;
			case 2:
				ch ^= 0x0E;
				break;
			case 3:
				ch ^= '{';
				break;
			default:
				ch ^= '*';
				break;
			}
			word[i] = ch;
		}
		return new String(word);
	}

}
