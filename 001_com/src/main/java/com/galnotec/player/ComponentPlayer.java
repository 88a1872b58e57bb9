/*
 * An AWT container that acts as the Display for a core. It reads its settings from a properties
 * resource, shows a loading screen with progress while content downloads on a background thread,
 * and then paints frames from an int pixel buffer. The constructor finds baseUrl, loads params and
 * calls init. start spawns the loader thread that runs run. stop destroys the core and clears
 * loader, which the download loop checks to abandon its work. After _setDisplayData supplies
 * pixels, the next _updateDisplay drops the loading images, and paint then draws the frame scaled
 * into displayRect. Key, mouse and resize events are forwarded to the core.
 */
package com.galnotec.player;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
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
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JLabel;

public class ComponentPlayer extends Container implements Display, Runnable, ActionListener, ComponentListener
{
    protected CoreBase core;
    private Thread loader;
    /**
     * Very large until run reads the real content length, so loadPercent stays near 0 before then.
     */
    private int totalBytes = 1000000000;
	/**
	 * Load progress in percent. The download fills up to 75; _setProgress can set any value.
	 */
	private int loadPercent;
    private Image baseImage, overlayImage, buffer;
    private int contentWidth, contentHeight;
    private URL baseUrl;
    public static File TMPFILES_FOLDER = null;
    private PopupMenu popupMenu;
    private Properties params;
    private JLabel statusLabel;
    private File browser;
    public String infoTxt;
    private MemoryImageSource pixelSource;
    private Dimension viewSize;
    /**
     * displayRect is where content is drawn in view coordinates. initialRect keeps the first
     * layout ever computed.
     */
    private Rectangle displayRect, initialRect;


    private boolean escExit = false;
    private Image frame, overrideImage;
    private boolean hasPixels;
	
    public ComponentPlayer()
    {
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        addComponentListener(this);

        // Resolves baseUrl from the folder of this class's own resource, unless TMPFILES_FOLDER is
        // set. Failures are printed and leave baseUrl null.
        if (baseUrl == null)
            if (TMPFILES_FOLDER == null)
            {
                String name = new StringBuffer().append("").append(getClass().getName().replace('.', '/')).append(decodeString("")).toString();
                String url = getClass().getResource(name).toExternalForm();
                String path = url.substring(0, url.indexOf(name) + 1);
                try
                {
                    baseUrl = new URL(path);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
                try
                {
                    baseUrl = TMPFILES_FOLDER.toURL();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
        	
        // Properties loading from baseUrl. On failure params stays empty, and init's
        // Integer.parseInt on a missing value will throw.
        params = new Properties();
        try
        {
            params.load(new URL(baseUrl, decodeString("")).openStream());
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        init();
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    public Image _createImage(int width, int height)
    {
        return createImage(width, height);
    }

    public Core getCore()
    {
        return (Core) core;
    }

    public Rectangle _getDisplayRect()
    {
        return displayRect;
    }
    
    public PopupMenu getPopupMenu()
    {
        return popupMenu;
    }

    public Dimension getPreferredSize()
    {
        try
        {
            // Returns null when either parameter is missing or not an integer.
            return new Dimension(Integer.parseInt(getParameter(decodeString(""))), Integer.parseInt(getParameter(decodeString(""))));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    public void setBar(JLabel bar)
    {
        statusLabel = bar;
    }

    public void showStatus(String text)
    {
        if (statusLabel != null)
            statusLabel.setText(text);
    }

    public String getParameter(String key)
    {
        return params.getProperty(key);
    }

    public void setBrowser(File file)
    {
        browser = file;
    }

    /**
     * Opens url either with the configured browser executable, or with a command chosen from
     * system properties when browser is null. After an exception, or when the property test fails,
     * the path is only shown in the status label.
     */
    public void showDocument(URL url, String windowName)
    {
        String path = url.toExternalForm().replaceAll(" ", decodeString(""));
    	
        if (browser == null)
            try
            {
                if (System.getProperty(decodeString("")).startsWith(decodeString("")))
                {
                    path = path.replaceAll("", decodeString(""));
                    try
                    {
                        if (System.getProperty(decodeString("")).indexOf(decodeString("")) == -1 &&
                            System.getProperty(decodeString("")).indexOf(decodeString("")) == -1 &&
                            System.getProperty(decodeString("")).indexOf(decodeString("")) == -1 &&
                            System.getProperty(decodeString("")).toLowerCase().indexOf(decodeString("")) == -1)
                            Runtime.getRuntime().exec(commandLine(decodeString(""), path));
                        else
                            Runtime.getRuntime().exec(commandLine(decodeString(""), path));
                        return;
                    }
        		    catch (Exception e)
        		    {
                        e.printStackTrace();
        		    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        else
            try
            {
                Runtime.getRuntime().exec(new String[] { browser.getAbsolutePath(), path });
                return;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        showStatus(new StringBuffer().append(decodeString("")).append(path).toString());
    }

    /**
     * Splits prefix on whitespace and joins argument to it. When prefix is empty or ends in
     * whitespace, argument becomes its own element; otherwise it is glued onto the last token.
     * Examples: "open " with "x" gives [open, x]; "a b=" with "x" gives [a, b=x]; "" gives [x].
     */
    private static String[] commandLine(String prefix, String argument)
    {
        StringTokenizer st = new StringTokenizer(prefix);
        boolean separate = prefix.length() == 0 || Character.isWhitespace(prefix.charAt(prefix.length() - 1));
        int count = st.countTokens();
        String[] cmd = new String[separate || count == 0 ? count + 1 : count];
        for (int i = 0; i < count; i++)
            cmd[i] = st.nextToken();
        if (separate || count == 0)
            cmd[count] = argument;
        else
            cmd[count - 1] = cmd[count - 1] + argument;
        return cmd;
    }

    public Container getAwtContainer()
    {
        return this;
    }

    /**
     * Repaints only when the value actually changes.
     */
    public void _setProgress(int newPct)
    {
        if (loadPercent != newPct)
        {
            loadPercent = newPct;
            repaint();
        }
    }
	
    public void enableEscExit()
    {
    	escExit = true;
    }
	
    /**
     * Builds the popup menu, reads the content size, and loads both loading-screen images, waiting
     * until the MediaTracker is done. It then creates the core by reflection. Image or core
     * failures are silently ignored, so core may stay null.
     */
    public void init()
    {
        setLayout(null);
        enableEvents(AWTEvent.KEY_EVENT_MASK|AWTEvent.MOUSE_EVENT_MASK|AWTEvent.MOUSE_MOTION_EVENT_MASK);
        popupMenu = new PopupMenu();
        MenuItem menuItem = new MenuItem(decodeString(""));
        menuItem.addActionListener(this);
        popupMenu.add(menuItem);
        add(popupMenu);
        contentWidth = Integer.parseInt(getParameter(decodeString("")));
        contentHeight = Integer.parseInt(getParameter(decodeString("")));

        // Off-screen buffer for the loading screen, sized to the content rather than the view.
        buffer = createImage(contentWidth, contentHeight);
        try
        {
            baseImage = getImage(decodeString(""));
            overlayImage = getImage(decodeString(""));
            MediaTracker mt = new MediaTracker(this);
            mt.addImage(baseImage, 0);
            mt.addImage(overlayImage, 1);
            mt.waitForAll();
        }
        catch (Exception ex)
        {
        }
        try
        {
            core = (CoreBase) Class.forName(decodeString("")).newInstance();
        }
        catch (Exception e1)
        {
        }
    }

    /**
     * Skips AWT's default clear before painting.
     */
    public final void update(Graphics g)
    {
        paint(g);
    }
	
    public void addDebugListener(Component listener)
    {
        ((Core) core).awtComponent = listener;
    }
	
    /**
     * Fits the content into the view at its aspect ratio and centres it. It recomputes only when
     * the size changes. Example: view 800x700 with content 400x300 gives scale min(2, 2.33) = 2,
     * size 800x600 and rect (0,50,800,600).
     */
    private void updateLayout()
    {
        Dimension dim = getSize();
        if (null == viewSize || dim.width != viewSize.width || dim.height != viewSize.height)
        {
            viewSize = dim;
            double coreScale = Math.min((double) dim.width / contentWidth, (double) dim.height / contentHeight);
            int coreW = (int) (coreScale * contentWidth);
            int coreH = (int) (coreScale * contentHeight);
            displayRect = new Rectangle((dim.width - coreW) / 2, (dim.height - coreH) / 2, coreW, coreH);
            if (initialRect == null)
                initialRect = new Rectangle((dim.width - coreW) / 2, (dim.height - coreH) / 2, coreW, coreH);
        }
    }
	
    /**
     * Blocks until the image has fully loaded, or returns null after an exception.
     */
    public Image getImage(URL url)
    {
        try
        {
            MediaTracker media = new MediaTracker(this);
            Image result = Toolkit.getDefaultToolkit().getImage(url);
            media.addImage(result, 0);
            media.waitForAll();
            return result;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }
	
    /**
     * Reads the image bytes from the classpath, using available() as the length. A missing
     * resource makes that call throw, and the image is then loaded from baseUrl instead, without
     * waiting for it.
     */
    public Image getImage(String url)
    {
        try
        {
            DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(url));
            byte b[] = new byte[dis.available()];
            dis.readFully(b);
            dis.close();
            return Toolkit.getDefaultToolkit().createImage(b);
        }
        catch (Exception ex)
        {
            try
            {
                return Toolkit.getDefaultToolkit().getImage(new URL(baseUrl, url));
            }
            catch (Exception ex1)
            {
                ex1.printStackTrace();
            }
        }
        return null;
    }
	
    /**
     * Runs on the loader thread. It downloads the content in 2048-byte chunks, updating
     * loadPercent as it goes, then passes the bytes to core.load. Example: 512000 of 1024000 bytes
     * gives 37.
     */
    public void run()
    {
        byte[] download = null;
        try
        {
            URLConnection urlc = new URL(baseUrl, decodeString("")).openConnection();
            totalBytes = urlc.getContentLength();
            InputStream is = urlc.getInputStream();
            byte[] tmp = new byte[2048];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while (true)
            {
                int count = is.read(tmp, 0, 2048);
                if (count == -1)
                    break;
                // stop() has cleared loader, so the download is abandoned and core.load is never
                // called.
                if (loader == null)
                    return;
   		    	baos.write(tmp, 0, count);
   		    	loadPercent = (baos.size() * 75) / totalBytes;
   		    	repaint();
            }
            download = baos.toByteArray();
        }
        catch (Exception ex)
        {
        }
        try
        {
            Vector contentData = new Vector();
            if (null != download)
    		    contentData.addElement(download);
            core.load(contentData, getSize().width, getSize().height, baseUrl, this, true);
            // stop was called during core.load, so the just-loaded core is destroyed.
            if (loader == null)
                stop();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        loader = null;
    }

    /**
     * Centres the image and clips its right edge to scale percent of the image width. Example: a
     * 200-wide image at x 300 with scale 40 clips at 380. clipRect intersects with the existing
     * clip, so later calls on the same Graphics can only narrow it.
     */
    private void drawScaled(Graphics parent, Image pic, int scale)
    {
        int imageWidth = pic.getWidth(this);
        int imageHeight = pic.getHeight(this);
        int x = (viewSize.width - imageWidth) / 2;
        int y = (viewSize.height - imageHeight) / 2;
        parent.clipRect(0, 0, x + imageWidth * scale / 100, y + imageHeight);
        parent.drawImage(pic, x, y, null);
    }
	
    public void _showImage(Image image)
    {
        overrideImage = image;
        repaint();
    }

    /**
     * Wraps the int array as 24-bit RGB. Being animated, each newPixels call pushes changed
     * regions to the frame image.
     */
    public void _setDisplayData(int[] data, int width, int height)
    {
        pixelSource = new MemoryImageSource(width, height, new DirectColorModel(24, 0x00ff0000, 0x0000ff00, 0x000000ff), data, 0, width);
        pixelSource.setAnimated(true);
        hasPixels = true;
        frame = createImage(pixelSource);
    }
	
    public synchronized void _updateDisplay(Vector vpl)
    {
        // The first update after pixels arrive ends the loading screen. paint then skips the
        // override and buffer branches and draws the frame. The cursor is reset to null, which
        // means inherit from the parent.
        if (hasPixels)
        {
            overrideImage = buffer = null;
            hasPixels = false;
            baseImage = overlayImage = null;
            setCursor(null);
        }
        updateLayout();
        int size = vpl.size();
        for (int i = 0; i < size; i++)
        {
            Rectangle rect = (Rectangle) vpl.elementAt(i);
            pixelSource.newPixels(rect.x, rect.y, rect.width, rect.height);
        }
        // Maps each dirty rect to view coordinates and enlarges it to whole pixels. Example: scale
        // 1.5 and rect.x 3, width 5 give vx 4.5 and rectW 7.5, so frontW 7 and backW ceil(0.5 +
        // 0.5) = 1. The repaint covers x 4 to 12, which holds 4.5 to 12.
        for (int i = 0; i < size; i++)
        {
            Rectangle rect = (Rectangle) vpl.elementAt(i);
            pixelSource.newPixels(rect.x, rect.y, rect.width, rect.height);

            double scale = (double) displayRect.width / contentWidth;
            double rectX = scale * rect.x;
            double rectY = scale * rect.y;
            double rectW = scale * rect.width;
            double rectH = scale * rect.height;
            double vx = displayRect.x + rectX;
            double vy = displayRect.y + rectY;
            int frontW = (int) rectW;
            int frontH = (int) rectH;
            int backW = (int) Math.ceil(vx - (int) vx + (rectW - frontW));
            int backH = (int) Math.ceil(vy - (int) vy + (rectH - frontH));
            repaint((int) vx, (int) vy, frontW + backW, frontH + backH);
        }
    }

    public boolean isFocusTraversable()
    {
        return true;
    }
	
    /**
     * Draws one of three states, in priority order: an override image, the loading screen, or the
     * live frame scaled into displayRect.
     */
    public synchronized void paint(Graphics g)
    {
        if (g == null)
            return;
        updateLayout();
        if (overrideImage != null)
            drawScaled(g, overrideImage, 100);
        else if (buffer != null)
        {
            Graphics offScreen = buffer.getGraphics();
            offScreen.setColor(Color.white);
            offScreen.fillRect(0, 0, viewSize.width, viewSize.height);
            // If the base image fits the view, the overlay is revealed left to right by
            // loadPercent. Otherwise a 3-pixel gray bar across the top shows progress.
            if (baseImage.getWidth(this) <= viewSize.width &&
				baseImage.getHeight(this) <= viewSize.height)
            {
                drawScaled(offScreen, baseImage, 100);
                drawScaled(offScreen, overlayImage, loadPercent);
            }
            else
            {
                offScreen.setColor(Color.lightGray);
                offScreen.fillRect(0, 0, loadPercent * viewSize.width / 100, 3);
            }
            g.drawImage(buffer, 0, 0, null);
        }
        else if (frame != null)
            synchronized (this)
            {
                g.drawImage(frame, displayRect.x, displayRect.y, displayRect.width, displayRect.height, null);
            }
    }

    /**
     * Destroying the core and clearing loader also makes a running download return early.
     */
    public void stop()
    {
        if (core != null)
        {
            core.destroy();
            core = null;
        }
        loader = null;
    }

    public void start()
    {
        loader = new Thread(this, decodeString(""));
        loader.start();
    }

    public void actionPerformed(ActionEvent e)
    {
        try
        {
            showDocument(new URL(decodeString("")),
                         decodeString(""));
        }
        catch (Exception ex)
        {
        }
    }
	
    public void processKeyEvent(KeyEvent ke)
    {
        // Exits the whole JVM on Escape once enableEscExit has been called.
        if (escExit && ke.getKeyCode() == KeyEvent.VK_ESCAPE)
            System.exit(0);
        if (core != null)
        	core.handleKeyEvent(ke);
        super.processKeyEvent(ke);
    }
	
    /**
     * Inverse of the layout mapping, truncated by integer division. Example: displayRect
     * (0,50,800,600) with content 400x300 maps (100,150) to (50,50).
     */
    private Point toContentPoint(int x, int y)
    {
        x -= displayRect.x;
        y -= displayRect.y;
        x = x * contentWidth / displayRect.width;
        y = y * contentHeight / displayRect.height;
        return new Point(x, y);
    }
	
    public void _decidePopup(MouseEvent me)
    {
        // The popup shows only for an unconsumed popup trigger, while a certain parameter is
        // absent and the menu is enabled.
        if (!me.isConsumed() && me.isPopupTrigger() && getParameter(decodeString("")) == null && popupMenu.isEnabled())
            popupMenu.show(this, me.getX(), me.getY());
    }
    public void processMouseEvent(MouseEvent me)
    {
        _decidePopup(me);
        super.processMouseEvent(me);
    }
    public void processMouseMotionEvent(MouseEvent mme)
    {
        // Mouse moves before the first layout are not sent to the core.
        if (displayRect != null)
        {
            Point p = toContentPoint(mme.getX(), mme.getY());
            core.setMousePosition(p.x, p.y);
        }
        super.processMouseMotionEvent(mme);
    }
	
    public void send(String componentName, String value)
    {
        core.send(componentName, value);
    }
	
    public void processActionEvent(ActionEvent ae)
    {
        if (actionListeners != null)
            actionListeners.actionPerformed(ae);
    }
    /**
     * Listener chain built with AWTEventMulticaster; it is null while there are no listeners.
     */
    private ActionListener actionListeners;
    public synchronized void addActionListener(ActionListener l)
    {
        actionListeners = AWTEventMulticaster.add(actionListeners, l);
    }
    public synchronized void removeActionListener(ActionListener l)
    {
        actionListeners = AWTEventMulticaster.remove(actionListeners, l);
    }
    public void componentResized(ComponentEvent e)
    {
        // Lets the core react to a view resize; the layout itself is recomputed at the next paint
        // or update.
        core.displayResized();
    }
    public void componentMoved(ComponentEvent e)
    {
    }
    public void componentShown(ComponentEvent e)
    {
    }
    public void componentHidden(ComponentEvent e)
    {
    }
    
    /**
     * Same kind of position-keyed XOR as in AwtArea, but with its own five values.
     */
    private static String decodeString(String str)
    {
        char[] data = str.toCharArray();
        int len = data.length;
        for (int i = 0; i < len; i++)
        {
            data[i] ^= ((int) (i % 5) == 0 ? 64 : ((int) (i % 5) == 1 ? 31 : ((int) (i % 5) == 2 ? 93 : ((int) (i % 5) == 3 ? 15 : 42))));;
        }
        return new String(data);
    }
}
