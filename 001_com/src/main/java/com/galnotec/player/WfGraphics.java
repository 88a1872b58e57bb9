/*
 * Records standard AWT drawing calls as name and argument pairs, replays them when a frame is
 * finished, and composites WfImage pixels into a target WfImage in software. A caller is expected
 * to call reset, issue drawing calls, then call _finish. On the java11 path, _finish replays the
 * recorded calls into an offscreen AWT image and grabs its pixels, using a key colour or a second
 * pass over white to recover transparency. On the other path, the calls are replayed through a
 * Java2Code graphics once per clip rectangle. The drawWfImage family bypasses recording and writes
 * straight into the shared pixel array, through either an integer axis-aligned copy or a
 * fixed-point scanline rasterizer.
 */
package com.galnotec.player;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.ImageObserver;
import java.text.AttributedCharacterIterator;
import java.util.Enumeration;
import java.util.Vector;

public final class WfGraphics extends Graphics {
	private WfImage image;
	private Core core;
	
	public WfImage _getImage() {
		return image;
	}

	/**
	 * Starts with a target covering the whole image, a single clip equal to the image bounds and a
	 * zero offset, so it can draw before any reset.
	 */
	protected WfGraphics(WfImage image, Core core) {
		this.image = image;
		this.core = core;
		target = new TargetRectangle();
		target.setBounds(0.0, 0.0, image.getWidth(), image.getHeight());
		clips = new Vector();
		clips.addElement(new Rectangle(0, 0, image.getWidth(), image.getHeight()));
		offset = new Point(0, 0);
	}

	/**
	 * Installs the state for the next batch of drawing. The command vector is replaced only when
	 * it already holds entries, because the old vector may be kept as target.lastCommands and must
	 * not be cleared.
	 */
	protected void reset(TargetRectangle target, Point offset, double opacity, Vector clips) {
		this.target = target;
		this.offset = offset;
		this.opacity = opacity;
		this.clips = clips;
		if (commands == null || !commands.isEmpty())
			commands = new Vector();
		initialized = false;
		hasKeyColor = false;
	}

	protected boolean pending = false;

	/**
	 * Only the names, at even indices, are scanned. Drawing happens only if some name differs from
	 * the compared one, so a list holding nothing but those entries leaves the image untouched. In
	 * every case the recorded list is handed to the target for the next frame's comparison, and
	 * the instance returns to the uninitialised state.
	 */
	public void _finish() {
		boolean empty = true;
		for (int i = 0; i < commands.size(); i += 2) {
			if (!((String) commands.elementAt(i)).equals(decode(""))) {
				empty = false;
				break;
			}
		}
		if (!empty) {
			initGraphics();
			if (java11) {
				flushToBuffer();
			} else {
				replayWithClips();
			}
		}
		target.lastCommands = commands;
		commands = new Vector();
		initialized = false;
		hasKeyColor = false;
	}

	/**
	 * Creates the live Graphics lazily and only once per batch. getColor, setColor, setFont and
	 * getFontMetrics therefore also trigger buffer or target creation.
	 */
	private void initGraphics() {
		if (!initialized) {
			if (java11)
				initBufferGraphics();
			else
				initTargetGraphics();
			graphics.setColor(Color.black);
			graphics.setPaintMode();
			initialized = true;
			antiAliasing = true;
			if (!java11)
				Java2Code.setAntialiasing(antiAliasing, graphics);
		}
	}
	
	// Recorded drawing calls, stored as pairs of method name and argument array
	private Vector commands = new Vector();
	private Graphics graphics = null;
	private boolean initialized = false;
	private TargetRectangle target;
	private Point offset;
	private Vector clips;
	private double opacity = 100;
	private boolean antiAliasing = true;
	
	private Image buffer = null;
	private WfImage compatibleImage = null;

	private Image scratch = null;
	/**
	 * Reuses one scratch AWT image and replaces it only when the request is wider or taller than
	 * the current one, so the buffer may be larger than the area drawn.
	 */
	private Image ensureScratchImage(int w, int h) {
		if (scratch == null || scratch.getWidth(null) < w || scratch.getHeight(null) < h)
			scratch = core.getDisplay().getAwtContainer().createImage(w, h);
		return scratch;
	}

	/**
	 * keyRgb is static, so the probe runs once per class. It paints a fixed colour into one pixel
	 * and reads back the stored RGB, so later comparisons use the value the AWT image actually
	 * holds rather than the requested one.
	 */
	private void initBufferGraphics() {
		buffer = ensureScratchImage(target.getIntBounds().width, target.getIntBounds().height);
		graphics = buffer.getGraphics();
		if (keyRgb == 0) {
			int[] pixels = new int[1];
			graphics.setColor(new Color(0x99CC));
			graphics.fillRect(0, 0, 1, 1);
			PlayerTools.grabPixels(buffer, pixels, new Rectangle(0, 0, 1, 1));
			keyRgb = pixels[0] & 0xffffff;
		}
	}

	/**
	 * At full opacity it draws straight onto the image. Otherwise graphics is cleared so a new one
	 * is made for a temporary compatible image, which is first filled with the target region so
	 * that replayWithClips can later blend it back with opacity.
	 */
	private void initTargetGraphics() {
		WfImage target;
		if (opacity == 100) {
			target = image;
		} else {
			graphics = null;
			target = compatibleImage = image._getCompatibleTmpImage();
			target._copyRectFromCompatibleImage(image, this.target.getIntBounds());
		}
		if (graphics == null)
			graphics = Java2Code.createGraphics(target);
	}

	/**
	 * When the commands equal the previous frame's, the cached buffer image is redrawn without
	 * replaying. Otherwise the calls are replayed over the key colour and grabbed into the
	 * target's buffer image. Key pixels become transparent, unless an image or the key colour
	 * itself was drawn; in that case a second replay over white gives the data blendPixels needs.
	 * Clearing buffer and graphics afterwards forces initBufferGraphics to run again next batch.
	 */
	private void flushToBuffer() {
		Rectangle flushRect = new Rectangle(0, 0, target.getIntBounds().width, target.getIntBounds().height);
		if (sameCommands(commands, target.lastCommands)) {
			drawWfImage(target.getBufferImage(core), 0, 0);
		} else {
			graphics.setColor(new Color(keyRgb));
			graphics.fillRect(0, 0, flushRect.width, flushRect.height);
			replayCommands(graphics);
			WfImage result = target.getBufferImage(core);
			PlayerTools.grabPixels(buffer, result.getPixels(), flushRect);
			if (hasKeyColor) {
				graphics.setColor(Color.WHITE);
				graphics.fillRect(0, 0, flushRect.width, flushRect.height);
				replayCommands(graphics);
				int[] whiteBg = core._getTmpIntArray(flushRect.width * flushRect.height);
				PlayerTools.grabPixels(buffer, whiteBg, flushRect);
				blendPixels(result.getPixels(), whiteBg);
			} else {
				clearKeyPixels(result.getPixels());
			}
			drawWfImage(result, 0, 0);
		}
		buffer = null;
		graphics = null;
	}

	/**
	 * Each clip rectangle is intersected with the target bounds shifted by the offset, and the
	 * commands are replayed into a child graphics whose origin is the target corner. Recorded
	 * coordinates are therefore target-relative. With partial opacity the replay went into
	 * compatibleImage, which is then blended onto the image inside the same rectangle.
	 */
	private void replayWithClips() {
		Enumeration e = clips.elements();
		Rectangle bounds = target.getIntBounds();
		bounds.translate(offset.x, offset.y);
		while (e.hasMoreElements()) {
			graphics.setClip(null);
			Rectangle rect = ((Rectangle) e.nextElement()).intersection(bounds);
			if (!rect.isEmpty()) {
				graphics.setClip(rect.x, rect.y, rect.width, rect.height);
				replayCommands(graphics.create(bounds.x, bounds.y, bounds.width, bounds.height));
				if (opacity != 100) {
					Rectangle spriteRect = target.getIntBounds();
					drawAxisAligned(compatibleImage, 0, 0, spriteRect.width, spriteRect.height, spriteRect.x, spriteRect.y, spriteRect.x + spriteRect.width, spriteRect.y + spriteRect.height, rect, 100);
				}
			}
		}
		if (opacity != 100) {
			graphics = null;
			compatibleImage = null;
		}
	}

	// Background color used to detect pixels that were not drawn to
	private static int keyRgb = 0;
	/**
	 * Set when the drawing may contain the key colour, such as images or a colour equal to keyRgb.
	 * In that case clearKeyPixels cannot tell untouched pixels apart, and the white second pass is
	 * used instead.
	 */
	private boolean hasKeyColor = false;
	private static boolean java11 = PlayerTools._isJava11;

	/**
	 * Derives alpha from how much the red channel moved between the two backgrounds, then
	 * un-premultiplies the channels. For example, red 40 in both passes gives alpha 255 and red
	 * stays 255*40/255 = 40. An alpha of zero yields a fully transparent black pixel, which avoids
	 * dividing by zero.
	 */
	private void blendPixels(int[] result, int[] white) {
		int count = result.length;
		for (int i = 0; i < count; i++) {
			int whiteRed = white[i] >> 16 & 255;
			int pixel = result[i];
			int red = pixel >> 16 & 255;
			int green = pixel >> 8 & 255;
			int blue = pixel & 255;
			int alpha = red + 255 - whiteRed;
			if (alpha == 0) {
				red = green = blue = 0;
			} else {
				red = 255 * red / alpha;
				green = 255 * green / alpha;
				blue = 255 * blue / alpha;
			}
			result[i] = alpha << 24 | red << 16 | green << 8 | blue;
		}
	}

	/**
	 * Any pixel whose RGB equals the key colour, whatever its alpha byte, becomes fully
	 * transparent zero.
	 */
	private void clearKeyPixels(int[] array) {
		int size = array.length;
		for (int i = 0; i < size; i++)
			if ((array[i] & 0xffffff) == keyRgb)
				array[i] = 0;
	}

	/**
	 * Two lists match only if they have the same length and the same names and arguments at every
	 * step. int arrays are compared element by element, because array equals is identity. Other
	 * arguments, including colours, fonts and images, use equals, and null matches only null. A
	 * null list never matches.
	 */
	private boolean sameCommands(Vector v1, Vector v2) {
		if (v1 != null && v2 != null && v1.size() == v2.size()) {
			for (int i = 0; i < v1.size(); i += 2) {
				if (!v1.elementAt(i).equals(v2.elementAt(i)))
					return false;
				Object[] b1 = (Object[]) v1.elementAt(i + 1);
				Object[] b2 = (Object[]) v2.elementAt(i + 1);
				if (b1.length != b2.length)
					return false;
				for (int j = 0; j < b1.length; j++) {
					if (b1[j] instanceof int[]) {
						int[] a1 = (int[]) b1[j];
						int[] a2 = (int[]) b2[j];
						if (a1.length != a2.length)
							return false;
						for (int k = 0; k < a1.length; k++)
							if (a1[k] != a2[k])
								return false;
					} else if (b1[j] == null ? b2[j] != null : !b1[j].equals(b2[j])) {
						return false;
					}
				}
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Polygon coordinate arrays are copied at record time, so a caller reusing its arrays cannot
	 * change a recorded command. The copies also let sameCommands compare by content.
	 */
	private static Object copyIntArray(Object v) {
		int[] source = (int[]) v;
		int[] copy = new int[source.length];
		System.arraycopy(v, 0, copy, 0, source.length);
		return copy;
	}

	/**
	 * Each command is invoked by reflection on a class loaded by name. The parameter types are
	 * rebuilt from the boxed arguments: Integer and Boolean map to primitives, images to a common
	 * loaded class, and nulls, such as the observer, to a class chosen by the command name. A
	 * failing call is printed and the remaining commands still run.
	 */
	private void replayCommands(Graphics g) {
		for (int i = 0; i < commands.size(); i += 2) {
			String name = (String) commands.elementAt(i);
			Object[] args = (Object[]) commands.elementAt(i + 1);
			if (name.equals(decode(""))) {
				if (!java11)
					Java2Code.setAntialiasing(((Boolean) args[0]).booleanValue(), g);
			} else {
				Class[] types = new Class[args.length];
				for (int j = 0; j < args.length; j++) {
					Object avj = args[j];
					if (avj instanceof Integer) {
						types[j] = Integer.TYPE;
					} else if (avj instanceof Boolean) {
						types[j] = Boolean.TYPE;
					} else if (args[j] instanceof Image) {
						types[j] = imageClass == null ? (imageClass = loadClass(decode("")))
								: imageClass;
					} else if (args[j] != null) {
						types[j] = args[j].getClass();
					} else if (name.equals(decode(""))) {
						types[j] = nullArgClass == null ? (nullArgClass = loadClass(decode("")))
								: nullArgClass;
					} else {
						types[j] = fallbackClass == null ? (fallbackClass = loadClass(decode("")))
								: fallbackClass;
					}
				}
				try {
					(graphicsClass == null ? (graphicsClass = loadClass(decode("")))
							: graphicsClass).getMethod(name, types).invoke(g, args);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Recorded like any other call, but also remembered in the field, because the software
	 * rasterizer reads antiAliasing directly.
	 */
	public void setAntiAliasing(boolean value) {
		commands.addElement(decode(""));
		commands.addElement(new Object[] {new Boolean(value)});
		this.antiAliasing = value;
	}

	public void clearRect(int x, int y, int width, int height) {
		commands.addElement(decode(""));
		commands.addElement(new Object[] {new Integer(x), new Integer(y), new Integer(width), new Integer(height)});
	}

	public void clipRect(int x, int y, int width, int height) {
		commands.addElement(decode(""));
		commands.addElement(new Object[] {new Integer(x), new Integer(y), new Integer(width), new Integer(height)});
	}

	public void copyArea(int x, int y, int width, int height, int dx, int dy) {
		commands.addElement(decode(""));
		commands.addElement(new Object[] {new Integer(x), new Integer(y), new Integer(width), new Integer(height), new Integer(dx), new Integer(dy)});
	}

	/**
	 * Drawing is deferred, so child graphics and clip queries are not supported here and return
	 * null.
	 */
	public Graphics create() {
		return null;
	}

	public void dispose() {}

	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		commands.addElement(decode(""));
		commands.addElement(new Object[] {new Integer(x), new Integer(y), new Integer(width), new Integer(height), new Integer(startAngle), new Integer(arcAngle)});
	}

	/**
	 * Every drawImage variant marks hasKeyColor, since image pixels may contain the key colour.
	 * Each stores a null observer and returns true at once because nothing is drawn until _finish.
	 */
	public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
		hasKeyColor = true;
		commands.addElement(decode(""));
		commands.addElement(new Object[] {img, new Integer(x), new Integer(y), null});
		return true;
	}

	public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
		hasKeyColor = true;
		commands.addElement(decode(""));
		commands.addElement(new Object[] {img, new Integer(x), new Integer(y), bgcolor, null});
		return true;
	}

	public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
		hasKeyColor = true;
		commands.addElement(decode(""));
		commands.addElement(new Object[] {img, new Integer(x), new Integer(y), new Integer(width), new Integer(height), null});
		return true;
	}

	public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer) {
		hasKeyColor = true;
		commands.addElement(decode(""));
		commands.addElement(new Object[] {img, new Integer(x), new Integer(y), new Integer(width), new Integer(height), bgcolor, null});
		return true;
	}

	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver observer) {
		hasKeyColor = true;
		commands.addElement(decode(""));
		commands.addElement(new Object[] {img, new Integer(dx1), new Integer(dy1), new Integer(dx2), new Integer(dy2), new Integer(sx1), new Integer(sy1), new Integer(sx2), new Integer(sy2), null});
		return true;
	}

	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color bgcolor, ImageObserver observer) {
		hasKeyColor = true;
		commands.addElement(decode(""));
		commands.addElement(new Object[] {img, new Integer(dx1), new Integer(dy1), new Integer(dx2), new Integer(dy2), new Integer(sx1), new Integer(sy1), new Integer(sx2), new Integer(sy2), bgcolor, null});
		return true;
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		commands.addElement(decode(""));
		commands.addElement(new Object[] {new Integer(x1), new Integer(y1), new Integer(x2), new Integer(y2)});
	}

	public void drawOval(int x, int y, int width, int height) {
		commands.addElement(decode(""));
		commands.addElement(new Object[] {new Integer(x), new Integer(y), new Integer(width), new Integer(height)});
	}

	public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		commands.addElement(decode(""));
		commands.addElement(new Object[] {copyIntArray(xPoints), copyIntArray(yPoints), new Integer(nPoints)});
	}

	public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
		commands.addElement(decode(""));
		commands.addElement(new Object[] {copyIntArray(xPoints), copyIntArray(yPoints), new Integer(nPoints)});
	}

	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		commands.addElement(decode(""));
		commands.addElement(new Object[] {new Integer(x), new Integer(y), new Integer(width), new Integer(height), new Integer(arcWidth), new Integer(arcHeight)});
	}

	public void drawString(String str, int x, int y) {
		commands.addElement(decode(""));
		commands.addElement(new Object[] {str, new Integer(x), new Integer(y)});
	}

	public void drawString(AttributedCharacterIterator iterator, int x, int y) {}

	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		commands.addElement(decode(""));
		commands.addElement(new Object[] {new Integer(x), new Integer(y), new Integer(width), new Integer(height), new Integer(startAngle), new Integer(arcAngle)});
	}

	public void fillOval(int x, int y, int width, int height) {
		commands.addElement(decode(""));
		commands.addElement(new Object[] {new Integer(x), new Integer(y), new Integer(width), new Integer(height)});
	}

	public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		commands.addElement(decode(""));
		commands.addElement(new Object[] {copyIntArray(xPoints), copyIntArray(yPoints), new Integer((nPoints))});
	}

	public void fillRect(int x, int y, int width, int height) {
		commands.addElement(decode(""));
		commands.addElement(new Object[] {new Integer(x), new Integer(y), new Integer(width), new Integer(height)});
	}

	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		commands.addElement(decode(""));
		commands.addElement(new Object[] {new Integer(x), new Integer(y), new Integer(width), new Integer(height), new Integer(arcWidth), new Integer(arcHeight)});
	}

	public Shape getClip() {
		return null;
	}

	public Rectangle getClipBounds() {
		return null;
	}

	public Color getColor() {
		initGraphics();
		return graphics.getColor();
	}

	public Font getFont() {
		initGraphics();
		return graphics.getFont();
	}

	public FontMetrics getFontMetrics(Font f) {
		initGraphics();
		return graphics.getFontMetrics(f);
	}

	public void setClip(Shape shape) {
		commands.addElement(decode(""));
		commands.addElement(new Object[] {shape});
	}

	public void setClip(int x, int y, int width, int height) {
		commands.addElement(decode(""));
		commands.addElement(new Object[] {new Integer(x), new Integer(y), new Integer(width), new Integer(height)});
	}

	/**
	 * A null colour is ignored entirely. The colour is applied to the live graphics as well as
	 * recorded, so getColor reflects it before replay.
	 */
	public void setColor(Color c) {
		if (c == null)
			return;
		initGraphics();
		if ((c.getRGB() & 0xffffff) == keyRgb)
			hasKeyColor = true;
		graphics.setColor(c);
		commands.addElement(decode(""));
		commands.addElement(new Object[] {c});
	}

	/**
	 * Applied immediately as well as recorded, so getFont and getFontMetrics see the new font
	 * during recording.
	 */
	public void setFont(Font f) {
		initGraphics();
		graphics.setFont(f);
		commands.addElement(decode(""));
		commands.addElement(new Object[] {f});
	}

	public void setPaintMode() {
		commands.addElement(decode(""));
		commands.addElement(new Object[] {});
	}

	public void setXORMode(Color c) {
		commands.addElement(decode(""));
		commands.addElement(new Object[] {c});
	}

	public void translate(int x, int y) {
		commands.addElement(decode(""));
		commands.addElement(new Object[] {new Integer(x), new Integer(y)});
	}

    /**
     * Interpolates each channel from w2 toward w1 by alphaPart/256, working on two channels per
     * multiply by masking alternate bytes.
     */
    private static final int blendPixel(int alphaPart, int w1, int w2) {
        return (blendGreen(alphaPart, w1, w2) | blendRedBlue(alphaPart, w1, w2));
    }
    
    /**
     * Works on the alpha and green bytes shifted down into the red and blue slots, so the product
     * lands back in the upper byte of each 16-bit half.
     */
    private static final int blendGreen(int alphaPart, int w1, int w2) {
        return ((((w1>>8) & 0xff00ff) - ((w2>>8) & 0xff00ff)) * alphaPart + w2) & 0xff00ff00;
    }
    
    private static final int blendRedBlue(int alphaPart, int w1, int w2) {
       return (((((w1 & 0xff00ff) - (w2 & 0xff00ff)) * alphaPart) >>> 8) + w2) & 0xff00ff;
    }
    
    /**
     * Multiplies all four channels by alpha/256. For example, 0xff804020 at 128 gives 0x7f402010.
     */
    private static final int scalePixel(int w1, int alpha) {
        return ((w1 & 0x00ff00ff) * alpha >> 8) & 0x00ff00ff
               | (((w1 >> 8) & 0x00ff00ff) * alpha) & 0xff00ff00;
    }
    
    /**
     * The source rectangle is the destination size, not the image size. With tiling the rasterizer
     * wraps coordinates modulo the image, so the image repeats instead of stretching.
     */
    public void drawTiledWfImage(WfImage image, double x1, double y1, double w1, double h1, double opacity) {
        drawImageInternal(image, x1, y1, x1 + w1, y1 + h1, 
                          0, 0, w1, h1, opacity, true);
    }
    
    public void drawWfImage(WfImage image, double dx1, double dy1, double dx2, double dy2,
                            double sx1, double sy1, double sx2, double sy2, double opacity) {
        drawImageInternal(image, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, opacity, false);
    }
    
    
	/**
	 * Coordinates are relative to the target rectangle. Each clip rectangle is drawn separately,
	 * and empty ones are skipped.
	 */
	private void drawImageInternal(WfImage image, double dx1, double dy1, double dx2, double dy2,
                                   double sx1, double sy1, double sx2, double sy2, double opacity, boolean tiling) {
        
        /***************************************************************
         * Clip the source rectangle to the image bounds and adjust the
         * destination by linear interpolation.
         **************************************************************/
		if (!tiling) {
			// Example: sx1 = -10, sx2 = 90, dx1 = 0, dx2 = 200 gives a scale of 2, so dx1 becomes
			// 20 and sx1 becomes 0. Tiling skips this step because wrapping relies on source
			// coordinates outside the image.
			if (sx1 < 0) {
				dx1 -= sx1 * ((dx2 - dx1) / (sx2 - sx1));
				sx1 = 0;
			}
			if (sx2 > image.getWidth()) {
				dx2 -= (sx2 - image.getWidth()) * ((dx2 - dx1) / (sx2 - sx1));
				sx2 = image.getWidth();
			}
			if (sy1 < 0) {
				dy1 -= sy1 * ((dy2 - dy1) / (sy2 - sy1));
				sy1 = 0;
			}
			if (sy2 > image.getHeight()) {
				dy2 -= (sy2 - image.getHeight()) * ((dy2 - dy1) / (sy2 - sy1));
				sy2 = image.getHeight();
			}
		}

        // The integer fast path is used only for an unrotated, unscaled, integer-aligned, untiled
        // draw. Any other case goes through the general rasterizer.
        boolean fullClip = false;
        if (target.getAngle() != 0) fullClip = true;
        if (dx2 - dx1 != sx2 - sx1 || dy2 - dy1 != sy2 - sy1) fullClip = true;
        if (isFractional(dx1) || isFractional(dy1) || isFractional(dx2) || isFractional(dy2) ||
            isFractional(sx1) || isFractional(sy1) || isFractional(sx2) || isFractional(sy2)) {
            fullClip = true;
        }
        if (tiling) fullClip = true;
		Enumeration e = clips.elements();
		while (e.hasMoreElements()) {
			Rectangle rect = (Rectangle) e.nextElement();
			if (!rect.isEmpty()) {
				if (fullClip) {
					rasterizeRotated(image, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, target.getAngle(), rect, opacity);
				} else {
					drawAxisAligned(image, (int) dx1, (int) dy1, (int) dx2, (int) dy2, (int) sx1, (int) sy1, (int) sx2, (int) sy2, rect, opacity);
				}
			}
		}
    }

    private boolean isFractional(double val) {
        return Math.floor(val) != val;
    }

    /**
     * Rotates the destination rectangle's corners about its centre into xs and ys, then walks each
     * destination row between the left and right edges of that quad. Source coordinates are
     * stepped in 16.16 fixed point and wrapped at the image size, which also implements tiling.
     * interpolateEdge reads xs and ys, so they must be filled before the row loop starts.
     */
    private void rasterizeRotated(WfImage image, double dx1, double dy1, double dx2, double dy2, 
									double sx1, double sy1, double sx2, double sy2, double angle,
									Rectangle clip, double opacity) {
        
        int[] srcPixels = image.getSharedPixels();
		int srcScanline = image.getWidth();
		boolean premultiplied = image.getImageType() == 2;
		boolean opaque = image.getImageType() == 1;
        double dx = target.getIntBounds().x + offset.x + dx1;
        double dy = target.getIntBounds().y + offset.y + dy1;
        Rectangle surface = new Rectangle(0, 0, this.image.getWidth(), this.image.getHeight());
        // Both opacities are percentages, so 100 and 100 give 256, meaning no scaling, and 50 and
        // 100 give 128. Results of zero or less draw nothing.
        int alpha = (int) (2.56 * this.opacity * opacity / 100.0);
		if (alpha <= 0) return;
		if (xs == null) {
			xs = new double[4];
			ys = new double[4];
		}
        double[] tempx = xs;
        double[] tempy = ys;
        // In the plain path, lineIndex is a row times scanline pixel index, bounded by the array
        // length. In the anti-aliased path, vLine is a 16.16 row coordinate, bounded by the row
        // count shifted left 16.
        int sizeBound = antiAliasing ? (srcPixels.length / srcScanline) << 16  : srcPixels.length;
        int[] destPixels = this.image.getSharedPixels();
        double iod = antiAliasing ? 0.25 : 0.5; //Image offset in destination pixels
        tempx[0] = tempx[3] = dx;
        tempy[0] = tempy[1] = dy;
        tempx[1] = tempx[2] = dx + (dx2 - dx1);
        tempy[2] = tempy[3] = dy + (dy2 - dy1);
        
        boolean validX = false;
        boolean validMaxX = false;
        double minY = 1E20;
        double maxY = -1E20;
        
		double sina = Math.sin(-angle);
		double cosa = Math.cos(-angle);
		int minYPoint = -1;
		int maxYPoint = -1;
		
		/**
		 * Vertices of rotated rectangle
		 */
		for (int i = 0; i < 4; i++) {
			double centerx = dx + (dx2 - dx1) / 2.0;
			double centery = dy + (dy2 - dy1) / 2.0;
			tempx[i] -= centerx;
			tempy[i] -= centery;
            double tempX1 = centerx + (tempx[i] * cosa - tempy[i] * sina - iod);
            double tempY1 = centery + (tempx[i] * sina + tempy[i] * cosa - iod);
			tempx[i] = tempX1;
			tempy[i] = tempY1;
			if (tempx[i] >= clip.x) validX = true;
            if (tempx[i] < clip.x + clip.width) validMaxX = true;
			if (tempy[i] < minY) {
				minY = tempy[i];
				minYPoint = i;
			}
			if (tempy[i] > maxY) {
				maxY = tempy[i];
				maxYPoint = i;
			}
		}
        // Returns early when the quad starts below the clip, when the clip starts above row zero,
        // or when no corner lies right of the clip's left edge or left of its right edge.
        if (minY >= clip.y + clip.height || clip.y < 0 || !validX || !validMaxX) return;
        
		double bady1 = iod - (dx + (dx2 - dx1) / 2.0);
		double bady2 = iod - (dy + (dy2 - dy1) / 2.0);
		// These are source pixels per destination pixel in 16.16. For example, a 50-pixel source
		// across 100 destination pixels gives 32768, half a source pixel per step.
		double du = 65536.0 * (sx2 - sx1) / (dx2 - dx1);
		double dv = 65536.0 * (sy2 - sy1) / (dy2 - dy1);
		
		/**
		 * Fixed point starting values
		 */
		int duyx = (int) (cosa * du); 
		int dvyx = (int) (sina * du); 
		int duxy = (int) (-sina * dv); 
		int dvxy = (int) (cosa * dv); 
        int u = (int) (65536.0 * ((sx1 + sx2) / 2.0) + bady1 * duyx + bady2 * dvyx);
		int v = (int) (65536.0 * ((sy1 + sy2) / 2.0) + bady1 * duxy + bady2 * dvxy);
		
		// With anti-aliasing, columns are half-pixel sub-samples, so the horizontal step per
		// sub-sample is halved.
		if (antiAliasing) {
			duyx /= 2;
			duxy /= 2;
		}
		// The rows run from the floor of the top vertex to one past the bottom vertex, clamped to
		// the clip. pixelY is the start index of the current row in the destination array.
		double yhere = (int) minY;
		double yend = 1 + (int) maxY;
		if (yhere < clip.y) {
			yhere = clip.y;
		}
		int pixelY = (int) yhere * surface.width;
		int clipBiggest = clip.x + clip.width;
		
		if (yend > clip.y + clip.height) yend = clip.y + clip.height;
		
		// A span edge that falls within blastDelta of a pixel boundary is pulled in by one pixel,
		// so barely covered pixels at the edges are not drawn.
		double blastDelta = iod / 2.0;
		int scale = antiAliasing ? 2 : 1;
		while (yhere < yend) {
			// These defaults make an empty span when a row misses the quad or the clip, so the
			// inner loops do nothing.
			int sxMin = 2000;
			int sxMax = 0;
			int sxMinB = 2000;
			int sxMaxB = 0;

			/*
			 * Get source bounds for line
			 */
			double sxMinD = interpolateEdge(minYPoint, maxYPoint, yhere, true) * scale;
			double sxMaxD = interpolateEdge(minYPoint, maxYPoint, yhere, false) * scale;
			if (sxMaxD - sxMinD > 0) {
				/*
				 * In bounds, enforce clip 
				 */
				if (sxMinD < clipBiggest * scale && sxMaxD > clip.x * scale) {
					// Starts at the clip edge when the quad begins left of it, and otherwise at
					// the first whole pixel after the edge.
					sxMin = sxMinD < clip.x * scale ? clip.x * scale : 1 + (int) sxMinD;
					sxMax = 1 + (int) sxMaxD;
					if (sxMin - sxMinD < blastDelta) sxMin += 1;
					if (sxMax - sxMaxD > 1.0 - blastDelta) sxMax -= 1;
				}
			}
			
			/*
			 * Context of line
			 */
			int uLine = (int) (u + duyx * sxMin + dvyx * yhere); 
			int vLine = (int) (v + duxy * sxMin + dvxy * yhere); 
			
			if (!antiAliasing) {
				if (sxMax > clipBiggest) sxMax = clipBiggest;
				int xLoopStart = sxMin + pixelY;
				int xLoopEnd = sxMax + pixelY;
				// Fractional part of v, stepped separately to advance whole source lines
				int fracY = (vLine & 0xFFFF) == 0 ? 0 : (vLine & 0xFFFF) - 65536;
				// The v step is split into whole rows, added as lineStep, and a 16-bit fraction
				// that adds one more scanline each time fracY crosses zero.
				int fracStep = duxy & 0xFFFF;
				int lineIndex = (vLine >> 16) * srcScanline;
				int lineStep = (duxy >> 16) * srcScanline;
				int dIndex = xLoopStart - 1;
				int _u16 = srcScanline << 16;
				while (++dIndex < xLoopEnd) {
					int sColor;
					if (uLine >= _u16 || uLine < 0) uLine = (uLine + _u16) % _u16;
					if (lineIndex >= sizeBound || lineIndex < 0) lineIndex = (lineIndex + sizeBound) % sizeBound;
		            // Premultiplied sources are scaled on all channels. Straight-alpha sources
		            // only have their alpha byte scaled below, and blendPixel weights the colour.
		            if (premultiplied && alpha < 256)
		            	sColor = scalePixel(srcPixels[(uLine >> 16) + lineIndex], alpha);
		            else
		            	sColor = srcPixels[(uLine >> 16) + lineIndex];
					if (opaque)
						sColor |= 0xff000000;
		            int sAlpha = sColor >>> 24;
		            if (!premultiplied && alpha < 256)
		                sAlpha = (sAlpha * alpha) >> 8;
		            if (sAlpha < 255) {
		                if (sAlpha > 0) {
		                	if (premultiplied)
		                		destPixels[dIndex] = scalePixel(destPixels[dIndex], 256 - sAlpha) + sColor;
		                	else
		                		destPixels[dIndex] = blendPixel(sAlpha, sColor | 0xff000000, destPixels[dIndex]);
		                }
		            } else {
		                destPixels[dIndex] = sColor;
		            }
					uLine += duyx;
					lineIndex += lineStep;
					if ((fracY += fracStep) > 0) {
						fracY -= 65536;
						lineIndex += _u16 >> 16;
					}
				}
				srcScanline = _u16 >> 16;
			} else {
				/*
				 * Second sample line half a pixel lower
				 */
				double yhereB = yhere + 0.5;
				double sxMinBD = interpolateEdge(minYPoint, maxYPoint, yhereB, true) * scale;
				double sxMaxBD = interpolateEdge(minYPoint, maxYPoint, yhereB, false) * scale;
				if (sxMaxBD - sxMinBD > 0 && sxMinBD < clipBiggest * scale && sxMaxBD > clip.x * scale) {
					sxMinB = sxMinBD < clip.x * scale ? clip.x * scale : 1 + (int) sxMinBD;
					sxMaxB = 1 + (int) sxMaxBD;
					if (sxMinB - sxMinBD < blastDelta) sxMinB += 1;
					if (sxMaxB - sxMaxBD > 1.0 - blastDelta) sxMaxB -= 1;
				}
				int uLineB = (int) (u + duyx * sxMinB + dvyx * yhereB);
				int vLineB = (int) (v + duxy * sxMinB + dvxy * yhereB);
				int sxMinC = sxMin < sxMinB ? sxMin : sxMinB;
				int sxMaxC = sxMax > sxMaxB ? sxMax : sxMaxB;
				// The start is aligned to an even sub-sample and the end rounded up to even and
				// clamped, so sub-sample pairs map exactly onto destination pixels.
				int i = (sxMinC >> 1) << 1;
				if (sxMaxC % 2 == 1) sxMaxC = (1 + (sxMaxC >> 1)) << 1;
				if (sxMaxC > clipBiggest << 1) sxMaxC = clipBiggest << 1;
				int average = 0;
				boolean firstHalf = true;
				yhere = yhereB - 0.5;
				for (; i < sxMaxC; i++) {
					int dColor = destPixels[(i >> 1) + pixelY];
					int color;
					if (sxMin <= i && i < sxMax) {
						if (uLine >= (srcScanline << 16) || uLine < 0) uLine = (uLine + (srcScanline << 16)) % (srcScanline << 16);
						if (vLine >= sizeBound || vLine < 0) vLine = (vLine + sizeBound) % sizeBound;
						int sColor;
			            if (premultiplied && alpha < 256)
			            	sColor = scalePixel(srcPixels[(uLine >> 16) + (vLine >> 16) * srcScanline], alpha);
			            else
			            	sColor = srcPixels[(uLine >> 16) + (vLine >> 16) * srcScanline];
						if (opaque)
							sColor |= 0xff000000;
			            int sAlpha = sColor >>> 24;
			            if (!premultiplied && alpha < 256)
			                sAlpha = (sAlpha * alpha) >> 8;
						if (sAlpha == 0) {
							color = dColor;
						} else {
							color = sColor;
							if (sAlpha < 255) {
								if (premultiplied)
									color = scalePixel(dColor, 256 - sAlpha) + sColor;
								else
									color = blendPixel(sAlpha, sColor | 0xff000000, dColor);
							}
						}
						uLine += duyx;
						vLine += duxy;
					} else {
						color = dColor;
					}
					if (sxMinB <= i && i < sxMaxB) {
						if (uLineB >= (srcScanline << 16) || uLineB < 0) uLineB = (uLineB + (srcScanline << 16)) % (srcScanline << 16);
						if (vLineB >= sizeBound || vLineB < 0) vLineB = (vLineB + sizeBound) % sizeBound;
						int sColor;
			            if (premultiplied && alpha < 256)
			            	sColor = scalePixel(srcPixels[(uLineB >> 16) + (vLineB >> 16) * srcScanline], alpha);
			            else
			            	sColor = srcPixels[(uLineB >> 16) + (vLineB >> 16) * srcScanline];
						if (opaque)
							sColor |= 0xff000000;
			            int sAlpha = sColor >>> 24;
			            if (!premultiplied && alpha < 256)
			                sAlpha = (sAlpha * alpha) >> 8;
						int colorB;
						if (sAlpha == 0) {
							colorB = dColor;
						} else {
							colorB = sColor;
							if (sAlpha < 255) {
								if (premultiplied)
									colorB = scalePixel(dColor, 256 - sAlpha) + sColor;
								else
									colorB = blendPixel(sAlpha, sColor | 0xff000000, dColor);
							}
						}
						// Each sub-sample adds a quarter of the top and bottom colours. Masking
						// with 0xfefefeff before each halving stops a low bit from carrying into
						// the neighbouring channel.
						average += ((((color & 0xfefefeff) >>> 1) + ((colorB & 0xfefefeff) >>> 1)) & 0xfefefeff) >>> 1;
						uLineB += duyx;
						vLineB += duxy;
					} else {
						average += ((((color & 0xfefefeff) >>> 1) + ((dColor & 0xfefefeff) >>> 1)) & 0xfefefeff) >>> 1;
					}
					// Two horizontal sub-samples make one destination pixel
					if (firstHalf) {
						firstHalf = false;
					} else {
						destPixels[(i >> 1) + pixelY] = average;
						average = 0;
						firstHalf = true;
					}
				}
			}
			yhere += 1.0;
			pixelY += surface.width;
		}
	}
	
	/**
	 * Starting at the top vertex, it walks the quad one way for the left edge and the other way
	 * for the right edge until it reaches the edge spanning y, then interpolates x linearly.
	 * Outside the quad's height it returns 2000 and 0, which leaves the span empty.
	 */
	private double interpolateEdge(int index, int maxYPoint, double y, boolean after) {
		if (y < ys[index] || y > ys[maxYPoint]) return after ? 2000.0 : 0.0; // Out of range
		int oldIndex;
		do {
			oldIndex = index;
			index = (index + (after ? 3 : 1)) % 4;
		} while (y > ys[index]);
		return xs[oldIndex] + (y - ys[oldIndex]) / (ys[index] - ys[oldIndex]) * (xs[index] - xs[oldIndex]);
	}

	/**
	 * Corner coordinates of the rotated quad, reused between calls and shared with
	 * interpolateEdge.
	 */
	private double[] xs, ys;
	
    /**
     * Draws the whole image unscaled at full opacity.
     */
    public void drawWfImage(WfImage image, double x, double y) {
        drawWfImage(image, x, y, x + image.getWidth(), y + image.getHeight(), 
                0, 0, image.getWidth(), image.getHeight(), 100);
    }
    
    /**
     * Stretches the whole image over the given width and height.
     */
    public void drawWfImage(WfImage image, double x, double y, double width, double height) {
        drawWfImage(image, x, y, x + width, y + height, 
                0, 0, image.getWidth(), image.getHeight(), 100);
    }
    
	/**
	 * Copies rows of the clip-intersected destination rectangle. The source row is scaled by the
	 * height ratio and wrapped modulo the image height, while columns map one to one. Image type 1
	 * forces opaque alpha, type 0 blends straight alpha, and other types are composited as
	 * premultiplied, where the destination is scaled by the inverse alpha and the source added.
	 */
	private void drawAxisAligned(WfImage image, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Rectangle clip, double opacity) {
        int[] srcPixels = image.getSharedPixels();
		int srcScanline = image.getWidth();
		int alpha = (int) (2.56 * this.opacity * opacity / 100.0);
		if (alpha <= 0) return;
		int dx = target.getIntBounds().x + offset.x + dx1;
		int dy = target.getIntBounds().y + offset.y + dy1;
		Rectangle drawRect = new Rectangle(dx, dy, dx2 - dx1, dy2 - dy1);
		Rectangle selection = clip.intersection(drawRect);
		if (selection.isEmpty()) return;
		int[] destPixels = this.image.getSharedPixels();
		int sh = image.getHeight();
		for (int i = selection.y; i < selection.y + selection.height; i++) {
			int dIndex = selection.x + i * this.image.getWidth();
			int dIndexEnd = dIndex + selection.width;
			int sIndex = sx1 + selection.x - drawRect.x + ((sy1 + (i - drawRect.y) * (sy2 - sy1) / drawRect.height) % sh) * srcScanline;
			if (image.getImageType() == 1) {
				if (alpha >= 255) {
					while (dIndex < dIndexEnd) {
						destPixels[dIndex] = srcPixels[sIndex] | 0xff000000;
						dIndex++;
						sIndex++;
					}
				} else {
					while (dIndex < dIndexEnd) {
						destPixels[dIndex] = blendPixel(alpha,  srcPixels[sIndex] | 0xff000000, destPixels[dIndex]);
						dIndex++;
						sIndex++;
					}
				}
				
			} else {
				if (image.getImageType() == 0) {
					if (alpha > 255) {
						while (dIndex < dIndexEnd) {
							int sPixel = srcPixels[sIndex];
							if ((sPixel >>> 24) == 0xff) {
								destPixels[dIndex] = sPixel; 
							} else {
								if ((sPixel >>> 24) > 0) {
									destPixels[dIndex] = blendPixel((sPixel >>> 24), sPixel | 0xff000000, destPixels[dIndex]);
								}
							}
							dIndex++;
							sIndex++;
						}
					} else if (image.getImageType() == 0) {
						while (dIndex < dIndexEnd) {
							int sPixel = srcPixels[sIndex];
							int rScaledAlpha = (sPixel >>> 24) * alpha >> 8;
							if (rScaledAlpha > 0) {
								destPixels[dIndex] = blendPixel(rScaledAlpha, sPixel | 0xff000000, destPixels[dIndex]);
							}
							dIndex++;
							sIndex++;
						}
					}
				} else {
					if (alpha > 255) {
						while (dIndex < dIndexEnd) {
							int sPixel = srcPixels[sIndex];
							if ((sPixel >>> 24) == 0xff) {
								destPixels[dIndex] = sPixel; 
							} else {
								if ((sPixel >>> 24) > 0) {
									destPixels[dIndex] = scalePixel(destPixels[dIndex], 256 - (sPixel >>> 24)) + sPixel;
								}
							}
							dIndex++;
							sIndex++;
						}
					} else {
						while (dIndex < dIndexEnd) {
							int sPixel = srcPixels[sIndex];
							sPixel = scalePixel(sPixel, alpha);
							if ((sPixel >>> 24) > 0) {
								destPixels[dIndex] = scalePixel(destPixels[dIndex], 256 - (sPixel >>> 24)) + sPixel;
							}
							dIndex++;
							sIndex++;
						}
					}
				}
			}
		}
	}
    
	/**
	 * Classes used by replayCommands, loaded on first use and then cached.
	 */
	static Class imageClass, nullArgClass, fallbackClass, graphicsClass;
	/**
	 * Converts the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so
	 * callers need no try block.
	 */
	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch(ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
	/**
	 * XORs each character with the key character at the same index modulo 5. An empty input
	 * returns an empty string.
	 */
	private static String decode(String s) {
		char[] data = s.toCharArray();
		for (int i = 0, count = data.length; i < count; i++)
			data[i] ^= "VgLd\2".toCharArray()[i%5];
		return new String(data);
	}
}
