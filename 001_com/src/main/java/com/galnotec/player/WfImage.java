/*
 * An int-pixel image used by the player, holding pixels in one of three ways: loaded on demand
 * from a named resource, shared with a source image, or in its own array that is allocated lazily.
 * Methods that change pixels call detachFromSource first, copying the source's array so writes
 * never reach the shared one. getSharedPixels returns the source's array without copying and
 * records the current frame number. A fill requested before allocation is stored and applied when
 * the array is created. _createAlpha writes alpha into the low byte, which setAlphaFromBlueMask
 * reads back as alpha.
 */
package com.galnotec.player;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;

public class WfImage {

    private int[] pixels = null;
    private WfImage source = null;
    private int width = -1, height = -1;
    private com.galnotec.player.Core core;
    /**
     * Frame number of the last getSharedPixels call; -1 until then.
     */
    protected int frameNumber = -1;
    private WfGraphics graphics = null;
    private int fillColor;
    /**
     * True while a fill is pending for an array not yet allocated.
     */
    private boolean filled = false;

    public static final int TYPE_INT_ARGB = 0;
    public static final int TYPE_INT_RGB = 1;
    public static final int _TYPE_INT_ARGB_PRE = 2;

    private int imageType = TYPE_INT_RGB;
    private String resourceName = null;
    private boolean loadsFromResource = false;

    protected WfImage(com.galnotec.player.Core core, String resourceName) {
        this.core = core;
        this.resourceName = resourceName;
        loadsFromResource = true;
    }

    protected WfImage(WfImage source) {
        this.source = source;
        core = source.core;
        width = source.width;
        height = source.height;
        imageType = source.imageType;
        resourceName = source.resourceName;
    }

    public WfImage(int[] pixels, int width, int height, com.galnotec.player.Core core, int imageType) {
        this.pixels = pixels;
        this.width = width;
        this.height = height;
        this.core = core;
        this.imageType = imageType;
    }

    public WfImage(int width, int height, com.galnotec.player.Core core, int imageType) {
        this.width = width;
        this.height = height;
        this.core = core;
        this.imageType = imageType;
    }

    /**
     * Returns false when the resource is missing or decoding fails; also true when there is
     * nothing to load.
     */
    private boolean loadPixels() {
        if (loadsFromResource && pixels == null) {
            _setImageType(TYPE_INT_ARGB);
            Resource resource = core._getResourceManager().getResource(resourceName);
            if (resource == null) {
                System.out.println(resourceName + decode(""));
                return false;
            }
            // Polls every 10 ms until the resource has finished downloading, with no timeout.
            while (!resource.isComplete()) {
                core.sleep(10);
            }

            byte[] data = resource.data;

            try {
                if (resourceName.toLowerCase().endsWith(decode(""))
                        && (System.getProperty(decode("")).startsWith(decode("")) || PlayerTools._isJava11)
                        ) {

                    Object imageIORPR = Class.forName(decode("")).newInstance();
                    Class clazz = parameterClass != null ? parameterClass : (parameterClass = loadClass(decode("")));
                    Object[] arguments = new Object[]{new ByteArrayInputStream(data)};
                    // The reflective result holds {width, height} in row 0, RGB pixels in row 1
                    // and an optional alpha array in row 2.
                    int[][] rpr = (int[][]) imageIORPR.getClass().getMethod(decode(""), new Class[]{clazz}).invoke(imageIORPR, arguments);
                    pixels = rpr[1];
                    int[] alpha = rpr[2];
                    if (alpha != null) {
                        for (int i = 0; i < pixels.length; i++) {
                            // Puts the low byte of each alpha entry into the top byte, keeping the
                            // RGB bits.
                            pixels[i] = (pixels[i] & 0xffffff) | ((alpha[i] & 0xFF) << 24);
                        }
                    }
                    width = rpr[0][0];
                    height = rpr[0][1];
                    imageType = TYPE_INT_ARGB;
                } else {

                    Image image = Toolkit.getDefaultToolkit().createImage(data);
                    MediaTracker tracker = new MediaTracker(core.getDisplay().getAwtContainer());
                    tracker.addImage(image, 0);
                    // Blocks until the toolkit has fully decoded the image, so width and height
                    // are known.
                    tracker.waitForID(0);
                    width = image.getWidth(core.getDisplay().getAwtContainer());
                    height = image.getHeight(core.getDisplay().getAwtContainer());
                    pixels = new int[width * height];
                    PlayerTools.grabPixels(image, pixels, new Rectangle(0, 0, width, height));
                }
                _setTypeToRGBIfOpaque();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

// copies the mask's low byte (blue) into this image's alpha channel
    public void setAlphaFromBlueMask(WfImage mask, Rectangle rectangle)
    {
        detachFromSource();
        _setImageType(TYPE_INT_ARGB);
        int[] thisPixels = getPixels();
        int thisWidth = getWidth();
        // Without a usable mask only the detach and the switch to ARGB take effect.
        if (mask != null && mask._pixelsInitiated()) {
    // scaling
            int macroFactor = 0x10000;
            int[] maskPixels = mask.getSharedPixels();
            int maskWidth = mask.getWidth();
            // 16.16 fixed point: a 50-wide mask over a 100-wide rectangle gives 32768, half a mask
            // column per target pixel.
            int scaleX = macroFactor * maskWidth / rectangle.width;
            int scaleY = macroFactor * mask.getHeight() / rectangle.height;
            int y;
            for (y = rectangle.y; y < rectangle.y + rectangle.height; y++) {
                int actualY = y;
                int pixelA = actualY * thisWidth + 0;
                int pixelB = (0 + ((scaleY * (actualY - rectangle.y)) >> 16)) * maskWidth;
                int x = 0;
                // Rows outside the image are skipped; columns are clipped to 0..width below.
                if (actualY < 0 || actualY >= height) {
                    continue;
                }
                int xMin = rectangle.x;
                int xMax = Math.min(width, rectangle.x + rectangle.width);
                if (xMin < 0) {
                    // For a negative left edge the mask position starts advanced by the clipped
                    // columns.
                    x -= scaleX * xMin;
                    xMin = 0;
                }
                for (int z = xMin; z < xMax; z++) {
                    // Shifting by 24 keeps only the mask pixel's low byte and makes it the alpha;
                    // x>>16 is the mask column.
                    thisPixels[pixelA + z] = (thisPixels[pixelA + z] & 0x00ffffff) | (maskPixels[(x >> 16) + pixelB] << 24);
                    x += scaleX;
                }
            }
        }
    }

    public void setAlphaFromBlueMask(WfImage mask)
    {
        setAlphaFromBlueMask(mask, new Rectangle(0, 0, getWidth(), getHeight()));
    }

    public WfImage _getCompatibleTmpImage() {
        // Wraps an array from the core's temporary-array method, sized to this image, with the
        // same type.
        return new WfImage(core._getTmpIntArray(getWidth() * getHeight()), getWidth(), getHeight(), core, getImageType());
    }

    /**
     * Downgrades to RGB only when every pixel has alpha 0xFF, or when a pending fill colour is
     * opaque; one translucent pixel keeps ARGB.
     */
    public void _setTypeToRGBIfOpaque()
    {
        detachFromSource();
        if (imageType == TYPE_INT_ARGB && pixels != null) {
            imageType = TYPE_INT_RGB;
            for (int i = 0; i < pixels.length; i++) {
                if ((pixels[i] & 0xFF000000) != 0xFF000000) {
                    imageType = TYPE_INT_ARGB;
                    break;
                }
            }
        } else if (pixels == null && filled && (fillColor & 0xFF000000) == 0xFF000000) {
            imageType = TYPE_INT_RGB;
        }
    }

    public int getImageType() {
        if (source != null) {
            return source.getImageType();
        }
        // A resource image's type is only known after loading, so this triggers the load.
        if (loadsFromResource && width == -1) {
            loadPixels();
        }
        return imageType;
    }

    public void _setImageType(int imageType) {
        detachFromSource();
        this.imageType = imageType;
    }

    public void _fill(int color) {
        detachFromSource();
        // With no array yet the fill is remembered and applied by allocatePixels.
        if (pixels == null) {
            filled = true;
            fillColor = color;
            return;
        }
        for (int i = 0, l = width * height; i < l; i++) {
            pixels[i] = color;
        }
        filled = false;
    }

    public void _copyRectFromCompatibleImage(WfImage other, Rectangle r) {
        detachFromSource();
        int[] js = other.getPixels();
        int[] ps = getPixels();
        // Clips to this image and copies by identical index, so the other image must have the same
        // width.
        r = r.intersection(new Rectangle(0, 0, width, height));
        int y = r.y + r.height - 1;
        for (int q = r.y; q <= y; q++) {
            int p = q * width + r.x;
            int x = p + r.width - 1;
            for (int w = p; w <= x; w++) {
                ps[w] = js[w];
            }
        }
    }

    private void allocatePixels()
    {
        if (pixels == null) {
            if (loadsFromResource) {
                loadPixels();
            } else if (source != null) {
                // A source-backed image leaves its own pixels null and reads through the source
                // via getSharedPixels.
                source.loadPixels();
                width = source.width;
                height = source.height;
                imageType = source.imageType;
            } else {
                pixels = new int[width * height];
                if (filled) {
                    _fill(fillColor);
                }
            }
        }
    }

    public int[] getPixels() {
        detachFromSource();
        allocatePixels();
        return pixels;
    }

    private void detachFromSource()
    {
        if (source != null) {
            int[] sourcePixels = source.getSharedPixels();
            int[] otherPixels = new int[sourcePixels.length];
            System.arraycopy(sourcePixels, 0, otherPixels, 0, sourcePixels.length);
            pixels = otherPixels;
            width = source.width;
            height = source.height;
            imageType = source.imageType;
            // After copying, this image no longer needs the shared resource image, so it is
            // released and the name cleared.
            core._getResourceManager().releaseImage(resourceName);
            source = null;
            resourceName = null;
        }
    }

    public void _flush() {
        if (loadsFromResource) {
            // Dropping the array makes the next access reload it from the resource.
            pixels = null;
        } else if (source != null) {
            core._getResourceManager().releaseImage(resourceName);
        }
    }

    protected int[] getSharedPixels() {
        allocatePixels();
        if (core != null) {
            frameNumber = core.getFrameNumber();
        }
        if (source != null) {
            return source.getSharedPixels();
        }
        return pixels;
    }

    public int getWidth() {
        if (source != null) {
            if (source.width == -1) {
                source.loadPixels();
            }
            return source.width;
        }
        return width;
    }

    public int getHeight() {
        if (source != null) {
            if (source.height == -1) {
                source.loadPixels();
            }
            return source.height;
        }
        return height;
    }

    public int getMemoryUsage() {
        if (pixels != null) {
            // Four bytes per int; images without their own array report 0.
            return pixels.length * 4;
        }
        return 0;
    }

    public boolean _pixelsInitiated() {
        // Resource-backed images count as initiated before their pixels are loaded.
        return pixels != null || resourceName != null;
    }

    protected boolean hasSource() {
        return source != null;
    }

    public WfGraphics _getGraphics() {
        detachFromSource();
        if (graphics == null) {
            graphics = new WfGraphics(this, core);
        }
        return graphics;
    }

    public WfImage _createAlpha() {
        if (source != null) {
            return source._createAlpha();
        }
        allocatePixels();
        int[] alphaPixels = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            // The unsigned shift places alpha 0..255 in the low byte of an RGB image.
            alphaPixels[i] = (pixels[i] >>> 24);
        }
        return new WfImage(alphaPixels, width, height, core, TYPE_INT_RGB);
    }

    /**
     * Cached argument type for the reflective decoder call, loaded on first use.
     */
    static Class parameterClass;

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            // Turns a missing class into an Error, so it is not caught by loadPixels' Exception
            // handler.
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    /**
     * XORs each character with a repeating five-value key.
     */
    private static String decode(String str) {
        char c[] = str.toCharArray();

        for (int i = 0, l = str.length(); i < l; i++) {
            c[i] ^= (new int[]{126, 54, 62, 122, 31})[i % 5];
        }
        return new String(c);
    }

}
