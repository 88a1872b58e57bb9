/*
 * Runs the player in an undecorated full-screen frame. The constructor builds a document base from
 * the location the class was loaded from, loads parameters from a bundled properties resource,
 * takes over the default screen device and starts a thread that downloads one data file and hands
 * it to a `Core`. The core then sends frames back through the `Display` callbacks.
 * `_setDisplayData` wraps the core's pixel array as an image and computes a centred,
 * aspect-preserving `displayRect`, and `_updateDisplay` copies the dirty regions of that image to
 * the screen through the buffer strategy. Mouse positions are scaled back into source coordinates
 * before they reach the core, and Escape ends the process.
 */
package com.galnotec.player;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferStrategy;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

final public class FullScreenPlayer extends Frame implements Display, ActionListener, Runnable, ComponentListener {

    public FullScreenPlayer(GraphicsDevice aDevice, GraphicsConfiguration aConfiguration) {
        super(aConfiguration);

        setLayout(null);
        addComponentListener(this);

        // Enabling these masks lets the `processKeyEvent`, `processMouseEvent` and
        // `processMouseMotionEvent` overrides below receive events without any registered
        // listeners.
        enableEvents(AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);

        popupMenu = new PopupMenu();
        MenuItem item = new MenuItem(decodeString(""));
        item.addActionListener(this);
        popupMenu.add(item);
        add(popupMenu);

        // Counts the tokens in the class resource path and in its full external URL. The
        // difference is the number of leading URL tokens that lie above the class-path root, and
        // the loop joins those tokens into `documentBase`.
        String absoluteResourcePath = "" + getClass().getName().replace('.', '/') + decodeString("");
        String resourcePath = getClass().getResource(absoluteResourcePath).toExternalForm();
        StringTokenizer out = new StringTokenizer(absoluteResourcePath, "");
        int loops = out.countTokens();
        StringTokenizer st = new StringTokenizer(resourcePath, "");
        loops = st.countTokens() - loops;
        String documentBaseString = "";
        StringBuffer buf = new StringBuffer(documentBaseString);
        for (int i = 0; i < loops; i++) {
            buf.append(st.nextToken()).append("");
        }

        try {
            // If the URL cannot be built, `documentBase` stays null.
            documentBase = new URL(buf.toString());
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        parameters = new Properties();

        try {
            // A missing resource makes `load` throw, which is caught here; `parameters` then stays
            // empty and `getParameter` returns null for every key.
            parameters.load(getClass().getResourceAsStream(decodeString("")));
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        setUndecorated(true);
        aDevice.setFullScreenWindow(this);

        // One buffer strategy is created here and reused by `_showImage` and `_updateDisplay`.
        // Each draw becomes visible only through its `show()`.
        createBufferStrategy(1);
        BufferStrategy bufferStrategy = getBufferStrategy();
        Graphics g = bufferStrategy.getDrawGraphics();
        if (!bufferStrategy.contentsLost()) {
            g.setColor(Color.black);
            // The oversized rectangle blacks out the whole frame whatever the screen size, before
            // any frame exists.
            g.fillRect(0, 0, 10000, 10000);
        }

        // `run` starts on a new thread, so the constructor returns while the data is still
        // downloading.
        start();
    }

    public Image _createImage(int w, int h) {
        return createImage(w, h);
    }

    public Rectangle _getDisplayRect() {
        return displayRect;
    }

    public PopupMenu getPopupMenu() {
        return popupMenu;
    }

    public static void main(String[] args) {
        System.out.println(decodeString(""));
        String osName = System.getProperty(decodeString(""));
        // When the property value starts with either prefix, only a message dialog is shown and no
        // player window is created.
        if (osName.startsWith(decodeString("")) || osName.startsWith(decodeString(""))) {

            JOptionPane.showMessageDialog(null, decodeString(""), "", 1);

        }
        else {

            GraphicsDevice aDevice = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
            GraphicsConfiguration aConfiguration = aDevice.getDefaultConfiguration();
            new FullScreenPlayer(aDevice, aConfiguration);

        }
    }

    /**
     * Created in `run` and cleared by `stop`; the mouse and resize handlers check for null before
     * forwarding to it.
     */
    private CoreBase core;
    private Thread thread;

    /**
     * Wraps the pixel array given to `_setDisplayData` without copying it. Whatever the core later
     * writes into that array therefore appears on the next `_updateDisplay` without rebuilding the
     * image.
     */
    private Image frameImage;
    /**
     * Null until `_setDisplayData` runs. Painting and both coordinate conversions depend on it.
     */
    private Rectangle displayRect;
    private int sourceWidth, sourceHeight;

    private Properties parameters;
    private PopupMenu popupMenu;
    private URL documentBase;

    public void showStatus(String status) {

    }

    public URL getDocumentBase() {
        return documentBase;
    }

    public String getParameter(String key) {
        return parameters.getProperty(key);
    }

    public void setBrowser(File browserFile) {
    }

    public void showDocument(URL url, String target) {

    }

    public void _setProgress(int progress) {

    }

    public Container getAwtContainer() {
        return this;
    }

    public void actionPerformed(ActionEvent e) {

    }

    public Image getImage(String name) {
        return Toolkit.getDefaultToolkit().createImage(name);
    }

    /**
     * Cleared by the first `_updateDisplay` whose buffer contents are not lost. Key events reach
     * the core only after that.
     */
    private boolean firstPaint = true;


//-----スレッドstart///////////////////////////////////////////////////////////////////////////////////////
    public void run() {
        // Stays null if the download fails, in which case the core receives an empty Vector.
        byte[] fileData = null;

        try {
            URL url = new URL(documentBase, decodeString(""));

            URLConnection connection = url.openConnection();

            InputStream urlStream = connection.getInputStream();

            // データ要素を読み込む
            byte[] b = new byte[512];
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int readBytesCount;
            // Reads in 512-byte chunks and stops silently if `stop` has cleared `thread` in the
            // meantime.
            while ((readBytesCount = urlStream.read(b, 0, b.length)) != -1) {
                if (thread == null)
                    return;
                buffer.write(b, 0, readBytesCount);
            }
            fileData = buffer.toByteArray();
        }
        catch (Exception ex) {

        }

        try {

            core = new Core();

            Vector fileDataV = new Vector();
            if (fileData != null)
                fileDataV.addElement(fileData);

            // The core is given the full frame size. The `thread` check runs once `play` returns.
            core.play(fileDataV, getSize().width, getSize().height, documentBase, this, true);
            // スレッドが停止中になったか
            if (thread == null)
                stop();

        }
        catch (Exception e) {
            e.printStackTrace();
        }

        thread = null;
    }

    public void _showImage(Image image) {

        BufferStrategy bufferStrategy = getBufferStrategy();
        Graphics gg = bufferStrategy.getDrawGraphics();
        Graphics2D g = (Graphics2D)gg;
        if (!bufferStrategy.contentsLost()) {
            // Centres the image: a 640x480 image on a 1280x1024 frame is drawn at (320, 272).
            int imw = image.getWidth(this);
            int imh = image.getHeight(this);
            g.drawImage(image, (getSize().width - imw) / 2, (getSize().height - imh) / 2, null);
            bufferStrategy.show();
            g.dispose();
        }
    }

    public void _setDisplayData(int[] pix, int pWidth, int pHeight) {


        sourceWidth = pWidth;
        sourceHeight = pHeight;

        // Example: a 640x480 source on 1920x1080 gives rWidth 3.0 and rHeight 2.25. The smaller
        // ratio, 2.25, scales the frame to 1440x1080, so `displayRect` becomes (240, 0, 1440,
        // 1080).
        double rWidth = getSize().getWidth() / pWidth;
        double rHeight = getSize().getHeight() / pHeight;
        double ratio = Math.min(rWidth, rHeight);
        int width = (int) (ratio * pWidth);
        int height = (int) (ratio * pHeight);

        displayRect = new Rectangle((getSize().width - width) / 2
                , (getSize().height - height) / 2
                , width
                , height
                );

//-----pixターゲット設定/////////////////////////////////////////////////////////////////////////////////////
        WritableRaster raster = Raster.createPackedRaster(
                new DataBufferInt(
                pix
                , pix.length)
                , pWidth
                , pHeight
                , pWidth
                , new int[] {
                0x00ff0000, // Red
                0x0000ff00, // Green
                0x000000ff}
                , null);
        // データからImageオブジェクト作成
        DirectColorModel colorModel = new DirectColorModel(24, 0x00ff0000, 0x0000ff00, 0x000000ff);
        frameImage = new BufferedImage(colorModel, raster, false, null);
    }

    /**
     * Calls `paint` directly, skipping the default background clear, so the image is not blanked
     * before each repaint.
     */
    public final void update(Graphics g) {
        paint(g);
    }

    public void paint(Graphics aGraphic) {
        aGraphic.setColor(Color.black);

        // The parts of the frame outside `displayRect` (the letterbox or pillarbox bars) are
        // filled black. A null result means there is nothing to fill.
        Rectangle[] backGroundRects = SceneWobBase.subtractRect(getBounds(), displayRect);
        if (backGroundRects != null) {
            for (int i = 0; i < backGroundRects.length; i++) {
                Rectangle backGroundRect = backGroundRects[i];
                aGraphic.fillRect(backGroundRect.x, backGroundRect.y, backGroundRect.width, backGroundRect.height);
            }
        }

        // `rendered` is set only by `_updateDisplay`, so a repaint that arrives before the core
        // has drawn anything does not try to draw `frameImage`.
        if (rendered) {
            Vector v = new Vector();
            v.addElement(getBounds());
            _updateDisplay(v);
        }

    }


    private boolean rendered = false;
    /**
     * Synchronized because the core's thread and the AWT thread (through `paint`) can both call
     * this.
     */
    synchronized public void _updateDisplay(Vector updateRects) {
        rendered = true;

        BufferStrategy bufferStrategy = getBufferStrategy();
        Graphics gg = bufferStrategy.getDrawGraphics();
        Graphics2D g = (Graphics2D)gg;
        if (!bufferStrategy.contentsLost()) {
            if (firstPaint) {
                g.setColor(Color.black);
                g.fillRect(0, 0, getSize().width, getSize().height);
                firstPaint = false;
            }

            for (int i = 0; i < updateRects.size(); i++) {
                Rectangle rect = (Rectangle) updateRects.elementAt(i);

                // Each dirty rectangle is in source coordinates. The whole scaled `frameImage` is
                // drawn, but only the converted clip area actually changes.
                Rectangle screenRect = toScreenRect(rect);
                g.clipRect(screenRect.x, screenRect.y, screenRect.width, screenRect.height);
                g.drawImage(frameImage, displayRect.x, displayRect.y, displayRect.width, displayRect.height, null);
                // `clipRect` intersects with the current clip, so resetting it here keeps each
                // rectangle independent of the one before it.
                g.setClip(null);

            }
            bufferStrategy.show();
            g.dispose();
        }
    }


    private Rectangle toScreenRect(Rectangle rect) {
        // Continuing the 2.25 example, source rect (10, 10, 4, 4) gives x = 10*1440/640 + 240 =
        // 262 after truncation, and w = 4*1440/640 + 2 = 11. The final rect starts at x 261, one
        // pixel further out on each side to cover rounding at the scaled edges.
        int x = (int)(rect.getX() * displayRect.width / sourceWidth + displayRect.getX());
        int y = (int)(rect.getY() * displayRect.height / sourceHeight + displayRect.getY());
        int w = rect.width * displayRect.width / sourceWidth + 2;
        int h = rect.height * displayRect.height / sourceHeight + 2;

        Rectangle convertedRect = new Rectangle(x - 1, y - 1, w, h);
        return convertedRect;
    }

    /**
     * Clearing `thread` also makes an ongoing download loop in `run` return.
     */
    public void stop() {
        if (core != null) {
            core.destroy();
            core = null;
        }
        thread = null;
    }

    public void start() {
        thread = new Thread(this);
        thread.start();
    }
    //=======================================================================================================
    // キーイベント
    //=======================================================================================================
    public void processKeyEvent(KeyEvent event) {
        // Escape ends the whole JVM at once, before the event reaches the core.
        if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
            System.exit(0);
        }

        if (!firstPaint) {
            core.handleKeyEvent(event);
        }

        super.processKeyEvent(event);
    }

    public void _decidePopup(MouseEvent m) {

        // The menu appears only for an unconsumed platform popup trigger, when the named parameter
        // is absent and the menu is enabled.
        if (!m.isConsumed() && m.isPopupTrigger() && getParameter(decodeString("")) == null && popupMenu.isEnabled()) {
            popupMenu.show(this, m.getX(), m.getY());
        }
    }

    public void processMouseEvent(MouseEvent e) {

        this._decidePopup(e);

        super.processMouseEvent(e);
    }

    public void processMouseMotionEvent(MouseEvent e) {

        if (core != null) {
            // With `displayRect` (240, 0, 1440, 1080) and a 640x480 source, screen point (960,
            // 540) maps to (320, 240). Points in the side bars map to coordinates outside the
            // source, for example x = -106 at screen x 0.
            Point position = toSourcePoint(e.getX(), e.getY());
            core.mouseMoved(position.x, position.y);
        }

        super.processMouseMotionEvent(e);
    }

    private Point toSourcePoint(int x, int y) {
        int cx = (x - displayRect.x) * sourceWidth / displayRect.width;
        int cy = (y - displayRect.y) * sourceHeight / displayRect.height;
        return new Point(cx, cy);
    }

    public void componentResized(ComponentEvent e) {
        if (core != null) {
            // Only notifies the core; `displayRect` is not recomputed here.
            core.sizeChanged();
        }
    }


    public void componentMoved(ComponentEvent e) {

    }

    public void componentShown(ComponentEvent e) {

    }

    public void componentHidden(ComponentEvent e) {

    }

    public void send(String aKey, String aValue) {

    }

    // Reverses the XOR obfuscation of embedded strings.
    private static String decodeString(String encrypted) {
        // XORs each character with a five-character key that repeats by position, so applying the
        // method twice returns the input.
        char[] chars = encrypted.toCharArray();
        int loop = chars.length;
        for (int i = 0; i < loop; i++) {
            chars[i] ^= (char)(i % 5 == 0 ? '&' : i % 5 == 1 ? '\u001c' : i % 5 == 2 ? '^' : i % 5 == 3 ? '\u0012' : 'm');
        }
        return new String(chars);
    }

}
