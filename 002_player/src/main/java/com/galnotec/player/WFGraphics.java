/*
 * Records AWT drawing calls as pairs of a method name and an argument array, then replays them on
 * finish and composites the result into the pixel array of a WFImage. Recording methods only
 * append to commands, while setColor, setFont and the getters also use a live target Graphics that
 * prepareTarget creates lazily. In Java 1.1 mode the commands are painted into an offscreen AWT
 * image, read back, given an alpha channel and blended in through the software drawWFImage path.
 * Otherwise they are painted through a Java 2 Graphics once per clip rectangle, via a scratch
 * image when zoom is not 100. A frame runs reset, then drawing calls, then finish, which caches
 * the command list on the TargetRectangle so an identical next frame can reuse its pixels.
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

/**
 * A Graphics implementation on top of a WFImage.
 * It buffers up drawing instructions to replay later.
 *
 * @see Graphics
 * @see WFImage
 */
public final class WFGraphics extends Graphics {
  /**
   * Destination whose pixel array the software paths write into; its size sets the default bounds
   * and clip.
   */
  private WFImage image;

  private Core core;

  protected boolean enabled = false;

  /**
   * Recorded calls as alternating entries: a method-name String at each even index and its
   * Object[] arguments at the next odd index. sameCommands, finish and replayOn all rely on this
   * pairing.
   */
  private Vector commands = new Vector();
  /**
   * Live Graphics used for replay and for answering getColor, getFont and getFontMetrics; null
   * until prepareTarget runs.
   */
  private Graphics target = null;
  private boolean prepared = false;
  /**
   * In Java 1.1 mode, the offscreen image the commands are painted into; it is dropped after each
   * replay.
   */
  private Image buffer = null;
  /**
   * Copy of the bounds region used as the Java 2 drawing surface when zoom is not 100.
   */
  private WFImage scratchImage = null;
  /**
   * Region being painted; it also carries the previous frame's command list and the cached image
   * that replay reuses.
   */
  private TargetRectangle bounds;
  /**
   * Added to the bounds position to turn bounds coordinates into destination coordinates.
   */
  private Point offset;
  /**
   * Destination-space rectangles; every composite is repeated once for each non-empty rectangle.
   */
  private Vector clips;
  /**
   * Percentage. Besides selecting the scratch-image path, it scales the opacity used by drawScaled
   * and drawRotated.
   */
  private double zoom = 100;
  private boolean antiAliasing = true;
  private Image scratchBuffer = null;
  /**
   * Set when a drawn image, or a colour equal to the background key, could leave pixels that the
   * key test cannot separate. This makes replay do the extra white pass.
   */
  private boolean imageDrawn = false;
  /**
   * Background key, measured once and shared by all instances; 0 means it has not been measured
   * yet.
   */
  private static int backgroundRgb = 0;
  private static boolean java11Mode = PlayerTools.isJava11;
  /**
   * Corner coordinates of the rotated quad in drawRotated, kept for interpolateEdge.
   */
  private double[] xs;
  private double[] ys;
  /**
   * Lazily loaded classes used to build the reflective method signatures in replayOn.
   */
  static Class imageClass;
  static Class nullArgClass;
  static Class defaultArgClass;
  static Class graphicsClass;

  public WFImage getImage() {
    return image;
  }

  /**
   * Starts with bounds and a single clip covering the whole image at zero offset, so drawing works
   * before any reset.
   */
  protected WFGraphics(WFImage image, Core core) {
    this.image = image;
    this.core = core;
    this.bounds = new TargetRectangle();
    bounds.setBounds(0.0, 0.0, image.getWidth(), image.getHeight());
    clips = new Vector();
    clips.addElement(new Rectangle(0, 0, image.getWidth(), image.getHeight()));
    offset = new Point(0, 0);
  }

  /**
   * Installs the bounds, offset, zoom and clips for the next frame and discards pending commands.
   * A non-empty list is replaced rather than cleared, so any list object shared elsewhere keeps
   * its contents.
   */
  protected void reset(TargetRectangle bounds, Point offset, double zoom, Vector clips) {
    this.bounds = bounds;
    this.offset = offset;
    this.zoom = zoom;
    this.clips = clips;
    if (commands == null || !commands.isEmpty()) commands = new Vector();
    prepared = false;
    imageDrawn = false;
  }

  public void finish() {
    // Only the names at even indices are scanned. Painting happens only if at least one name
    // differs from the fixed name compared here, so a frame made solely of that command does no
    // rendering.
    boolean emptyPaint = true;

    for (int i = 0; i < commands.size(); i += 2) {
      if (!((String) commands.elementAt(i)).equals(xorDecode(""))) {
        emptyPaint = false;
        break;
      }
    }

    if (!emptyPaint) {
      prepareTarget();

      if (java11Mode)
        replay();
      else
        replayClipped();
    }

    // The list is stored even for a skipped frame so the next replay compares against it. A fresh
    // vector is started instead of clearing this one, which would empty the cached copy too.
    bounds.lastCommands = commands;
    commands = new Vector();
    prepared = false;
    imageDrawn = false;
  }

  /**
   * Runs once per frame. Each fresh target starts black in paint mode with anti-aliasing on,
   * matching the antiAliasing field that the software paths read.
   */
  private void prepareTarget() {
    if (!prepared) {
      if (java11Mode)
        createBuffer();
      else
        initTarget();

      target.setColor(Color.black);
      target.setPaintMode();
      prepared = true;
      antiAliasing = true;
      if (!java11Mode)
        Java2Code.setAntialiasing(antiAliasing, target);
    }
  }

  /**
   * Reuses the scratch image whenever it is at least w by h. The buffer can therefore be larger
   * than the bounds, and callers use only its top-left region.
   */
  private Image ensureBuffer(int w, int h) {
    if (scratchBuffer == null || scratchBuffer.getWidth(null) < w || scratchBuffer.getHeight(null) < h) {
      scratchBuffer = core.getDisplay().getAwtContainer().createImage(w, h);
    }
    return scratchBuffer;
  }

  private void createBuffer() {
    buffer = ensureBuffer(bounds.getIntBounds().width, bounds.getIntBounds().height);
    target = buffer.getGraphics();
    // The key is found by painting one pixel in a fixed colour and reading it back. Comparisons
    // then use the value the buffer actually stores rather than the requested colour.
    if (backgroundRgb == 0) {
      int[] pixel = new int[1];
      target.setColor(new Color(39372));
      target.fillRect(0, 0, 1, 1);
      PlayerTools.grabPixels(buffer, pixel, new Rectangle(0, 0, 1, 1));
      backgroundRgb = pixel[0] & 0xffffff;
    }
  }

  /**
   * At zoom 100 the Graphics draws straight onto this.image and is kept across frames, since that
   * path never clears target. Otherwise a fresh Graphics is made on a temporary copy of the bounds
   * region.
   */
  private void initTarget() {
    WFImage image;
    if (zoom == 100) {
      image = this.image;
    } else {
      target = null;
      image = scratchImage = this.image.getCompatibleTmpImage();
      image.copyRectFromCompatibleImage(this.image, bounds.getIntBounds());
    }
    if (target == null) target = Java2Code.createGraphics2(image);
  }

  /**
   * If the command list matches the previous frame for these bounds, the cached bounds image is
   * composited again without replaying. Otherwise the commands are painted over the background
   * key, read into the bounds image and made transparent. That is done either by clearing
   * key-coloured pixels or, when imageDrawn is set, by a second pass on white from which
   * combineAlpha derives alpha.
   */
  private void replay() {
    Rectangle boundsRect = new Rectangle(0, 0, bounds.getIntBounds().width, bounds.getIntBounds().height);
    if (sameCommands(commands, bounds.lastCommands)) {
      drawWFImage(bounds.getBufferImage(core), 0.0, 0.0);
    } else {
      // Only the bounds-sized corner is filled, because the reused buffer may be larger.
      target.setColor(new Color(backgroundRgb));
      target.fillRect(0, 0, boundsRect.width, boundsRect.height);
      replayOn(target);
      WFImage wfimage = bounds.getBufferImage(core);
      PlayerTools.grabPixels(buffer, wfimage.getPixels(), boundsRect);
      if (imageDrawn) {
        target.setColor(Color.WHITE);
        target.fillRect(0, 0, boundsRect.width, boundsRect.height);
        replayOn(target);
        int[] whitePix = core.getTmpIntArray(boundsRect.width * boundsRect.height);
        PlayerTools.grabPixels(buffer, whitePix, boundsRect);
        combineAlpha(wfimage.getPixels(), whitePix);
      } else {
        clearBackground(wfimage.getPixels());
      }
      drawWFImage(wfimage, 0.0, 0.0);
    }
    // Both are dropped so that the next prepareTarget calls createBuffer again, which sizes the
    // buffer for the new bounds.
    buffer = null;
    target = null;
  }

  /**
   * Bounds are shifted by offset into destination space. For each clip rectangle overlapping them,
   * the clip is reset, narrowed to the overlap, and the commands are replayed on a child Graphics
   * whose origin is the bounds corner, so recorded coordinates are bounds-relative.
   */
  private void replayClipped() {
    Rectangle boundsRect = bounds.getIntBounds();
    boundsRect.translate(offset.x, offset.y);
    Enumeration e = clips.elements();
    while (e.hasMoreElements()) {
      target.setClip(null);
      Rectangle r = ((Rectangle) e.nextElement()).intersection(boundsRect);
      if (!r.isEmpty()) {
        target.setClip(r.x, r.y, r.width, r.height);
        replayOn(target.create(boundsRect.x, boundsRect.y, boundsRect.width, boundsRect.height));
        // When zoomed, the scratch region is composited back into this.image for this clip only;
        // drawScaled derives its opacity from zoom.
        if (zoom != 100) {
          Rectangle rect = bounds.getIntBounds();
          drawScaled(scratchImage, 0, 0, rect.width, rect.height, rect.x, rect.y, rect.x + rect.width, rect.y + rect.height, r, 100);
        }
      }
    }
    // Dropping the scratch target makes the next initTarget build a fresh one on a new copy.
    if (zoom != 100) {
      target = null;
      scratchImage = null;
    }
  }

  // rebuilds the alpha channel from the renderings on the background colour and on white
  private void combineAlpha(int[] streamPix, int[] whitePix) {
    // Only the red channels are compared. Alpha is streamRed + 255 − whiteRed, and each stream
    // channel is divided by alpha/255. Example: streamRed 100 and whiteRed 200 give alpha 155 and
    // red 255·100/155 = 164. Alpha 0 yields a transparent black pixel.
    int count = streamPix.length;
    for (int i = 0; i < count; ++i) {
      int whiteRed = (whitePix[i] >> 16) & 0xff;
      int rgb = streamPix[i];
      int red = (rgb >> 16) & 0xff;
      int green = (rgb >> 8) & 0xff;
      int blue = rgb & 0xff;
      int alpha = red + 255 - whiteRed;
      if (alpha == 0) {
        red = green = blue = 0;
      } else {
        red = (255 * red) / alpha;
        green = (255 * green) / alpha;
        blue = (255 * blue) / alpha;
      }
      streamPix[i] = (alpha << 24) | (red << 16) | (green << 8) | blue;
    }
  }

  /**
   * Any pixel whose RGB equals the key becomes fully transparent 0, including pixels deliberately
   * drawn in that colour; setColor guards against that by setting imageDrawn.
   */
  private void clearBackground(int[] streamPix) {
    int count = streamPix.length;
    for (int i = 0; i < count; ++i) {
      if ((streamPix[i] & 0xffffff) == backgroundRgb)
        streamPix[i] = 0;
    }
  }

  /**
   * Compares two recorded lists pair by pair. Int arrays from polygon calls are compared element
   * by element, because arrays compare by identity; other arguments use equals, with null matching
   * only null. Null lists or different sizes count as different, so the first frame for some
   * bounds always replays.
   */
  private boolean sameCommands(Vector a, Vector b) {
    if (a != null && b != null && a.size() == b.size()) {
      for (int i = 0; i < a.size(); i += 2) {
        if (!a.elementAt(i).equals(b.elementAt(i)))
          return false;
        else {
          Object[] argsA = (Object[]) a.elementAt(i + 1);
          Object[] argsB = (Object[]) b.elementAt(i + 1);
          if (argsA.length != argsB.length) return false;
          for (int j = 0; j < argsA.length; ++j) {
            Object objA = argsA[j];
            Object objB = argsB[j];
            if (objA instanceof int[]) {
              int[] arr1 = (int[]) objA;
              int[] arr2 = (int[]) objB;
              if (arr1.length != arr2.length)
                return false;
              for (int k = 0; k < arr1.length; ++k)
                if (arr1[k] != arr2[k])
                  return false;
            } else {
              if (objA == null ? objB != null : !objA.equals(objB)) {
                return false;
              }
            }
          }
        }
      }
      return true;
    }
    return false;
  }

  /**
   * Snapshots a caller's point array so later changes to it cannot alter the recorded command or
   * its comparison in sameCommands.
   */
  private static Object cloneIntArray(Object intArray) {
    Object arr = null;
    int size = ((int[]) intArray).length;
    int[] box = new int[size];
    System.arraycopy(intArray, 0, box, 0, size);
    return box;
  }


  private void replayOn(Graphics g) {
    for (int i = 0; i < commands.size(); i += 2) {
      String command = (String) commands.elementAt(i);
      Object[] args = (Object[]) commands.elementAt(i + 1);

      // One command name is handled directly as an anti-aliasing toggle, and only outside Java 1.1
      // mode, instead of being invoked by reflection.
      if (command.equals(xorDecode(""))) {
        if (!java11Mode)
          Java2Code.setAntialiasing(((Boolean) args[0]).booleanValue(), g);
      } else {
        // getMethod needs the declared parameter types, so the argument classes are mapped. Boxed
        // Integer and Boolean become the primitive types, and any Image becomes one loaded class
        // regardless of its subclass. A null argument, whose class cannot be read, becomes a named
        // class chosen by the command name.
        Class[] argsType = new Class[args.length];

        for (int j = 0; j < args.length; ++j) {
          Object arg = args[j];
          if (arg instanceof Integer)
            argsType[j] = Integer.TYPE;
          else if (arg instanceof Boolean)
            argsType[j] = Boolean.TYPE;
          else if (args[j] instanceof Image)
            argsType[j] = imageClass == null ? (imageClass = forName(xorDecode(""))) : imageClass;
          else if (args[j] != null)
            argsType[j] = args[j].getClass();
          else
            argsType[j] = command.equals(xorDecode("")) ? (nullArgClass == null ? (nullArgClass = forName(xorDecode(""))) : nullArgClass) : (defaultArgClass == null ? (defaultArgClass = forName(xorDecode(""))) : defaultArgClass);
        }

        // Each command is looked up on the loaded Graphics class and invoked on g; a failure is
        // printed and the remaining commands still run.
        try {
          (graphicsClass == null ? (graphicsClass = forName(xorDecode(""))) : graphicsClass).getMethod(command, argsType).invoke(g, args);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Recorded like other calls, but the field is updated at once so that software composites done
   * before finish use the new setting.
   */
  public void setAntiAliasing(boolean flag) {
    commands.addElement(xorDecode(""));
    commands.addElement(new Object[]{new Boolean(flag)});
    antiAliasing = flag;
  }

  /**
   * Each recording method appends the method name and its arguments, boxed in declaration order,
   * which replayOn turns back into the same call.
   */
  public void clearRect(int x, int y, int width, int height) {
    commands.addElement(xorDecode(""));
    commands.addElement(new Object[]{new Integer(x), new Integer(y), new Integer(width), new Integer(height)});
  }

  public void clipRect(int x, int y, int width, int height) {
    commands.addElement(xorDecode(""));
    commands.addElement(new Object[]{new Integer(x), new Integer(y), new Integer(width), new Integer(height)});
  }

  public void copyArea(int x, int y, int width, int height, int dx, int dy) {
    commands.addElement(xorDecode(""));
    commands.addElement(new Object[]{new Integer(x), new Integer(y), new Integer(width), new Integer(height), new Integer(dx), new Integer(dy)});
  }

  public Graphics create() {
    return null;
  }

  public void dispose() {
  }

  public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
    commands.addElement(xorDecode(""));
    commands.addElement(new Object[]{new Integer(x), new Integer(y), new Integer(width), new Integer(height), new Integer(startAngle), new Integer(arcAngle)});
  }

  /**
   * Marks the frame as containing images, so replay derives alpha from the white pass. It reports
   * true at once because nothing is drawn until finish.
   */
  public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
    imageDrawn = true;
    commands.addElement(xorDecode(""));
    commands.addElement(new Object[]{img, new Integer(x), new Integer(y), observer});
    return true;
  }

  public boolean drawImage(Image img, int x, int y, Color color, ImageObserver observer) {
    imageDrawn = true;
    commands.addElement(xorDecode(""));
    commands.addElement(new Object[]{img, new Integer(x), new Integer(y), color, observer});
    return true;
  }

  public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
    imageDrawn = true;
    commands.addElement(xorDecode(""));
    commands.addElement(new Object[]{img, new Integer(x), new Integer(y), new Integer(width), new Integer(height), observer});
    return true;
  }

  public boolean drawImage(Image img, int x, int y, int width, int height, Color color, ImageObserver observer) {
    imageDrawn = true;
    commands.addElement(xorDecode(""));
    commands.addElement(new Object[]{img, new Integer(x), new Integer(y), new Integer(width), new Integer(height), color, observer});
    return true;
  }

  public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver observer) {
    imageDrawn = true;
    commands.addElement(xorDecode(""));
    commands.addElement(new Object[]{img, new Integer(dx1), new Integer(dy1), new Integer(dx2), new Integer(dy2), new Integer(sx1), new Integer(sy1), new Integer(sx2), new Integer(sy2), observer});
    return true;
  }

  public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color color, ImageObserver observer) {
    imageDrawn = true;
    commands.addElement(xorDecode(""));
    commands.addElement(new Object[]{img, new Integer(dx1), new Integer(dy1), new Integer(dx2), new Integer(dy2), new Integer(sx1), new Integer(sy1), new Integer(sx2), new Integer(sy2), color, observer});
    return true;
  }

  public void drawLine(int x1, int y1, int x2, int y2) {
    commands.addElement(xorDecode(""));
    commands.addElement(new Object[]{new Integer(x1), new Integer(y1), new Integer(x2), new Integer(y2)});
  }

  public void drawOval(int x, int y, int width, int height) {
    commands.addElement(xorDecode(""));
    commands.addElement(new Object[]{new Integer(x), new Integer(y), new Integer(width), new Integer(height)});
  }

  /**
   * Point arrays are copied; nPoints is stored separately so replay passes the same count.
   */
  public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
    commands.addElement(xorDecode(""));
    commands.addElement(new Object[]{cloneIntArray(xPoints), cloneIntArray(yPoints), new Integer(nPoints)});
  }

  public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
    commands.addElement(xorDecode(""));
    commands.addElement(new Object[]{cloneIntArray(xPoints), cloneIntArray(yPoints), new Integer(nPoints)});
  }

  public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
    commands.addElement(xorDecode(""));
    commands.addElement(new Object[]{new Integer(x), new Integer(y), new Integer(width), new Integer(height), new Integer(arcWidth), new Integer(arcHeight)});
  }

  public void drawString(String str, int x, int y) {
    commands.addElement(xorDecode(""));
    commands.addElement(new Object[]{str, new Integer(x), new Integer(y)});
  }

  public void drawString(AttributedCharacterIterator iterator, int x, int y) {
  }

  public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
    commands.addElement(xorDecode(""));
    commands.addElement(new Object[]{new Integer(x), new Integer(y), new Integer(width), new Integer(height), new Integer(startAngle), new Integer(arcAngle)});
  }

  public void fillOval(int x, int y, int width, int height) {
    commands.addElement(xorDecode(""));
    commands.addElement(new Object[]{new Integer(x), new Integer(y), new Integer(width), new Integer(height)});
  }

  public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
    commands.addElement(xorDecode(""));
    commands.addElement(new Object[]{cloneIntArray(xPoints), cloneIntArray(yPoints), new Integer(nPoints)});
  }

  public void fillRect(int x, int y, int width, int height) {
    commands.addElement(xorDecode(""));
    commands.addElement(new Object[]{new Integer(x), new Integer(y), new Integer(width), new Integer(height)});
  }

  public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
    commands.addElement(xorDecode(""));
    commands.addElement(new Object[]{new Integer(x), new Integer(y), new Integer(width), new Integer(height), new Integer(arcWidth), new Integer(arcHeight)});
  }

  public Shape getClip() {
    return null;
  }

  public Rectangle getClipBounds() {
    return null;
  }

  /**
   * Getters query the live target, preparing it first. Because setColor and setFont update that
   * target as well as recording, these values follow the recorded calls.
   */
  public Color getColor() {
    prepareTarget();
    return target.getColor();
  }

  public Font getFont() {
    prepareTarget();
    return target.getFont();
  }

  public FontMetrics getFontMetrics(Font font) {
    prepareTarget();
    return target.getFontMetrics(font);
  }

  public void setClip(Shape shape) {
    commands.addElement(xorDecode(""));
    commands.addElement(new Object[]{shape});
  }

  public void setClip(int x, int y, int width, int height) {
    commands.addElement(xorDecode(""));
    commands.addElement(new Object[]{new Integer(x), new Integer(y), new Integer(width), new Integer(height)});
  }

  public void setColor(Color color) {
    prepareTarget();
    // A colour equal to the background key would be erased by clearBackground, so the white pass
    // is forced instead.
    if ((color.getRGB() & 0xffffff) == backgroundRgb)
      imageDrawn = true;
    target.setColor(color);
    commands.addElement(xorDecode(""));
    commands.addElement(new Object[]{color});
  }

  public void setFont(Font font) {
    prepareTarget();
    target.setFont(font);
    commands.addElement(xorDecode(""));
    commands.addElement(new Object[]{font});
  }

  public void setPaintMode() {
    commands.addElement(xorDecode(""));
    commands.addElement(new Object[]{});
  }

  public void setXORMode(Color color) {
    commands.addElement(xorDecode(""));
    commands.addElement(new Object[]{color});
  }

  public void translate(int x, int y) {
    commands.addElement(xorDecode(""));
    commands.addElement(new Object[]{new Integer(x), new Integer(y)});
  }

  /**
   * Mixes src over dest as dest + (src − dest)·alpha/256 for all four bytes, two lanes at a time.
   * Example per channel: alpha 128, src 200 and dest 100 give 100 + 100·128/256 = 150.
   */
  private static final int blend(int alpha, int src, int dest) {
    return blendRedBlue(alpha, src, dest) | blendGreen(alpha, src, dest);
  }

  /**
   * Works on the top byte and the second-lowest byte, which are alpha and green in ARGB. They are
   * shifted down so that the product lands back in those positions under mask 0xff00ff00.
   */
  private static final int blendRedBlue(int alpha, int src, int dest) {
    return ((((src >> 8) & 0x00ff00ff) - ((dest >> 8) & 0x00ff00ff)) * alpha + dest) & 0xff00ff00;
  }

  /**
   * Works on the other two bytes, red and blue, in place; the product is shifted down 8 bits
   * before dest is added.
   */
  private static final int blendGreen(int alpha, int src, int dest) {
    return (((((src & 0x00ff00ff) - (dest & 0x00ff00ff)) * alpha) >>> 8) + dest) & 0x00ff00ff;
  }

  /**
   * Multiplies each of the four bytes by alpha/256; for example, 0xFF804020 with alpha 128 gives
   * 0x7F402010.
   */
  private static final int scalePixel(int src, int alpha) {
    return ((((src & 0x00ff00ff) * alpha) >> 8) & 0x00ff00ff) | (((((src >> 8) & 0x00ff00ff) * alpha)) & 0xff00ff00);
  }

  /**
   * The source rectangle starts at 0,0 with the destination size and is not clipped to the image.
   * drawRotated wraps source coordinates modulo the image size, which repeats the image.
   */
  public void drawTiledWFImage(WFImage image, double x, double y, double width, double height, double opacity) {
    drawTransformed(image, x, y, x + width, y + height, 0, 0, width, height, opacity, true);
  }

  public void drawWFImage(WFImage image, double x, double y, double x2, double y2, double u, double v, double u2, double v2, double opacity) {
    drawTransformed(image, x, y, x2, y2, u, v, u2, v2, opacity, false);
  }

  private void drawTransformed(WFImage image, double x, double y, double x2, double y2, double u, double v, double u2, double v2, double opacity, boolean tiled) {
    // clip to image bounds to draw a slice
    if (!tiled) {
      // Source edges outside the image are trimmed, and the matching destination edge moves by the
      // same scale. Example: x 0 to 200 with u −10 to 90 has scale 2, so x becomes 20 and u
      // becomes 0.
      if (u < 0) {
        x -= u * ((x2 - x) / (u2 - u));
        u = 0;
      }
      if (u2 > image.getWidth()) {
        x2 -= (u2 - image.getWidth()) * ((x2 - x) / (u2 - u));
        u2 = image.getWidth();
      }
      if (v < 0) {
        y -= v * ((y2 - y) / (v2 - v));
        v = 0;
      }
      if (v2 > image.getHeight()) {
        y2 -= (v2 - image.getHeight()) * ((y2 - y) / (v2 - v));
        v2 = image.getHeight();
      }
    }

    // The integer drawScaled path requires no rotation, a 1:1 size, whole-number coordinates and
    // no tiling; anything else goes through drawRotated.
    boolean scaled = false;

    if (bounds.getAngle() != 0) scaled = true;
    if (x2 - x != u2 - u || y2 - y != v2 - v) scaled = true;
    if (isFractional(x) || isFractional(y) || isFractional(x2) || isFractional(y2) || isFractional(u) || isFractional(v) || isFractional(u2) || isFractional(v2)) scaled = true;
    if (tiled) scaled = true;

    // The image is composited once per clip rectangle, and each call limits its writes to that
    // rectangle.
    Enumeration clipsEnum = clips.elements();
    while (clipsEnum.hasMoreElements()) {
      Rectangle r = (Rectangle) clipsEnum.nextElement();
      if (!r.isEmpty()) {
        if (scaled)
          drawRotated(image, x, y, x2, y2, u, v, u2, v2, bounds.getAngle(), r, opacity);
        else
          drawScaled(image, (int) x, (int) y, (int) x2, (int) y2, (int) u, (int) v, (int) u2, (int) v2, r, opacity);
      }
    }
  }

  private boolean isFractional(double value) {
    return Math.floor(value) != value;
  }

  /**
   * Scan-converts the rotated destination quad row by row and samples the source with 16.16
   * fixed-point steps, compositing into this.image's pixel array. With anti-aliasing, each
   * destination pixel averages four samples taken from two sub-rows and two sub-columns.
   */
  private void drawRotated(WFImage image, double x, double y, double x2, double y2, double u, double v, double u2, double v2, double rot, Rectangle clip, double opacity) {
    int[] src = image.getPixelArray();
    int iw = image.getWidth();
    // Type 2 is composited as premultiplied alpha and type 1 is forced opaque; other types use
    // straight alpha.
    boolean preMultAlpha = image.getImageType() == 2;
    boolean addAlpha = image.getImageType() == 1;
    double dx1 = bounds.getIntBounds().x + offset.x + x;
    double dy1 = bounds.getIntBounds().y + offset.y + y;

    Rectangle backbufferSize = new Rectangle(0, 0, this.image.getWidth(), this.image.getHeight());

    // Opacity scales with zoom. Zoom 100 and opacity 100 give 256, which skips scaling because the
    // checks use op < 256; zoom 50 gives 128.
    int op = (int) (2.56 * zoom * opacity / 100);
    if (op <= 0) return;

    if (xs == null) {
      xs = new double[4];
      ys = new double[4];
    }

    // Wrap limit for the source y position. With anti-aliasing it is the image height in 16.16
    // form, used for py; otherwise it is src.length, used for the row offset in pixel-index units.
    int rh = antiAliasing ? src.length / iw << 16 : src.length;
    int[] dst = this.image.getPixelArray();
    // Sample offset subtracted from the corners: 0.25 puts samples at quarter-pixel centres when
    // supersampling, and 0.5 puts them at pixel centres.
    double aaff = antiAliasing ? .25d : .5d;

    // Before rotation the corners run top-left, top-right, bottom-right, bottom-left;
    // interpolateEdge walks them in this cyclic order.
    xs[0] = xs[3] = dx1;
    xs[1] = xs[2] = dx1 + (x2 - x);
    ys[0] = ys[1] = dy1;
    ys[2] = ys[3] = dy1 + (y2 - y);

    boolean drawStuff2 = false;
    boolean drawStuff = false;
    double minY = 1e20;
    double maxY = -1e20;
    double sin = Math.sin(-rot);
    double cos = Math.cos(-rot);
    int top = -1;
    int bottom = -1;

    // compute rotated points
    for (int n = 0; n < 4; n++) {
      // Each corner is rotated by −rot about the quad centre. top and bottom record the corners
      // with the least and greatest y for the edge walk.
      double cx = dx1 + (x2 - x) / 2d;
      double cy = dy1 + (y2 - y) / 2d;
      xs[n] -= cx;
      ys[n] -= cy;
      double rx = cx + (xs[n] * cos - ys[n] * sin - aaff);
      double ry = cy + (xs[n] * sin + ys[n] * cos - aaff);
      xs[n] = rx;
      ys[n] = ry;
      // drawStuff and drawStuff2 record whether any corner lies right of the clip's left edge and
      // whether any lies left of its right edge.
      if (rx >= clip.x) drawStuff = true;
      if (rx < clip.x + clip.width) drawStuff2 = true;
      if (ry < minY) {
        minY = ry;
        top = n;
      }
      if (ry > maxY) {
        maxY = ry;
        bottom = n;
      }
    }

    // Returns when the quad lies wholly below, wholly left or wholly right of the clip, or when
    // the clip starts above row 0.
    if (minY >= clip.y + clip.height || clip.y < 0 || !drawStuff || !drawStuff2) return;

    double ox = aaff - (dx1 + (x2 - x) / 2d);
    double oy = aaff - (dy1 + (y2 - y) / 2d);
    // Source units per destination pixel, in 16.16. idx and idy are the source steps for one
    // destination x, and xy and yy the steps for one destination y, which together form the
    // inverse rotation.
    double scaleX = 65536d * (u2 - u) / (x2 - x);
    double scaleY = 65536d * (v2 - v) / (y2 - y);
    int idx = (int) (cos * scaleX);
    int xy = (int) (sin * scaleX);
    int idy = (int) (-sin * scaleY);
    int yy = (int) (cos * scaleY);

    // 16.16 fixed point source position of the destination origin
    int fx = (int) (65536d * ((u + u2) / 2d) + ox * idx + oy * xy);
    int fy = (int) (65536d * ((v + v2) / 2d) + ox * idy + oy * yy);

    // In anti-aliased mode x advances in half pixels, so the per-x steps are halved.
    if (antiAliasing) {
      idx /= 2;
      idy /= 2;
    }

    // Rows are limited to the quad's y span and the clip; c is the index of the row's first pixel
    // in the destination array.
    double row = (int) minY;
    double rowEnd = 1 + (int) maxY;
    if (row < clip.y) row = clip.y;
    int c = backbufferSize.width * (int) row;
    int clipRight = clip.x + clip.width;
    if (rowEnd > clip.y + clip.height) rowEnd = clip.y + clip.height;
    // edge decides coverage at the span ends: a column is taken only when its start is at least
    // edge inside the edge crossing.
    double edge = aaff / 2d;
    int aa = antiAliasing ? 2 : 1;

    while (row < rowEnd) {
      // The defaults k 2000 and L 0, and a and J for the second sub-row, leave an empty span when
      // the row misses the quad or the clip.
      int k = 2000;
      int L = 0;
      int a = 2000;
      int J = 0;
      // Edges are multiplied by aa, so spans are counted in half-pixel units when anti-aliasing.
      double left = interpolateEdge(top, bottom, row, true) * aa;
      double right = interpolateEdge(top, bottom, row, false) * aa;

      if (right - left > 0 && left < clipRight * aa && right > clip.x * aa) {
        k = left < clip.x * aa ? clip.x * aa : 1 + (int) left;
        L = 1 + (int) right;
        if (k - left < edge) k++;
        if (L - right > 1 - edge) L--;
      }

      // Fixed-point source position of the first column: the origin position plus k steps in x and
      // row steps in y.
      int px = (int) (fx + idx * k + xy * row);
      int py = (int) (fy + idy * k + yy * row);

      if (!antiAliasing) {
        if (L > clipRight) L = clipRight;
        int pos = k + c;
        int end = L + c;
        // Without anti-aliasing, the source row is tracked as rowOffset = row·iw. pc accumulates
        // the fractional part of idy and adds one more row each time it passes zero, so no
        // multiply is needed per pixel.
        int pc = (py & 0xffff) == 0 ? 0 : (py & 0xffff) - 65536;
        int pb = idy & 0xffff;
        int rowOffset = (py >> 16) * iw;
        int rowStep = (idy >> 16) * iw;
        pos--;
        int wrap = iw << 16;
        while (++pos < end) {
          // Out-of-range coordinates wrap modulo the image width or the source length, which
          // produces tiling.
          if (px >= wrap || px < 0) {
            px = (px + wrap) % wrap;
          }
          if (rowOffset >= rh || rowOffset < 0)
            rowOffset = (rowOffset + rh) % rh;
          // Below full opacity, a premultiplied pixel is scaled whole, while a straight-alpha
          // pixel has only its alpha scaled. Fully opaque results are copied, and zero alpha
          // leaves the destination unchanged.
          int pd = preMultAlpha && op < 256 ? scalePixel(src[(px >> 16) + rowOffset], op) : src[(px >> 16) + rowOffset];
          if (addAlpha) pd |= 0xff000000;
          int pe = !preMultAlpha && op < 256 ? (pd >>> 24) * op >> 8 : pd >>> 24;
          if (pe < 255) {
            if (pe > 0)
              dst[pos] = preMultAlpha ? scalePixel(dst[pos], 255 - pe) + pd : blend(pe, pd, dst[pos]);
          } else dst[pos] = pd;
          px += idx;
          rowOffset += rowStep;
          if ((pc += pb) > 0) {
            pc -= 65536;
            rowOffset += wrap >> 16;
          }
        }

        iw = wrap >> 16;
      } else {
        // second sub-row for anti-aliasing
        double ya = row + .5d;
        // The second sub-row lies half a pixel lower and has its own span, a to J.
        double left2 = interpolateEdge(top, bottom, ya, true) * aa;
        double right2 = interpolateEdge(top, bottom, ya, false) * aa;
        if (right2 - left2 > 0 && left2 < clipRight * aa && right2 > clip.x * aa) {
          a = left2 < clip.x * aa ? clip.x * aa : 1 + (int) left2;
          J = 1 + (int) right2;
          if (a - left2 < edge) a++;
          if (J - right2 > 1 - edge) J--;
        }

        int qx = (int) (fx + idx * a + xy * ya);
        int qy = (int) (fy + idy * a + yy * ya);
        // q runs over half-pixel columns covering both spans. It starts on an even value so that
        // each pair q, q+1 maps to destination pixel q>>1; the end is rounded up to even and
        // clamped to the clip.
        int As = k < a ? k : a;
        int ss = L > J ? L : J;
        int q = As >> 1 << 1;
        if (ss % 2 == 1) ss = 1 + (ss >> 1) << 1;
        if (ss > clipRight << 1) ss = clipRight << 1;
        int d = 0;
        int er = 1;
        row = ya - .5d;
        for (; q < ss; q++) {
          // Outside a sub-row's span, its sample is the existing destination pixel ps, so partly
          // covered pixels blend with what is already there.
          int ps = dst[(q >> 1) + c];
          int p1;
          if (k <= q && q < L) {
            if (px >= iw << 16 || px < 0)
              px = (px + (iw << 16)) % (iw << 16);
            if (py >= rh || py < 0)
              py = (py + rh) % rh;
            int p = preMultAlpha && op < 256 ? scalePixel(src[(px >> 16) + (py >> 16) * iw], op) : src[(px >> 16) + (py >> 16) * iw];
            if (addAlpha) p |= 0xff000000;
            int pa = !preMultAlpha && op < 256 ? (p >>> 24) * op >> 8 : p >>> 24;
            if (pa == 0) {
              p1 = ps;
            } else {
              p1 = p;
              if (pa < 255)
                p1 = preMultAlpha ? scalePixel(ps, 255 - pa) + p : blend(pa, p1, ps);
            }
            px += idx;
            py += idy;
          } else {
            p1 = ps;
          }
          if (a <= q && q < J) {
            if (qx >= iw << 16 || qx < 0)
              qx = (qx + (iw << 16)) % (iw << 16);
            if (qy >= rh || qy < 0)
              qy = (qy + rh) % rh;
            int p = preMultAlpha && op < 256 ? scalePixel(src[(qx >> 16) + (qy >> 16) * iw], op) : src[(qx >> 16) + (qy >> 16) * iw];
            if (addAlpha) p |= 0xff000000;
            int pa = !preMultAlpha && op < 256 ? (p >>> 24) * op >> 8 : p >>> 24;
            int p2;
            if (pa == 0) {
              p2 = ps;
            } else {
              p2 = p;
              if (pa < 255)
                p2 = preMultAlpha ? scalePixel(ps, 255 - pa) + p : blend(pa, p2, ps);
            }
            // Each pair of samples is averaged and halved, so one sub-column contributes a quarter
            // and two sub-columns sum to the four-sample mean. Masking with 0xfefefeff drops the
            // bit that each shift would otherwise carry into the next byte down.
            d += (((p1 & 0xfefefeff) >>> 1) + ((p2 & 0xfefefeff) >>> 1) & 0xfefefeff) >>> 1;
            qx += idx;
            qy += idy;
          } else {
            d += (((p1 & 0xfefefeff) >>> 1) + ((ps & 0xfefefeff) >>> 1) & 0xfefefeff) >>> 1;
          }

          // every second sub-pixel completes one destination pixel
          if (er != 0) er = 0;
          else {
            // d now holds the mean of the four samples for destination pixel q>>1.
            dst[(q >> 1) + c] = d;
            d = 0;
            er = 1;
          }
        }
      }
      row += 1d;
      c += backbufferSize.width;
    }
  }

  /**
   * Returns the x at which a quad edge crosses ypos. It walks from the top corner forward for the
   * right side, or backward for the left, until it reaches a corner below ypos. Outside the quad's
   * span it returns 2000 for left and 0 for right, which makes the span empty.
   */
  private double interpolateEdge(int top, int bottom, double ypos, boolean left) {
    if (!(ypos < ys[top]) && !(ypos > ys[bottom])) {
      int ms;
      int ls = top;
      do {
        ms = ls;
        ls = (ls + (left ? 3 : 1)) % 4;
      } while (ypos > ys[ls]);
      return xs[ms] + (ypos - ys[ms]) / (ys[ls] - ys[ms]) * (xs[ls] - xs[ms]);
    }
    return left ? 2000 : 0;
  }

  /**
   * Draws the whole image unscaled at x, y with full opacity.
   */
  public void drawWFImage(WFImage image, double x, double y) {
    drawWFImage(image, x, y, x + image.getWidth(), y + image.getHeight(), 0, 0, image.getWidth(), image.getHeight(), 100);
  }

  /**
   * Stretches the whole image into width by height; a size that differs from the image's routes to
   * drawRotated.
   */
  public void drawWFImage(WFImage image, double x, double y, double width, double height) {
    drawWFImage(image, x, y, x + width, y + height, 0, 0, image.getWidth(), image.getHeight(), 100);
  }

  /**
   * Integer path that maps one source pixel to each destination column. Rows are scaled by (v2 −
   * v)/height and wrapped modulo the image height. The destination rectangle is shifted by bounds
   * and offset, then clipped before writing.
   */
  private void drawScaled(WFImage image, int x, int y, int x2, int y2, int u, int v, int u2, int v2, Rectangle clip, double opacity) {
    int[] src = image.getPixelArray();
    int iw = image.getWidth();
    int op = (int) (2.56 * zoom * opacity / 100);
    if (op <= 0) return;

    int dx1 = bounds.getIntBounds().x + offset.x + x;
    int dy1 = bounds.getIntBounds().y + offset.y + y;
    Rectangle dstClip = new Rectangle(dx1, dy1, x2 - x, y2 - y);
    Rectangle r = clip.intersection(dstClip);
    if (r.isEmpty()) return;

    int[] dst = this.image.getPixelArray();
    int sh = image.getHeight();

    for (int j = r.y; j < r.y + r.height; j++) {
      int dx2 = r.x + j * this.image.getWidth();
      int dx3 = dx2 + r.width;
      // Source index for row j: column u plus how far the clipped start lies inside the
      // destination, on row v plus the proportional offset wrapped to the image height. Example:
      // dstClip height 10, v 0 and v2 20 map destination row 3 to source row 6 in a 16-row image.
      int sx = u + r.x - dstClip.x + (v + (j - dstClip.y) * (v2 - v) / dstClip.height) % sh * iw;

      // Type 1 ignores source alpha: it copies opaquely at full opacity and otherwise blends
      // uniformly by op.
      if (image.getImageType() == 1) {
        if (op < 255)
          for (int i = dx2; i < dx3; i++, sx++)
            dst[i] = blend(op, src[sx] | 0xff000000, dst[i]);
        else
          for (int i = dx2; i < dx3; i++, sx++)
            dst[i] = src[sx] | 0xff000000;
      } else if (image.getImageType() == 0) {
        // Straight alpha: with op up to 255, each alpha is scaled by op/256. Above that, opaque
        // pixels are copied and partial ones blended.
        if (op <= 255) {
          for (int i = dx2; i < dx3; i++, sx++) {
            int pd = (src[sx] >>> 24) * op >> 8;
            if (pd > 0) dst[i] = blend(pd, src[sx], dst[i]);
          }
        } else {
          for (int i = dx2; i < dx3; i++, sx++) {
            int pd = src[sx];
            if (pd >>> 24 == 0xff) {
              dst[i] = pd;
            } else if (pd >>> 24 > 0) {
              dst[i] = blend(pd >>> 24, pd, dst[i]);
            }
          }
        }
      } else {
        // Premultiplied: the source is scaled by op and laid over the destination, which is scaled
        // by the remaining alpha.
        if (op <= 255) {
          for (int i = dx2; i < dx3; i++, sx++) {
            int pd = scalePixel(src[sx], op);
            if (pd >>> 24 > 0) dst[i] = scalePixel(dst[i], 255 - (pd >>> 24)) + pd;
          }
        } else {
          for (int i = dx2; i < dx3; i++, sx++) {
            int pd = src[sx];
            if (pd >>> 24 == 255) {
              dst[i] = pd;
            } else if (pd >>> 24 > 0) {
              dst[i] = scalePixel(dst[i], 255 - (pd >>> 24)) + pd;
            }
          }
        }
      }
    }
  }

  /**
   * Converts ClassNotFoundException into an unchecked NoClassDefFoundError, so lookups can sit
   * inside the caching expressions in replayOn.
   */
  static Class forName(String clsName) {
    try {
      return Class.forName(clsName);
    } catch (ClassNotFoundException clsNot) {
      throw new NoClassDefFoundError(clsNot.getMessage());
    }
  }

  /**
   * XORs each character with one of five fixed key characters chosen by index modulo 5. XOR is its
   * own inverse, so the same routine works in both directions.
   */
  private static String xorDecode(String source) {
    char[] chars = source.toCharArray();
    int K = chars.length;
    for (int i = 0; i < K; i++) {
      int j = 0;
      switch (i % 5) {
        case 0:
          j = (int) 'i';
          break;
        case 1:
          j = (int) 'V';
          break;
        case 2:
          j = (int) '9';
          break;
        case 3:
          j = (int) ':';
          break;
        default:
          j = (int) '\031';
          break;
      }
      chars[i] = (char) (chars[i] ^ j);
    }
    return new String(chars);
  }

}
