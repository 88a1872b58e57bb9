/*
 * Plays a Flash resource inside the scene and mirrors its frames into a WfImage. The Flash runtime
 * renders through FlashWFLink into setPixels and imageComplete. The semaphore is held from the
 * first pixel block of a frame until that frame completes, so paint never draws a half-written
 * image. Each finished frame and each document request is queued in pendingEvents, and system
 * event 0 is enabled. _handleSysEv then drains the queue to outports: frame numbers go to 2, a
 * pulse goes to 3 on the last frame, and URLs go to 1 as text. Inports start, stop, seek and step
 * playback. The script is loaded lazily on first use.
 */
package wobs.flash.player;

import com.macromedia.flash.Access;
import com.macromedia.flash.Flash;
import com.macromedia.flash.FlashApi;
import com.macromedia.flash.FlashComponent;
import com.galnotec.player.PlayerConstants;
import com.galnotec.player.PlayerTools;
import com.galnotec.player.WfGraphics;
import com.galnotec.player.WfImage;
import com.galnotec.player.Wob;

import java.awt.AWTEvent;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.ColorModel;
import java.io.DataInputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import wobs.number.player.NumberWob;

public class FlashWob extends Wob
{
    private String resourceName;

    private WfImage image;

    private Flash flash;

    private FlashApi flashApi;

    private FlashComponent flashComponent;

    private int width, height;

    /**
     * Read from the stream. A nonzero value enables the user system event, which starts playback,
     * and a value of 2 makes that playback loop.
     */
    private int loopMode;

    private boolean loaded = false;

    private FlashSemaphore semaphore = new FlashSemaphore();

    private int quality;

    /**
     * Milliseconds used by paint to decide whether the last rendered frame is stale.
     */
    private int frameDelay;

    private long lastImageTime;

    /**
     * True from the first setPixels of a frame until imageComplete. It ensures that the semaphore
     * is taken only once per frame.
     */
    private boolean updating = false;

    private boolean transparent;

    /**
     * Holds Double frame numbers and document URLs in arrival order until system event 0 sends
     * them out.
     */
    private Vector pendingEvents = new Vector();

    private boolean repaintNeeded;

    private FlashWFLink wfLink;

    public int getMemoryUsage()
    {
	// Only the image is counted, so the result is 0 before init.
	int size = 0;
	if (image != null)
	    size += image.getMemoryUsage();
	return size;
    }

    public void printMemoryUsageInfo(PrintStream out)
    {
	if (image != null && image._pixelsInitiated())
	{
	    // Pixel memory is counted as 4 bytes per int and reported in megabytes with three
	    // decimals; a 100x100 image gives 40000/1048576, about 0.038.
	    out.println(decodeString("") + (image != null ? "" + PlayerTools.cutDecimals((image
		    .getPixels().length * 4) / 1048576.0, 3) : "")
		    + decodeString(""));
	}
    }

    private boolean isPlaying()
    {
	return flashApi.IsPlaying() && loaded;
    }

    public boolean contains(int x, int y)
    {
	// Both bounds are strict, so row 0 and column 0 never hit. For transparent movies, a hit also
	// needs the pixel's alpha byte above 1; for example, 0x80FF0000 has alpha 128 and counts.
	if (x > 0 && y > 0 && x < width && y < height)
	{
	    return image != null
		    && (!transparent || ((image.getPixels()[x + y * width] >>> 24) & 0xff) > 1);
	}
	return false;
    }

    public void init()
    {
	// The link must exist first, because WFFlash, FlashComponent and FlashFrame all receive it.
	wfLink = new FlashWFLink(this);

	enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
	// system events: 0 = start, 1 = user, 2 = stop
	_enableSysEv(0);
	if (loopMode != 0)
	{
	    _enableSysEv(1);
	}
	_enableSysEv(2);

	width = getBounds().width;
	height = getBounds().height;

	flash = new WFFlash(wfLink);
	if (transparent)
	    Access.st(flash, 0xffffff);

	// The image mode is 0 for transparent movies and 1 otherwise.
	int transparentType = transparent ? 0 : 1;
	image = new WfImage(width, height, getCore(), transparentType);
	flashApi = new FlashApi(flash);
	flashComponent = new FlashComponent(wfLink);
	// The component is given a parent frame, which is never shown, so that its cursor changes
	// reach this wob through the link.
	Frame f = new FlashFrame(wfLink);
	f.add(flashComponent);
	flashComponent.setSize(width, height);
	flashApi.SetComponent(flashComponent);

    }

    public void showDoc(URL target, String where)
    {
	// The URL waits in the queue, and enabling event 0 makes _handleSysEv send it out later.
	pendingEvents.addElement(target);
	_enableSysEv(0);
    }

    private void ensureLoaded()
    {
	if (!loaded)
	{
	    // A failed load is only printed. Startup still runs and loaded becomes true, so the load
	    // is not retried.
	    try
	    {
		flashApi.LoadScript(getCore()._getResourceManager()
			.getResource(resourceName).getInputStream());
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }

	    flashApi.Startup();
	    flashApi.SetQuality(quality, false);
	    loaded = true;
	}
    }

    private void startPlayback(boolean loop)
    {
	ensureLoaded();
	flashApi.SetLoop(loop);
	if (!isPlaying())
	    flashApi.Play();
    }

    public void processMouseEvent(MouseEvent e)
    {
	mouseEvent(e);
    }

    public void processMouseMotionEvent(MouseEvent e)
    {
	mouseEvent(e);
    }

    public void mouseEvent(MouseEvent e)
    {
	int id = e.getID();

	// Only the low four modifier bits are kept, and the Event has no target and a zero timestamp.
	Event ev = new Event(null, 0L, id, e.getX(), e.getY(), 0, e
		.getModifiers()
		& 0xf);

	flashApi.HandleEvent(ev);
    }

    public void _handleSysEv(Event e)
    {
	if (e.id == 2)
	{
	    if (loaded)
	    {
		// Stopping and shutting down are caught separately, so a failure while stopping still lets
		// Shutdown run.
		try
		{
		    if (flashApi.IsPlaying())
			flashApi.StopPlay();
		}
		catch (Exception ee)
		{
		    ee.printStackTrace();
		}
		try
		{
		    flashApi.Shutdown();
		} catch (Exception ee)
		{
		    ee.printStackTrace();
		}
	    }
	    wfLink.breakLink();
	}
	else if (e.id == 1)
	{
	    startPlayback(loopMode == 2);
	}
	else if (e.id == 0)
	{
	    for (Enumeration i = pendingEvents.elements(); i.hasMoreElements();)
	    {
		Object o = i.nextElement();
		if (o instanceof Double)
		{
		    double v = ((Double) o).doubleValue();
		    sendNumber(v, 2);
		    // With 120 total frames, reaching frame 119 also fires a pulse on outport 3.
		    if (v == flashApi.TotalFrames() - 1)
			sendPulse(3);
		}
		else
		{
		    String v = o.toString();
		    // URLs under the resource folder are sent relative to it; any other URL is sent in
		    // full.
		    if (v.startsWith(getCore().getResourceFolderUrl()
			    .toString()))
			v = v
				.substring(getCore().getResourceFolderUrl()
					.toString().length());
		    sendText(v, 1);
		}
	    }
	    // The queue is emptied and event 0 is disabled until the next frame or URL re-enables it.
	    pendingEvents.removeAllElements();
	    _disableSysEv(0);
	}
    }

    public void paint(Graphics g)
    {
	WfGraphics wg = (WfGraphics) g;
	if (!loaded)
	    return;

	// Waits in 8 ms steps while playing and while the last frame is older than frameDelay. For
	// example, with lastImageTime 1000 and frameDelay 40, it waits for any time past 1040 until
	// imageComplete updates lastImageTime or playback stops.
	while (isPlaying()
		&& getCore().getSystemTime() > lastImageTime + frameDelay)
	{
	    try
	    {
		Thread.sleep(8);
	    }
	    catch (Exception ee)
	    {
		ee.printStackTrace();
	    }
	}

	// Holds the lock so that setPixels cannot overwrite the buffer during the draw.
	semaphore.acquire();

	wg.drawWfImage(image, 0.0, 0.0);
	semaphore.release();
    }

    public boolean _isFullRepaintRequired()
    {
	return true;
    }

    public void processInportEvent(Wob inportValueWob, int inportId)
    {
	// Inport 1 starts playback once and inport 2 starts it looping. Inport 4 jumps to the
	// NumberWob value truncated to an int. The superclass handler runs for every inport.
	if (inportId == 1 || inportId == 2)
	{
	    startPlayback(inportId == 2);
	}
	else if (inportId == 3 || inportId == PlayerConstants.INPORT_DEACTIVATE)
	{
	    flashApi.StopPlay();
	}
	else if (inportId == 4)
	{
	    ensureLoaded();
	    flashApi.GotoFrame((int) ((NumberWob) inportValueWob)._value);
	}
	else if (inportId == 5)
	{
	    ensureLoaded();
	    flashApi.Forward();
	}
	super.processInportEvent(inportValueWob, inportId);
    }

    public void readData(DataInputStream stream)
    {
	// The fields must be read in the order they were written. If reading fails partway, the fields
	// already read keep their values and the rest keep their defaults.
	try
	{
	    resourceName = stream.readUTF();
	    loopMode = stream.readShort();
	    frameDelay = stream.readInt();
	    quality = stream.readByte();
	    transparent = stream.readBoolean();
	}
	catch (Exception e)
	{
	    e.printStackTrace();
	}
    }

    public void prepareForSceneRender()
    {
	if (repaintNeeded)
	{
	    repaint();
	    repaintNeeded = false;
	}
    }

    public void imageComplete(int status)
    {
	lastImageTime = getCore().getSystemTime();
	repaintNeeded = true;
	// Releases the lock taken by the first setPixels of this frame.
	semaphore.release();
	pendingEvents.addElement(new Double(flashApi.CurrentFrame()));
	_enableSysEv(0);

	updating = false;

    }

    public void setPixels(int x, int y, int w, int h, ColorModel model,
	    int[] pixels, int offset, int scansize)
    {
	// The lock is taken only on the first block of a frame and held until imageComplete.
	if (!updating)
	{
	    semaphore.acquire();
	    updating = true;
	}
	// Source values are read one after another from offset, and destination rows are width pixels
	// apart. For example, x=2, y=1, w=2, h=1 with width 100 fills dest[102] and dest[103].
	int pos = offset;
	int[] dest = image.getPixels();

	for (int j = y; j < y + h; j++)
	{
	    for (int i = x; i < x + w; i++)
	    {
		dest[i + (j * width)] = pixels[pos];
		pos++;
	    }
	}
    }
    private static String decodeString(String s) {       char[] a = s.toCharArray();       char[] out = new char[a.length];	    for (int i=0,j=0;i<a.length;i++,j++) {	      switch (j % 5) {	        case 0: out[i] = (char)(a[i] ^ 106); break; 

	        case 1: out[i] = (char)(a[i] ^ 6); break; 

	        case 2: out[i] = (char)(a[i] ^ 36); break; 

	        case 3: out[i] = (char)(a[i] ^ 27); break; 

	        default: out[i] = (char)(a[i] ^ 34); break; 

	        }     }     return new String(out);   }
}
