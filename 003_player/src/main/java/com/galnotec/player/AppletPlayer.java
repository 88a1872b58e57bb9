/*
 * Runs a player inside an applet. On start it builds a popup menu, resolves the document URL and
 * loads two splash images. A background thread then downloads the listed resources, reusing byte
 * arrays from a class-wide cache that every instance shares, and hands them to a core object
 * created by reflection. Until the core takes over, paint draws a splash in which the overlay
 * image is revealed from left to right by the download percentage. Once the core supplies pixel
 * data, paint shows the animated frame image instead. Mouse, key and resize events go to the core
 * while it exists.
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
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import netscape.javascript.JSObject;

public class AppletPlayer extends Applet implements
	Display,
	Runnable,
	ActionListener,
	ComponentListener
{
	/**
	 * Created in run after the downloads; null before then and after stop, which is why the event
	 * handlers check it.
	 */
	private CoreBase _core;
	/**
	 * Worker thread; stop clears it, and the download loop and core setup test for null so they
	 * can end early.
	 */
	private Thread _thread;
	/**
	 * Percentage used as the overlay's clip width; downloads raise it to about 75 and stop sets it
	 * to 100.
	 */
	private int _progress;
	private Image _backgroundImage;
	private Image _overlayImage;
	private Image _buffer;
	private int _width;
	private int _height;
	private URL _documentUrl;
	private PopupMenu _popupMenu;
	private MemoryImageSource _imageSource;
	private Image _frameImage;
	private Image _pendingImage;
	/**
	 * Set when new pixel data arrives, so the next updateDisplay drops the splash state and paint
	 * switches to the frame image.
	 */
	private boolean _dataChanged;
	/**
	 * Maps document URL plus resource name to downloaded bytes for all instances, so loading the
	 * same document again skips the network.
	 */
	private static Hashtable _cache=new Hashtable();
	private boolean _scriptStarted;

	public Rectangle getDisplayRect()
	{
		return getBounds();
	}
	public PopupMenu getPopupMenu()
	{
		return _popupMenu;
	}
	public void showDocument(URL url,String target)
	{
		getAppletContext().showDocument(url,target);
	}
	public String getParameter(String name)
	{
		String result=super.getParameter(name);
		return result;
	}
	public Container getAwtContainer()
	{
		return this;
	}
	public void setProgress(int progress)
	{
		// Only a change notifies the page and repaints, so repeated equal values from the download
		// loop cost nothing.
		if (this._progress!=progress)
		{
			this._progress=progress;
			String event=getParameter(decode(""));
			try
			{
				// The page callback is optional; when the parameter is absent or scripting fails,
				// only the repaint happens.
				if (event!=null)
					JSObject.getWindow(this).call(event,new String[] { ""+progress });
			}
			catch (Exception exception)
			{
			}
			repaint();
		}
	}
	public void wfinit()
	{
		addComponentListener(this);
		setLayout(null);
		// Enabled explicitly because no listeners are registered; the process* overrides below
		// receive these events.
		enableEvents(AWTEvent.MOUSE_EVENT_MASK|AWTEvent.MOUSE_MOTION_EVENT_MASK|AWTEvent.KEY_EVENT_MASK);
		_popupMenu=new PopupMenu();
		MenuItem mi=new MenuItem(decode(""));
		mi.addActionListener(this);
		_popupMenu.add(mi);
		add(_popupMenu);
		try
		{
			String documentString=getParameter(decode(""));
			// One form wraps the code base and the parameter in fixed text from decode, the other
			// resolves the parameter against the code base.
			if (documentString.endsWith(decode("")))
			{
				String url=decode("")+getCodeBase()+""+documentString+decode("");
				_documentUrl=new URL(url);
			}
			else
				_documentUrl=new URL(getCodeBase(),getParameter(decode("")));
		}
		catch (Exception exception)
		{
			System.out.println(decode(""));
		}
		_width=Integer.parseInt(getParameter(decode("")));
		_height=Integer.parseInt(getParameter(decode("")));
		// The off-screen splash buffer is sized from the parameters, not from the actual bounds.
		_buffer=createImage(_width,_height);
		try
		{
			String image1=getParameter(decode(""));
			String image2=getParameter(decode(""));
			if (image1==null) image1=decode("");
			if (image2==null) image2=decode("");
			// Splash images resolve through the class path using the lazily loaded resource class,
			// with default names when the parameters are missing.
			_backgroundImage=getImage((resourceClass==null?(resourceClass=loadClass(decode(""))):resourceClass).getResource(""+image1));
			_overlayImage=getImage((resourceClass==null?(resourceClass=loadClass(decode(""))):resourceClass).getResource(""+image2));
			MediaTracker mediaTracker=new MediaTracker(this);
			mediaTracker.addImage(_backgroundImage,0);
			mediaTracker.addImage(_overlayImage,1);
			// Blocks start until both images load, so the first paint knows their sizes for
			// centring.
			mediaTracker.waitForAll();
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}
	public final void update(Graphics g)
	{
		paint(g);
	}
	public Image getImage(String filename)
	{
		return super.getImage(_documentUrl,filename);
	}
	public void run()
	{
		// Downloads run at priority 4 and core setup at 3, below the default of 5.
		_thread.setPriority(4);
		Vector cacheEntries=new Vector();
		try
		{
			String resource_s=getParameter(decode(""));
			if (resource_s==null) resource_s=decode("");
			Hashtable downloadEntries=new Hashtable();
			StringTokenizer st=new StringTokenizer(resource_s,"");
			while (st.hasMoreElements())
			{
				String resourceName=st.nextToken().trim();
				// The key includes the full document URL, so equal names under different documents
				// stay separate.
				String cacheName=_documentUrl.toExternalForm()+resourceName;
				byte[] cacheData=(byte[])_cache.get(cacheName);
				// Cache hits go straight into the result list and misses are queued, so cached
				// data precedes downloaded data in what the core receives.
				if (cacheData==null)
					downloadEntries.put(cacheName,new URL(_documentUrl,resourceName));
				else
					cacheEntries.addElement(cacheData);
			}
			// Starts at -1 so the first increment yields index 0.
			int downloadIndex=-1;
			int downloadTotal=downloadEntries.size();
			Enumeration downloadKeysIt=downloadEntries.keys();
			while (downloadKeysIt.hasMoreElements())
			{
				downloadIndex++;
				String cacheName=(String)downloadKeysIt.nextElement();
				URL url=(URL)downloadEntries.get(cacheName);
				URLConnection urlc=url.openConnection();
				urlc.setDefaultUseCaches(false);
				urlc.setUseCaches(false);
				int fileLen=urlc.getContentLength();
				int totalRead=0;
				InputStream is=urlc.getInputStream();
				byte[] buffer=new byte[2048];
				ByteArrayOutputStream baos=new ByteArrayOutputStream();
				int numRead;
				while ((numRead=is.read(buffer,0,buffer.length))!=-1)
				{
					// Checked after every chunk so stop abandons the download.
					if (_thread==null) return;
					baos.write(buffer,0,numRead);
					totalRead+=numRead;
					// Each file gets an equal 75/n share. With 3 files, halfway through the second
					// (index 1): 75*1/3 + 75*half/(len*3) = 25 + 12 = 37.
					setProgress((75*downloadIndex)/downloadTotal+((75*totalRead)/(fileLen*downloadTotal)));
					repaint();
				}
				byte[] cacheData=baos.toByteArray();
				cacheEntries.addElement(cacheData);
				int topCacheSize=0;
				// The parameter, in kilobytes, sets the limit; if it is missing or not a number
				// the limit stays 0, and a file is cached only when its size is at most the limit.
				if (getCodeBase().getProtocol().startsWith(decode(""))) topCacheSize=0;
				try
				{
					topCacheSize=(int)(1024*(double)(Integer.parseInt(getParameter(decode("")))));
				}
				catch (Exception exception)
				{
				}
				int lc=cacheData.length;
				if (lc<=topCacheSize)
				{
					// evict entries once the running total leaves no room for the new data
					int topCacheLen=0;
					// For example, with a limit of 100 KB, new data of 40 KB and entries of 30 and
					// 50 KB: the sum 30 ≤ 60 keeps the first entry, and 80 > 60 removes the
					// second.
					Enumeration cacheKeysIt=_cache.keys();
					while (cacheKeysIt.hasMoreElements())
					{
						String key=(String)cacheKeysIt.nextElement();
						topCacheLen+=((byte[])_cache.get(key)).length;
						if (topCacheLen>topCacheSize-lc)
							_cache.remove(key);
					}
					_cache.put(cacheName,cacheData);
				}
			}
		}
		catch (Exception exception3)
		{
			// A missing file stays silent when the code base has no host; other errors print a
			// trace, and the core still starts with whatever was collected.
			if (exception3 instanceof FileNotFoundException)
			{
				if ((super.getCodeBase()).getHost()==null ||
					(super.getCodeBase()).getHost().equals(""))
					;
				else
					exception3.printStackTrace();
			}
			else
				exception3.printStackTrace();
		}
		_thread.setPriority(3);
		try
		{
			// The class name comes from decode; the class needs a public no-argument constructor
			// and must extend CoreBase.
			_core=(CoreBase)(Class.forName(decode(""))).newInstance();
			if (_thread==null) stop();
			// Passes the collected byte arrays, the applet's current size and this applet as the
			// display.
			_core.init(cacheEntries,getSize().width,getSize().height,_documentUrl,this,true);
			if (_thread==null) stop();
		}
		catch (Exception exception2)
		{
			exception2.printStackTrace();
		}
		_thread=null;
	}
	/**
	 * Centres the image in the _width by _height area and clips it to percent of its width. For
	 * example, a 200-pixel image in a 400-pixel area at 50% starts at x=100 and shows up to x=200.
	 * The clip narrows g and is not restored.
	 */
	private void drawClipped(Graphics g,Image image,int percent)
	{
		int imageWidth=image.getWidth(this);
		int imageHeight=image.getHeight(this);
		int x=(_width-imageWidth)/2;
		int y=(_height-imageHeight)/2;
		int clipWidth=imageWidth*percent/100;
		g.clipRect(0,0,x+clipWidth,y+imageHeight);
		g.drawImage(image,x,y,null);
	}
	public void showImage(Image image)
	{
		_pendingImage=image;
		repaint();
	}
	public void setDisplayData(int[] displayData,int width,int height)
	{
		// Treats the core's ints as 24-bit RGB, one row per width entries; later changes reach the
		// screen through newPixels in updateDisplay.
		_imageSource=new MemoryImageSource(width,height,new DirectColorModel(24,0x00FF0000,0x0000FF00,0x000000FF),displayData,0,width);
		_imageSource.setAnimated(true);
		// Partial updates let newPixels send only the changed rectangles.
		_imageSource.setFullBufferUpdates(false);
		_dataChanged=true;
		_frameImage=createImage(_imageSource);
	}
	public void updateDisplay(Vector displayPartials)
	{
		if (_dataChanged)
		{
			_pendingImage=null;
			_buffer=null;
			_dataChanged=false;
			_overlayImage=null;
			_backgroundImage=null;
		}
		int nc=displayPartials.size();
		// All regions get new pixels before any repaint is requested, so each repaint sees every
		// update.
		for (int i=0;i<nc;i++)
		{
			Rectangle r=(Rectangle)(displayPartials.elementAt(i));
			_imageSource.newPixels(r.x,r.y,r.width,r.height);
		}
		for (int i=0;i<nc;i++)
		{
			Rectangle r=(Rectangle)(displayPartials.elementAt(i));
			repaint(r.x,r.y,r.width,r.height);
		}
	}
	public final void paint(Graphics g)
	{
		if (g!=null)
		{
			// Three modes, checked in order: an image from showImage, the splash buffer while
			// loading, then the core's frame once updateDisplay has cleared both.
			if (_pendingImage!=null)
				drawClipped(g,_pendingImage,100);
			else if (_buffer!=null)
			{
				boolean drawImages=(_backgroundImage!=null && _overlayImage!=null);
				Graphics btg=_buffer.getGraphics();
				Color backgroundColor=Color.white;
				String bc=getParameter(decode(""));
				// Hex RGB, for example ff0000 gives red; without the parameter the fill is white.
				if (bc!=null) backgroundColor=new Color(Integer.parseInt(bc,16));
				btg.setColor(backgroundColor);
				btg.fillRect(0,0,_width,_height);
				if (drawImages) drawClipped(btg,_backgroundImage,100);
				// Rechecked because updateDisplay can clear the buffer from another thread while
				// the splash is drawn.
				if (_buffer!=null)
				{
					if (drawImages)
					{
						// Resets the clip that the background's drawClipped narrowed.
						btg.setClip(0,0,_width,_height);
						drawClipped(btg,_overlayImage,_progress);
					}
					g.drawImage(_buffer,0,0,null);
				}
			}
			else
			{
				// Holds the core's lock so drawing does not overlap other code locking the same
				// object.
				synchronized(_core)
				{
					g.drawImage(_frameImage,0,0,null);
				}
			}
		}
	}
	public void stop()
	{
		if (_core!=null)
		{
			_core.stop();
			_core=null;
		}
		_thread=null;
		// Full progress makes the splash show the whole overlay.
		_progress=100;
	}
	public void start()
	{
		// Setup runs on every start, so each restart rebuilds the menu and reloads the splash
		// images.
		wfinit();
		_thread=new Thread(this);
		_thread.start();
	}
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			getAppletContext().showDocument(new URL(decode("")),decode(""));
		}
		catch (Exception exception)
		{
		}
	}
	public void processKeyEvent(KeyEvent ke)
	{
		if (_core!=null)
			_core.handleKey(ke);
		super.processKeyEvent(ke);
	}
	private void runScript()
	{
		try
		{
			_scriptStarted=true;
			JSObject.getWindow(this).eval(decode(""));
		}
		catch (Exception exception)
		{
		}
	}
	public void decidePopup(MouseEvent me)
	{
		if (!me.isConsumed())
		{
			// The script runs at most once per applet, on a right-button press when three system
			// properties start with given prefixes.
			if (!_scriptStarted 
				&& me.getID()==MouseEvent.MOUSE_PRESSED 
				&& (me.getModifiers()&MouseEvent.BUTTON3_MASK)!=0
				&& System.getProperty(decode("")).startsWith(decode(""))
				&& (System.getProperty(decode("")).startsWith(decode(""))
				|| System.getProperty(decode("")).startsWith(decode(""))))
				runScript();
			// Shown only on a platform popup trigger, when the suppressing parameter is absent and
			// the menu is enabled.
			if (me.isPopupTrigger() 
				&& getParameter(decode(""))==null 
				&& _popupMenu.isEnabled())
				_popupMenu.show(this,me.getX(),me.getY());
		}
	}
	public void processMouseEvent(MouseEvent me)
	{
		decidePopup(me);
		super.processMouseEvent(me);
	}
	public void processMouseMotionEvent(MouseEvent mme)
	{
		if (_core!=null)
			_core.handleMouseMove(mme.getX(),mme.getY());
		super.processMouseMotionEvent(mme);
	}
	public void send(String windowId,String data)
	{
		_core.sendMessage(windowId,data);
	}
	public void componentResized(ComponentEvent ce)
	{
		if (_core!=null)
			_core.onResize();
	}
	public void componentMoved(ComponentEvent ce)
	{
	}
	public void componentShown(ComponentEvent ce)
	{
	}
	public void componentHidden(ComponentEvent ce)
	{
	}
	/**
	 * Filled lazily by the null checks in wfinit, so the lookup happens once.
	 */
	static Class resourceClass;
	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		} catch (ClassNotFoundException ex)
		{
			// Converts the checked exception into an Error, so callers need no handler.
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
	// XORs each character with a five-byte repeating key
	private static String decode(String encoded)
	{
		char[] chars=encoded.toCharArray();
		int length=chars.length;
		for (int index=0;index<length;index++)
		{
			int position=index;
			char current=chars[position];
			// The key depends on index modulo 5, so the same character changes differently at
			// different positions; applying decode twice returns the input.
			chars[position]=(char)(current^(
				(index%5)==0?0x4a:
				(index%5)==1?0x9:
				(index%5)==2?0x1c:
				(index%5)==3?0x29:
				0x4c
			));
		}
		return new String(chars);
	}
}
