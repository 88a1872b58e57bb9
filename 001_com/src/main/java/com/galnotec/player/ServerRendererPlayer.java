/*
 * Renders single frames of player content off screen and returns them as images, acting as the
 * display that the Core draws into. createBufferedImage builds or reuses one Core, steps it to the
 * requested time, and the Core hands its pixels back through _setDisplayData and _updateDisplay,
 * which turn them into frameImage. That frame is then cropped, scaled, overlaid with an optional
 * centred foreground image and tiled with text when the core reports tryout mode. createJpegImage
 * and createPngImage wrap that call and write the result to a file. All rendering methods are
 * synchronized because they share the one Core and its clock fields.
 */
package com.galnotec.player;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;

public final class ServerRendererPlayer implements Display {

    private URL documentBase;
    /**
     * Never shown; it only gives components and MediaTracker a Container to attach to.
     */
    private Container awtContainer = new JButton();
    private Core core;
    private Properties properties;
    private int width;
    private int height;
    private int[] pixelData;
    private Image frameImage;
    private Map params;
    /**
     * Base wall-clock time captured when the core was built; every frame time is this plus the
     * requested offset.
     */
    private long lastRequestTime;
    /**
     * Offset of the previous request, in ms; a smaller offset forces the core to be rebuilt so
     * stepping starts again from the base time.
     */
    private long cachedTimestamp;
    /**
     * False until the core has been stepped once at the base time; reset on every rebuild.
     */
    private boolean initialized;

    private File foregroundFile;
    private float jpegQuality = 1f;

    /**
     * Memory ceiling checked before each render; -1 turns the check off.
     */
    private int maxMemoryMb = -1;

    public Rectangle _getDisplayRect() {
        return new Rectangle();
    }

    public Dimension getImageDimension() {
        return new Dimension(width, height);
    }

    public ServerRendererPlayer() {
    }

    public ServerRendererPlayer(File tmpFiles, int maxMemoryMb) {
        this.maxMemoryMb = maxMemoryMb;
    }

    /**
     * When set, used as the document base instead of a location derived from this class's resource
     * URL.
     */
    public static File TMPFILES_FOLDER = null;

    public PopupMenu getPopupMenu() {
        return null;
    }

    public void setFgImage(File fgFile) {
        foregroundFile = fgFile;
    }

    public void setRenderingQuality(Float qualityFloat) {
        jpegQuality = qualityFloat;
    }

    /**
     * Renders a JPEG at full size and keeps the core alive for later calls.
     */
    public boolean createImage(Properties params, File targetFile) {
        return createJpegImage(params, targetFile, false, 100);
    }

    /**
     * Returns the composed frame; with freeAfterwards the core is shut down on both success and
     * failure, and parse errors in the size parameters propagate to the caller.
     */
    public synchronized BufferedImage createBufferedImage(Properties params, boolean freeAfterwards, double scalePercent, Color bgColor) throws Exception {
        this.params = params;
        long timestampMs = 0;
        String timeStr = (String) params.get(decode(""));
        if (timeStr != null) {
            // The parameter is in seconds, so "2.5" becomes 2500 ms.
            timestampMs = (long) (1000 * Double.parseDouble(timeStr));
        }

        Rectangle cropping = null;
        if (core != null && maxMemoryMb != -1) {

            // Exceeding the limit shuts the core down and sets it to null, so the block below
            // builds a fresh one.
            if (core._getResourceManager().getMemoryUsage() > maxMemoryMb * 1024) {
                shutDown();
            }
        }
        // Rebuild when there is no core, when the caller frees it afterwards, or when time would
        // have to go backwards.
        if (core == null || freeAfterwards || timestampMs < cachedTimestamp) {

            if (core != null) {
                core.shutdown();
            }
            if (documentBase == null) {
                if (TMPFILES_FOLDER == null) {
                    String classPath = "" + (getClass().getName().replace('.', '/') + decode(""));
                    URL url = getClass().getResource(classPath);
                    String externalForm = url.toExternalForm();
                    // Keeps the URL only up to where the class path begins inside it.
                    externalForm = externalForm.substring(0, externalForm.indexOf(classPath) + 1);
                    try {
                        documentBase = new URL(externalForm);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        documentBase = TMPFILES_FOLDER.toURL();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            System.out.println(documentBase.toExternalForm());

            properties = new Properties();
            try {
                // A missing or unreadable properties file is only printed; properties then stays
                // empty and getParameter relies on params alone.
                properties.load(new URL(documentBase, decode("")).openStream());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stage width and height come from the request first, then from the loaded properties;
            // a missing value makes parseInt throw.
            int w = Integer.parseInt(getParameter(decode("")));
            int h = Integer.parseInt(getParameter(decode("")));
            try {
                core = new Core();
                core.init(new Vector(), w, h, documentBase, this, false);
                core.loadContent();
                lastRequestTime = System.currentTimeMillis();
                initialized = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cachedTimestamp = timestampMs;
        if (!initialized) {
            // The first step at the base time establishes the starting frame before jumping to the
            // requested offset.
            core.playerTime = lastRequestTime;
            core.systemTime = lastRequestTime;
            core.stepFrame();
            initialized = true;
        }
        // For example offset 2500 places both clocks 2.5 s after lastRequestTime.
        core.playerTime = lastRequestTime + timestampMs;
        core.systemTime = lastRequestTime + timestampMs;
        if (bgColor != null) {
            core._getActiveScene().backgroundColor = bgColor.getRGB();
            core._getActiveScene().refreshBackground();
        }
        // This step makes the core call _setDisplayData and _updateDisplay, refreshing frameImage
        // and width/height.
        core.stepFrame();

        try {
            String croppingStr = (String) params.get(decode(""));
            if (croppingStr != null) try {
                StringTokenizer st = new StringTokenizer(croppingStr, "");
                int x = Integer.parseInt(st.nextToken().toString());
                int y = Integer.parseInt(st.nextToken().toString());
                // Width and height are clamped to 1..frame size, so 5000 on an 800-wide frame
                // becomes 800; x and y are not clamped.
                int width = Math.max(1, Math.min(Integer.parseInt(st.nextToken().toString()), this.width));
                int height = Integer.parseInt(st.nextToken().toString());
                height = Math.max(1, Math.min(height, this.height));
                cropping = new Rectangle(x, y, width, height);
            } catch (Exception e) {
                // Any malformed crop string falls back to the full frame below.
                System.out.println(decode(""));
            }
            if (cropping == null) {
                cropping = new Rectangle(0, 0, this.width, this.height);
            }
            BufferedImage rendered;
            {
                BufferedImage canvas = new BufferedImage(cropping.width, cropping.height, BufferedImage.TYPE_INT_RGB);
                Graphics2D g2 = canvas.createGraphics();
                g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                // Drawing at the negated crop origin moves the crop's top-left corner to 0,0 of
                // the canvas.
                g2.drawImage(frameImage, -cropping.x, -cropping.y, null);
                rendered = canvas;
            }

            int width = cropping.width;
            int height = cropping.height;
            String percentStr = (String) params.get(decode(""));
            if (percentStr != null) {
                // A scale given in the request overrides the argument.
                scalePercent = Double.parseDouble(percentStr);
            }
            if (scalePercent != 100) {
                BufferedImage renderedImage = null;
                // Clamped to 1..100, so images are only ever shrunk; 50 turns 640x480 into
                // 320x240.
                scalePercent = Math.max(1, Math.min(100, scalePercent));
                width = (int) (width * scalePercent / 100);
                height = (int) (height * scalePercent / 100);
                Image image = rendered.getScaledInstance(width, height, Image.SCALE_AREA_AVERAGING);
                renderedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                renderedImage.getGraphics().drawImage(image, 0, 0, null);
                rendered = renderedImage;
            }

            if (foregroundFile != null) {
                ImageIcon icon = new ImageIcon(foregroundFile.getAbsolutePath());
                int w = icon.getIconWidth(), h = icon.getIconHeight();
                // Centred on the possibly scaled output, using its icon size unscaled.
                rendered.getGraphics().drawImage(icon.getImage(), (width - w) / 2, (height - h) / 2, null);
            }

            if (core._isTryout()) {
                String str = decode("");
                Graphics2D g2 = (Graphics2D) rendered.getGraphics();
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                int fontSize = 12;
                g2.setFont(new Font(decode(""), java.awt.Font.BOLD, fontSize));
                FontMetrics fontMetrics = g2.getFontMetrics();
                int strWidth = fontMetrics.stringWidth(str);
                g2.setColor(Color.LIGHT_GRAY);
                int x, y;
                // Tiles the text in columns strWidth+10 apart from x=5 and rows 24 px apart from
                // y=10 until the image is covered.
                for (x = 5; x < rendered.getWidth(); x += strWidth + 10) {
                    for (y = 10; y < rendered.getHeight(); y += fontSize * 2) {
                        g2.drawString(str, x, y);
                    }
                }
            }

            if (freeAfterwards) {
                shutDown();
            }
            return rendered;
        } catch (Exception e) {
            if (freeAfterwards) {
                shutDown();
            }
            throw e;
        }
    }

    /**
     * Returns false instead of throwing; any render or write error is printed.
     */
    public synchronized boolean createJpegImage(Properties params, File targetFile, boolean freeAfterwards, double scale) {
        try {
            BufferedImage rendered = createBufferedImage(params, freeAfterwards, scale, null);

            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(targetFile));
            JPEGEncodeParam encoder = JPEGCodec.getDefaultJPEGEncodeParam(rendered);
            // Uses jpegQuality from setRenderingQuality, 1 by default; false means no forced
            // baseline.
            encoder.setQuality(jpegQuality, false);
            JPEGCodec.createJPEGEncoder(out, encoder).encode(rendered);
            out.flush();
            // The stream is closed only on success.
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Like createJpegImage, but applies bgColor to the active scene before stepping and writes
     * through ImageIO.
     */
    public synchronized boolean createPngImage(Properties params, File targetFile, boolean freeAfterwards, double scale, Color bgColor) {
        try {
            BufferedImage rendered = createBufferedImage(params, freeAfterwards, scale, bgColor);
            ImageIO.write(rendered, decode(""), targetFile);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Leaves core null, so the next render builds a new one.
     */
    public void shutDown() {
        if (core != null) {
            core.shutdown();
        }
        core = null;
    }

    public URL getDocumentBase() {
        return documentBase;
    }

    /**
     * Status text, documents, progress, shown images, popups, keys and sends are ignored by this
     * display.
     */
    public void showStatus(String s) {
    }

    public Image _createImage(int w, int h) {
        return new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    }

    public void showDocument(URL url, String s) {
    }

    /**
     * Request parameters take precedence over the properties file; params must already be set,
     * which createBufferedImage does first.
     */
    public String getParameter(String name) {
        String s = (String) params.get(name);
        if (s == null) {
            s = properties.getProperty(name);
        }
        return s;
    }

    public Container getAwtContainer() {
        return awtContainer;
    }

    public void _setProgress(int percent) {
    }

    public Image getImage(String s) {
        return Toolkit.getDefaultToolkit().createImage(s);
    }

    public void _showImage(Image image) {
    }

    /**
     * Called by the core; keeps a reference to its pixel array and records the frame size used for
     * cropping.
     */
    public void _setDisplayData(int[] data, int w, int h) {
        pixelData = data;
        width = w;
        height = h;
    }

    public void _updateDisplay(Vector vector) {
        // Reads the array as 24-bit RGB with one row per width entries; the top byte of each int
        // is ignored.
        MemoryImageSource imageSource = new MemoryImageSource(width, height, new DirectColorModel(24, 0xff0000, 0xff00, 0xff), pixelData, 0, width);
        frameImage = Toolkit.getDefaultToolkit().createImage(imageSource);
    }

    public void _decidePopup(MouseEvent mouseevent) {
    }

    public void processKeyEvent(KeyEvent keyevent) {
    }

    public void send(String s, String s1) {
    }

    /**
     * XORs each character with a repeating five-value key.
     */
    private static String decode(String str) {
        char c[] = str.toCharArray();
        for (int i = 0, l = str.length(); i < l; i++) {
            c[i] ^= (new int[]{36, 45, 102, 60, 69})[i % 5];
        }
        return new String(c);
    }

}
