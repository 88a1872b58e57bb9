/*
 * Runs an applet that downloads a list of data files, shows a loading screen whose overlay image
 * is revealed left to right as progress rises, and then hands the data to a core object created by
 * reflection. start builds the UI through wfinit and launches a worker thread; run picks its role
 * by thread name, so one thread loads data and initialises the core while another wakes waiters on
 * a shared monitor every 200 ms. The field thread doubles as a cancel flag: stop nulls it and the
 * loader checks it between reads. Once the core supplies pixels through _setDisplayData and
 * _updateDisplay, paint drops the loading images and draws the core's buffer instead.
 */
package com.galnotec.player;

import java.applet.Applet;
import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import netscape.javascript.JSObject;

public class AppletPlayer extends Applet implements Display, Runnable, ActionListener, ComponentListener {
    private CoreBase core;
    private Thread thread;
    private int progress;
    private Image backgroundImage;
    private Image overlayImage;
    private Image offscreenImage;
    private int width;
    private int height;
    private URL baseUrl;
    private PopupMenu popupMenu;
    private MemoryImageSource imageSource;
    private Image displayImage;
    private Image shownImage;
    private boolean frameReady;
    /**
     * Static, so downloaded file bytes keyed by URL text are shared by every instance of this
     * class and reused when the applet is started again.
     */
    private static Hashtable urlCache = new Hashtable();
    private boolean destroyed = false;
    private boolean scriptRunning;
    /**
     * Class handles filled on first use; the monitor of syncClass is the object the notifying
     * thread signals and waitTimedOut waits on.
     */
    static Class loaderClass;
    static Class syncClass;
    static Class contextClass;
    static Class docClass;
    static Class stringParamClass;

    public Rectangle _getDisplayRect() {
        return getBounds();
    }

    public PopupMenu getPopupMenu() {
        return popupMenu;
    }

    protected CoreBase getCore() {
        return core;
    }

    public void showDocument(URL url, String target) {
        getAppletContext().showDocument(url, target);
    }

    public String getParameter(String name) {
        return super.getParameter(name);
    }

    public Container getAwtContainer() {
        return this;
    }

    public void _setProgress(int value) {
        // Only a changed value triggers the page callback and repaint, so repeated reports of the
        // same percentage cost nothing.
        if (progress != value) {
            progress = value;
            String calltop = getParameter(decodeString(""));
            try {
                if (calltop != null) {
                    // The value is passed to the page function as its decimal string; any
                    // exception from the scripting call is ignored.
                    JSObject jso = JSObject.getWindow(this);
                    jso.call(calltop, new String[]{"" + value});
                }
            } catch (Exception ex) {
            }
            repaint();
        }
    }

    public void wfinit() {
        addComponentListener(this);
        setLayout(null);
        // Enabling these masks makes processMouseEvent, processMouseMotionEvent and
        // processKeyEvent receive events even though no listeners are registered.
        enableEvents(AWTEvent.MOUSE_EVENT_MASK |
                AWTEvent.MOUSE_MOTION_EVENT_MASK |
                AWTEvent.KEY_EVENT_MASK);
        popupMenu = new PopupMenu();
        MenuItem menuItem = new MenuItem(decodeString(""));
        menuItem.addActionListener(this);
        popupMenu.add(menuItem);
        add(popupMenu);
        try {
            // A directory parameter chooses between two ways of forming baseUrl; if building the
            // URL throws, baseUrl stays null and only a message is printed.
            String dir = getParameter(decodeString(""));
            if (dir.endsWith(decodeString(""))) {
                String host = decodeString("") + getCodeBase() + "" + dir + decodeString("");
                baseUrl = new URL(host);
            } else {
                baseUrl = new URL(getCodeBase(), getParameter(decodeString("")));
            }
        } catch (Exception e) {
            System.out.println(decodeString(""));
        }
        width = Integer.parseInt(getParameter(decodeString("")));
        height = Integer.parseInt(getParameter(decodeString("")));
        // offscreenImage is the loading-screen buffer: paint draws into it and then copies it to
        // the screen in one step.
        offscreenImage = createImage(width, height);
        try {
            String bgimg = getParameter(decodeString(""));
            String fgimg = getParameter(decodeString(""));
            if (bgimg == null)
                bgimg = decodeString("");
            if (fgimg == null)
                fgimg = decodeString("");
            // Both images are looked up as class-path resources, using fixed names when the
            // parameters are absent, and the MediaTracker blocks until both load so drawCentered
            // can read their sizes.
            backgroundImage = getImage((loaderClass == null ? (loaderClass = AppletPlayer.loadClass(decodeString(""))) : loaderClass).getResource("" + bgimg));
            overlayImage = getImage((loaderClass == null ? (loaderClass = AppletPlayer.loadClass(decodeString(""))) : loaderClass).getResource("" + fgimg));
            MediaTracker mt = new MediaTracker(this);
            mt.addImage(backgroundImage, 0);
            mt.addImage(overlayImage, 1);
            mt.waitForAll();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void update(Graphics g) {
        // Calling paint directly skips the background clear that Component.update would do, so
        // frames are not wiped before being redrawn.
        paint(g);
    }

    public Image getImage(String name) {
        return super.getImage(baseUrl, name);
    }

    public Image _createImage(int w, int h) {
        return createImage(w, h);
    }

    private boolean waitTimedOut() {
        // Waits on the shared monitor for up to 400 ms and reports whether more than 300 ms
        // passed. A notify arriving after 200 ms returns false; a wait that runs the full 400 ms,
        // or a wake at 350 ms, returns true.
        long startTime = System.currentTimeMillis();
        Class clz;
        if((clz = syncClass) == null)
            clz = syncClass = loadClass(decodeString(""));
        synchronized(clz) {
            try {
                if((clz = syncClass) == null)
                    clz = syncClass = loadClass(decodeString(""));
                clz.wait(400);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return System.currentTimeMillis() - startTime > 300;
        }
    }

    public void run() {
        if (Thread.currentThread().getName().equals(decodeString(""))) {
            // In this role the thread notifies every waiter on the shared monitor roughly every
            // 200 ms until destroy is called.
            while (!destroyed) {
                try {
                    Thread.sleep(200);
                } catch (Exception ex) {
                }
                Class clz;
                if ((clz = syncClass) == null) {
                    clz = syncClass = loadClass(decodeString(""));
                }
                synchronized(clz) {
                    if ((clz = syncClass) == null)
                        clz = syncClass = loadClass(decodeString(""));
                    clz.notifyAll();
                }
            }
        } else {
            // In the loading role, data is fetched at priority 4, and priority drops to 3 once the
            // core starts initialising.
            thread.setPriority(4);

            Vector dataFiles = loadData();

            // A message parameter is looked up with the default locale's language appended first,
            // then without it.
            String m = getParameter(decodeString("") + Locale.getDefault().getLanguage());
            if (m == null)
                m = getParameter(decodeString(""));
            if (m != null && m.length() > 0 && !System.getProperty(decodeString("")).startsWith(decodeString(""))) {
                // The message step runs only when two calls to waitTimedOut a second apart both
                // return false, that is when another thread notified the monitor within 300 ms
                // each time.
                if (!waitTimedOut()) {
                    try {
                        Thread.sleep(1000);
                        if (!waitTimedOut()) {
                            String addText = "";
                            int p;
                            // While the text is longer than 69 characters it is cut at the first
                            // space at or after index 69 and a separator is appended. A
                            // 100-character message whose first such space is at index 72 yields a
                            // 72-character piece followed by the 27 characters after the space.
                            while (m.length() > 69) {
                                p = m.indexOf(' ', 69);
                                if (p == -1)
                                    break;
                                addText += m.substring(0, p) + decodeString("");
                                m = m.substring(p + 1);
                            }
                            m = addText + m;
                            // The target method is found by its four parameter types and called
                            // statically with this applet, the wrapped text, an empty string and
                            // zero.
                            Class c = Class.forName(decodeString(""));
                            Method meth = c.getMethod(decodeString(""), contextClass == null ?
                                    (contextClass = loadClass(decodeString(""))) : contextClass,
                                    docClass == null ?
                                            (docClass = loadClass(decodeString(""))) : docClass,
                                    stringParamClass == null ?
                                            (stringParamClass = loadClass(decodeString(""))) :
                                            stringParamClass, Integer.TYPE);
                            Integer ri = (Integer) meth.invoke(null, new Object[]{this, m, "", new Integer(0)});
                            // A zero result holds the loader in 20 ms steps until the applet is
                            // destroyed or waitTimedOut returns true.
                            if (ri.intValue() == 0)
                                while (!destroyed && !waitTimedOut())
                                    Thread.sleep(20);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // The notifying thread is started only after the message step.
            new Thread(this, decodeString("")).start();
            thread.setPriority(3);

            try {
                core = (CoreBase) Class.forName(decodeString("")).newInstance();
                // If stop ran while the core was being created or initialised, thread is null, so
                // stop is called again to shut down the core that the earlier call could not yet
                // see.
                if (thread == null)
                    stop();
                core.init(dataFiles,
                        getSize().width, getSize().height, baseUrl, this, true);
                if (thread == null)
                    stop();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Clearing thread marks loading as finished.
            thread = null;
        }
    }

    private Vector loadData() {
        // Cached files are added in list order while tokenising, then downloaded files follow in
        // list order; the method returns null if the read loop sees thread cleared.
        Vector dataFiles = new Vector();

        try {
            String fileList =
                    getParameter(decodeString(""));
            if (fileList == null)
                fileList = decodeString("");

            Vector urls = new Vector();
            // Each token is trimmed and resolved against baseUrl; a cached copy is used directly
            // and only misses are queued for download.
            StringTokenizer st = new StringTokenizer(fileList, "");
            while (st.hasMoreElements()) {
                String s = ((String) st.nextElement()).trim();
                URL url = new URL(baseUrl, s);

                byte[] data = (byte[]) urlCache.get(url.toExternalForm());
                if (data == null)
                    urls.addElement(url);
                else
                    dataFiles.addElement(data);
            }
            String backupName = getParameter(decodeString(""));
            int count = urls.size();
            for(int nurl = 0; nurl < urls.size(); nurl++) {
                URL url = (URL) urls.elementAt(nurl);
                byte[] dataFile;
                InputStream fis = null;
                int contentLength = 0;
                try {
                    URLConnection uc = url.openConnection();
                    // When a parameter matches a fixed value, the connection bypasses caches.
                    if (decodeString("").equals(getParameter(decodeString("")))) {
                        uc.setDefaultUseCaches(false);
                        uc.setUseCaches(false);
                    }
                    fis = uc.getInputStream();
                    contentLength = uc.getContentLength();
                } catch (Exception ex) {
                    // On a failed open, a backup file named by another parameter is fetched with
                    // caching off; without a backup, or if that also fails, the file is skipped
                    // and dataFiles has fewer entries.
                    System.out.println(url.toExternalForm() + decodeString(""));
                    if (backupName == null)
                        continue;
                    try {
                        url = new URL(baseUrl, backupName);
                        URLConnection uc = url.openConnection();
                        uc.setDefaultUseCaches(false);
                        uc.setUseCaches(false);
                        fis = uc.getInputStream();
                        contentLength = uc.getContentLength();
                    } catch (Exception ex2) {
                        System.out.println(url.toExternalForm() + decodeString(""));
                        continue;
                    }
                }

                int bytesReadTotal = 0;
                int bytesRead = 0;
                byte[] buf = new byte[2048];
                ByteArrayOutputStream bos =
                        new ByteArrayOutputStream();
                // Reads in 2 KB chunks and returns null as soon as stop clears thread.
                while ((bytesRead = fis.read(buf, 0, buf.length)) != -1) {
                    if (thread == null)
                        return null;
                    bos.write(buf, 0, bytesRead);
                    bytesReadTotal += bytesRead;
                    // Download progress fills 0 to 75, with an equal share per uncached file. With
                    // two files, reading 500 of 1000 bytes of the second gives 1*75/2 +
                    // 500*75/2000 = 37 + 18 = 55.
                    _setProgress(nurl * 75 / count + bytesReadTotal * 75 /
                            (contentLength * count));
                    repaint();
                }
                dataFile = bos.toByteArray();
                dataFiles.addElement(dataFile);

                int MAX_CACHE = 0;
                if (getCodeBase().getProtocol().startsWith(decodeString("")))
                    MAX_CACHE = 0;
                // The cache limit is the parameter's value in kibibytes; if it is absent or not a
                // number the limit stays 0, so only zero-length files are cached.
                try {
                    MAX_CACHE =
                            (int) (1024.0 *
                                    Integer.parseInt(getParameter(
                                            decodeString(""))));
                } catch (Exception ex) {
                }
                int df = dataFile.length;
                if (df <= MAX_CACHE) {
                    // Existing entries are summed in enumeration order, and each one that pushes
                    // the running total past MAX_CACHE minus the new size is removed, its size
                    // staying in the total. With a 102,400-byte limit, a 40,000-byte file and
                    // entries of 50,000 and 30,000, the first is kept (50,000 ≤ 62,400) and the
                    // second dropped (80,000). Hashtable order is unspecified, so which entries
                    // survive cannot be predicted.
                    int ALL = 0;
                    Enumeration cacheEnum = urlCache.keys();
                    while (cacheEnum.hasMoreElements()) {
                        String s = (String) cacheEnum.nextElement();
                        ALL += ((byte[]) urlCache.get(s)).length;
                        if (ALL > MAX_CACHE - df) {
                            urlCache.remove(s);
                        }
                    }
                    urlCache.put(url.toExternalForm(), dataFile);
                }
            }
        } catch (Exception ex) {
            // Missing-file errors are silent for a code base without host, every other failure is
            // printed, and files gathered so far are still returned.
            if (ex instanceof FileNotFoundException &&
                    (super.getCodeBase().getHost() == null ||
                    super.getCodeBase().getHost().equals("")))
            {
                // missing files are not reported for a code base without host
            }
            else
                ex.printStackTrace();
        }
        return dataFiles;
    }

    private void drawCentered(Graphics g, Image img, int progress) {
        // Centres the image in the applet area and clips it to a left portion proportional to
        // progress. With width 400 and a 200-pixel image, bx is 100 and progress 50 clips at x
        // 200, showing the left half.
        int bw = img.getWidth(this);
        int bh = img.getHeight(this);
        int bx = (width - bw) / 2;
        int by = (height - bh) / 2;
        // clipRect intersects with the existing clip, so paint resets the clip before a second
        // call on the same Graphics.
        g.clipRect(0, 0, bx + bw * progress / 100, by + bh);
        g.drawImage(img, bx, by, this);
    }

    public void _showImage(Image image) {
        shownImage = image;
        repaint();
    }

    public void _setDisplayData(int[] pimg, int picWidth, int picHeight) {
        // Wraps the core's int array as packed 0xRRGGBB pixels with rows picWidth long; animation
        // with partial updates lets newPixels push only changed rectangles.
        imageSource =
                new MemoryImageSource(picWidth, picHeight,
                        new DirectColorModel(24, 0xFF0000, 0xFF00, 0xFF), pimg,
                        0, picWidth);
        imageSource.setAnimated(true);
        imageSource.setFullBufferUpdates(false);
        // frameReady stays true until the first _updateDisplay, so paint keeps the loading screen
        // until then.
        frameReady = true;
        displayImage = createImage(imageSource);
    }

    public void _updateDisplay(Vector v) {
        // Clearing frameReady tells paint to switch to displayImage for good.
        if (frameReady)
            frameReady = false;
        int count = v.size();
        for (int i = 0; i < count; i++) {
            Rectangle r = (Rectangle) v.elementAt(i);
            // Every rectangle is sent to the image source before any repaint is requested, so
            // repaints see the updated pixels.
            imageSource.newPixels(r.x, r.y, r.width, r.height);
        }
        for (int i = 0; i < count; i++) {
            Rectangle r = (Rectangle) v.elementAt(i);
            repaint(r.x, r.y, r.width, r.height);
        }
    }

    public final void paint(Graphics g) {
        // After the first update the loading images are released; from then on paint draws
        // displayImage while holding the core's lock.
        if (displayImage != null && !frameReady) {
            shownImage = null;
            offscreenImage = null;
            overlayImage = null;
            backgroundImage = null;
        }
        if (g != null) {
            if (shownImage != null)
                drawCentered(g, shownImage, 100);
            else if (offscreenImage != null) {
                boolean showLogo = backgroundImage != null && overlayImage != null;

                Graphics og = offscreenImage.getGraphics();
                Color bgColor = Color.white;
                String bgcolString = getParameter(decodeString(""));
                // The colour parameter is parsed as hexadecimal, so FF0000 gives red; without it
                // the fill is white.
                if (bgcolString != null)
                    bgColor = new Color(Integer.parseInt(bgcolString, 0x10));
                og.setColor(bgColor);
                og.fillRect(0, 0, width, height);

                if (showLogo) {
                    // The background is drawn in full, then the clip is reset and the overlay
                    // drawn on top, clipped to the current progress.
                    drawCentered(og, backgroundImage, 100);
                }
                if (offscreenImage != null) {
                    if (showLogo) {
                        og.setClip(0, 0, width, height);
                        drawCentered(og, overlayImage, progress);
                    }
                    g.drawImage(offscreenImage, 0, 0, this);
                }
            }
            else
                synchronized (core) {
                    g.drawImage(displayImage, 0, 0, null);
                }
        }
    }

    public void stop() {
        // Shuts down the core and nulls thread so the loader's read loop and its core checks stop;
        // progress 100 makes the overlay fully visible.
        if (core != null) {
            core.shutdown();
            core = null;
        }
        thread = null;
        progress = 100;
    }

    public void destroy() {
        // Ends the notifying loop and the waiting loop in run.
        destroyed = true;
    }

    public void start() {
        // wfinit runs on every start, rebuilding the popup menu and reloading the images.
        wfinit();
        thread = new Thread(this, decodeString(""));
        thread.start();
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // The single popup menu item opens a fixed URL in a fixed target; failures are
            // ignored.
            getAppletContext().showDocument
                    (new URL(decodeString("")), decodeString(""));
        } catch (Exception ex) {
        }
    }

    public void processKeyEvent(KeyEvent e) {
        // Key events reach the core only once it exists; until then only default handling applies.
        if (core != null)
            core.keyEvent(e);
        super.processKeyEvent(e);
    }

    private void runScript() {
        try {
            // The flag is set before the script runs, so _decidePopup runs it at most once even if
            // evaluation fails.
            scriptRunning = true;
            JSObject jso = JSObject.getWindow(this);
            String script = decodeString("");
            jso.eval(script);
        } catch (Exception ex) {
        }
    }

    public void _decidePopup(MouseEvent e) {
        if (!e.isConsumed()) {
            if (!scriptRunning) {
                // A right-button press runs the script once, and only when the system property
                // checks match.
                if (e.getID() == MouseEvent.MOUSE_PRESSED &&
                        ((e.getModifiers() & InputEvent.BUTTON3_MASK) !=
                                0)) {
                    if (System.getProperty(decodeString("")).startsWith(decodeString("")))
                        if (System.getProperty(decodeString("")).startsWith(decodeString(""))
                                || System.getProperty(decodeString("")).startsWith(decodeString("")))
                            runScript();
                }
            }
            if (e.isPopupTrigger()) {
                // The popup menu shows on a popup trigger only when a parameter is absent and the
                // menu is enabled.
                if (this.getBounds().contains(e.getPoint()) &&
                        getParameter(decodeString("")) == null)
                    if (popupMenu.isEnabled())
                        popupMenu.show(this, e.getX(), e.getY());
            }
        }
    }

    public void processMouseEvent(MouseEvent e) {
        _decidePopup(e);
        super.processMouseEvent(e);
    }

    public void processMouseMotionEvent(MouseEvent evt) {
        // Pointer coordinates relative to the applet are forwarded to the core once it exists.
        if (core != null)
            core.mouseMoved(evt.getX(), evt.getY());
        super.processMouseMotionEvent(evt);
    }

    public void send(String cmd, String data) {
        // Requires an initialised core; before run creates it, core is null.
        core.send(cmd, data);
    }

    public void componentResized(ComponentEvent e) {
        // Resizes are reported to the core; the other component events are ignored.
        if (core != null)
            core.displayResized();
    }

    public void componentMoved(ComponentEvent e) {
    }

    public void componentShown(ComponentEvent e) {
    }

    public void componentHidden(ComponentEvent e) {
    }

    static Class loadClass(String className) {
        // A missing class is rethrown as NoClassDefFoundError, an unchecked error, so the inline
        // lookups need no try blocks.
        try { return Class.forName(className); }
        catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
    }

    private static String decodeString(String s) {
        char[] _ch = s.toCharArray();
        int _len = _ch.length;
        // Only the first five characters of the key string are used, since the index is taken mod
        // 5; XORing twice restores the input.
        for(int _i = 0; _i < _len; _i++)
            _ch[_i] = (char)(_ch[_i] ^ ("(=\u0019/e=\u0019/e=\u0019/e=\u0019/e=\u0019/e=\u0019/e=\u0019/e".toCharArray()[_i % 5]));
        return new String(_ch);
    }
}
