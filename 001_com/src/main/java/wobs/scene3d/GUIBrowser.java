/*
 * Supplies images and textures to the scene player and leaves its other browser duties empty.
 * loadTexture checks a cache keyed by the image and alpha names together; on a miss it calls
 * loadImage for both and caches the new Texture3D. loadImage tries the name as a URL first, then
 * as a file in the temp files folder, waits for AWT to finish loading it, and copies its pixels
 * into a WfImage. The scene methods only print a message and return null; the status, text and URL
 * methods do nothing.
 */
package wobs.scene3d;

import com.galnotec.player.WfImage;
import com.galnotec.utils.WFConstants;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.PixelGrabber;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.JLabel;

import wobs.scene3d.player.Browser;
import wobs.scene3d.player.Texture3D;
import wobs.scene3d.player.X3DScene;
import wobs.scene3d.util.Utils;

/**
 * Browser implementation for the GUI; loads textures from URLs or from the temp files folder.
 */

public class GUIBrowser implements Browser {
	/**
	 * Entries are added by loadTexture and never removed here, so each texture stays alive as long
	 * as this browser does.
	 */
	private Hashtable textureCache = new Hashtable();

	public GUIBrowser() {
	}

	/**
	 * Opens a stream to the given resource, or returns null on failure.
	 */
	public synchronized InputStream getResource(URL url) {
		// Stays null when openStream throws, so callers must check for null before reading.
		InputStream returnStream = null;
		try {
			returnStream = url.openStream();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnStream;
	}

	private WfImage loadImage(String name) {
		if (name != null && !name.endsWith("") && !name.endsWith("")) {
			WfImage retImage = null;
			URL url = null;
			// Opening and closing a stream checks that the URL is reachable; if the stream comes
			// back null, url is cleared so the temp-folder fallback below runs.
			try {
				url = new  URL(name);
				InputStream is = url.openStream();
				if (is == null) {
					url = null;
				} else {
					is.close();
				}
			}
			catch (Exception e) {
			}
			if (url == null) {
				// From here on, name holds the cleaned form, so the ending check and the error log
				// below see the cleaned name.
				name = Utils.cleanName(name);
				try {
					url = new URL(WFConstants.TMPFILES_FOLDER.toURI().toURL(), name);
				} catch (Exception e1) {
				}
			}
			if (url != null) {
				try {
					Image theImage = Toolkit.getDefaultToolkit().getImage(url);
					// MediaTracker needs a Component to watch loading. waitForID blocks until the
					// image has loaded or failed, so the sizes read next are final.
					MediaTracker tracker = new MediaTracker(new JLabel());
					tracker.addImage(theImage, 0);
					tracker.waitForID(0);
					int width = theImage.getWidth(null);
					int height = theImage.getHeight(null);

					// A failed load leaves the sizes unknown, and getWidth then returns -1, so
					// retImage stays null.
					if (width > 0 && height > 0) {
						// One ARGB int per pixel in row-major order, with scansize equal to width;
						// for a 4x2 image that is 8 ints, and pixel (x, y) sits at y*4+x.
						int[] gdata = new int[width * height];
						PixelGrabber grabber = new PixelGrabber(theImage, 0, 0, width, height, gdata, 0, width);
						grabber.grabPixels();
						if (name.toLowerCase().endsWith(decodeString("")) || name.toLowerCase().endsWith(decodeString(""))) {
							retImage = new WfImage(gdata, width, height, null, 0);
							retImage._setTypeToRGBIfOpaque();
						} else {
							retImage = new WfImage(gdata, width, height, null, 1);
						}
					}
				} catch (Exception e) {
					Utils.logError(decodeString("")+name, e);
				}
			}
			return retImage;
		} else {
			return null;
		}
	}

	/**
	 * Returns the texture for the image and alpha image, cached by both names.
	 */
	public Texture3D loadTexture(String url, String alphaUrl) {
		// Because the key uses both names, one image paired with two different alpha images gives
		// two textures. Either image may be null after loading.
		Texture3D texture = (Texture3D) textureCache.get(url+""+alphaUrl);
		if(texture == null)	{
			WfImage image =	loadImage(url);
			WfImage alphaImage = loadImage(alphaUrl);
			texture = new Texture3D(image, alphaImage);
			textureCache.put(url+""+alphaUrl, texture);
		}
		return texture;
	}

	public void loadURL(String[] url, String[] parameter) {	}

	public X3DScene loadScene(String fullURL) {
		System.out.println(decodeString(""));
		return null;
	}

	public X3DScene getScene() {
		System.out.println(decodeString(""));
		return null;
	}

	public void replaceScene(X3DScene scene2) {
		System.out.println(decodeString(""));
	}

	public void showStatus(String msg) {
	}

	public void displayText(String text) {
	}

	public boolean isStopped() {
		return false;
	}

	/**
	 * Each char is XORed with one of five values picked by its index mod 5, so applying the method
	 * twice restores the input.
	 */
	private static String decodeString(String text) {
		char[] chars = text.toCharArray();
		int len = chars.length;
		for (int i = 0; i < len; i++) {
			int c = chars[i], grd = 0;
			switch (i % 5) {
				case 0: grd = 39; break;
				case 1: grd = 46; break;
				case 2: grd = 84; break;
				case 3: grd = 123; break;
				default: grd = 104; break;
			}
			chars[i] = (char)(c ^ grd);
		} return new String(chars);
	}
}
