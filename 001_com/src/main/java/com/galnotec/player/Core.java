package com.galnotec.player;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.image.PixelGrabber;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import wobs.scene.player.SceneWob;

/**
 * The player core. It creates and maintains the wob tree, routes the messages sent over wires
 * and runs the frame loop.
 */
public final class Core extends CoreBase implements Runnable {
	
	// Scenes and scene management
	private SceneWob activeScene;					// Scene that is shown by the display
	private SceneWob rootScene;						// Main stage scene
	
	// Main loop and Display stuff
	private double frameDelay = -1;					// Sleep time between successive frames
	public boolean _updateBgInOGL=true, _updateFgInOGL=true;
	
	protected Vector dirtyWobs = new Vector();		// Wobs that were marked for re-rendering
	protected Wob[] wobs;							// The array of wobs that forms the wob tree
	protected boolean specialDisplay = false;		// Set from the class name of the display
	private IntKey keyHolder = new IntKey(0);		// Reusable object for temporary key number wrapping
	protected Vector eventWobs = new Vector();		// Wobs that receive the player events
	private Vector eventQueue = new Vector();		// Events to dispatch to the wobs
	protected Port defaultPort = new Port(null, 0);	// Default port
	private static int wireDepth = 0;				// Wire recursion depth. Used to avert infinite loops caused by bad wirings
	
	// Timing Stuff
	protected long playerTime, systemTime;			// Continuous time in the player / system
	private long pauseStartTime;					// System time that was valid when the animation was last paused
	private long totalPausedTime;					// Sum of durations the animation was paused up to now
	
	// Text display and FPS measuring
	private boolean showFps;						// Indicates whether the frame rate should be displayed as a text message
	private long fpsMeasureStart;					// Indicates when the frame rate measuring started
	private int fpsMeasuring;						// Frames counted since frame rate measuring started, 0 if not measuring
	private long frameTimeMs = 8;					// Target time for calculating and displaying a frame, in ms.
	private Display display;						// The front-end where the player displays information
	private Image textImage;						// Image used for text display (e.g. status messages)
	private ToclInterface tocl = null;				// Tocl display
	private int[] textPixels;						// Holds the text image pixels (used for a quick blit during rendering)
	private long textExpiry;						// The time when the showed text should go away
	private Rectangle textBounds;					// Area where the text is displayed
	
	// Resource Management
	private ResourceManager resourceManager;		// Resource loading and resource management
	private int[] tmpIntArray;						// Int array that can be used for temporary reading of pixels from bitmaps
	
	// Misc. Stuff
	private final Hashtable properties = new Hashtable();// Properties the player registered
	protected Point mousePosition = new Point();	// Position of the mouse on the shown scene
	private float fps = 10;							// Last frame rate measured
	private int keyIndex; private String keyBuffer = null;// Buffers recently pressed hot keys
	protected Vector initEvents = new Vector();		// Initial events
	protected Vector[] layers = new Vector[4];		// Layer lists, cleaned of null entries each frame
	protected Component awtComponent;				// AWT Component that is notified about wires and frames
	protected static boolean debuggerPaused = false;// Indicates whether the whole animation is paused due to the debugger
	
	private Vector resourceList;
	protected boolean destroyed;
	private boolean stopRequested;
	private URL resourceFolder;						// URL of the directory the resource file is in. Used as the base directory of external resources
	protected int stageWidth, stageHeight;			// Width/height of the stage
	private int frameNumber = 0;					// Number of frames rendered so far
	private int licenseType;
	private boolean isTryout;
	protected Wob currentWob = null;
	private boolean routingWires = false;			// True while wires may be routed directly
	private Vector pendingWires = new Vector();		// Wires put on hold until the next frame
	
	/** Wraps the passed key number into a reusable key object. */
	protected Object wrapKey(int key) { keyHolder.key = key; return keyHolder; }
	/** Setter method for boolean field. */
	public void _setDebuggerIsPaused(boolean val) { debuggerPaused = val; }
	/** Event loop: Frame time. */
	public void setPreferredFps(double prefFps) { frameTimeMs=(long) (1000.0 / prefFps); if (prefFps > 100) frameDelay =-1; else frameDelay=5; }
	
	/** Returns true if the player is running as a tryout. */
	public boolean _isTryout() { return isTryout; }

	/** Returns the license type. */
	public int _getLicenseType() { return licenseType; }
	/** Returns the number of frames rendered so far. */
	public int getFrameNumber() { return frameNumber; }
	/** Returns the last frame rate measured. */
	public double getFps() { return fps; }
	/** Registers a property. */
	public void setProperty(String name, Object value) { properties.put(name, value); };
	/** Returns the display parameter with the given name, or else a property that was registered before. */
	public Object getProperty(String name) { Object param=display.getParameter(name); if (param==null) param=properties.get(name); return param; };
	/** Returns the position of the mouse on the current animation. */
	public Point getMousePosition() { return mousePosition; }
	/** Returns the display. */
	public Display getDisplay() { return display; }
	/** Returns the system time */
	public long getSystemTime() { return systemTime; }
	/** Returns the player time, i.e. the system time minus the time the player was paused. */
	public long getPlayerTime() { return playerTime; }
	/** Returns the URL where the resources are taken from. */
	public URL getResourceFolderUrl() { return resourceFolder; };
	
	/** Sends a message to an AWT component. */
	private void sendAwtEvent(int from, int id, int to, int message, String name) {
		if (awtComponent!=null) awtComponent.handleEvent(new Event(name, 0, 0, from, id, to, message, this));
	}
			
	/** Performs routing of a wire. */
	protected void routeWire(Wob wob, Wire w) {
		if (w.via != null) wob = w.via;
		if (routingWires) {
			String name = wob==null?"":wob.toString();
			sendAwtEvent(w.from.owner.index, w.from.index, w.to.owner.index, w.to.index, name);
			wireDepth++;
			if (wireDepth > 5000) { getDisplay().showStatus(decodeText("")); }
			else w.to.owner.processInportEvent(wob, w.to.index);
			wireDepth--;
		}
		else {
			Wire clone = (Wire) w.clone();
			clone.via = wob;
			pendingWires.addElement(clone);
		}
	}
	
	/**
	 * Returns the scene that is currently shown.
	 */
	public SceneWob _getActiveScene() { return activeScene; }
	
	/**
	 * Returns the root scene.
	 */
	public SceneWob _getRootScene() { return rootScene; }
	
	/**
	 * Returns the resource manager.
	 */
	public ResourceManager _getResourceManager() { return resourceManager; }

	/**
	 * Is called when the mouse position changes.
	 */
	protected void setMousePosition(int x, int y) { mousePosition.setLocation(x, y); }
	
	/** Object pool. To minimize garbage collection, instances of objects that are used temporarily
	 * are collected in a hash table. There are different stacks for different class names, each
	 * holding at most 50 objects. */
	private Hashtable objectPools = new Hashtable();
	static Class eventClass;
	protected Object acquireInstance(Class c) {
		synchronized (objectPools) {
			Stack stack = (Stack) objectPools.get(c.getName());
			Object neu;
			if (stack==null || stack.isEmpty()) {
				try { neu = c==((eventClass==null)?(eventClass=loadClass(decodeText(""))):eventClass)?(Object) new Event(null,0,null):c.newInstance(); }
				catch (Exception e) { e.printStackTrace(); return null; }
			}
			else neu = stack.pop();
			return neu;
		}
	}
	/** Returns an object that is now unneeded to the object pool. */
	protected void releaseInstance(Object o) {
		synchronized (objectPools) {
			String className = o.getClass().getName();
			Stack stack = (Stack) objectPools.get(className);
			if (stack==null) { stack=new Stack(); objectPools.put(className, stack); }
			if (stack.size()<50) stack.push(o);
		}
	}
	
	/** Shows the passed string as a message for the given number of milliseconds. To stop, pass null.
	 * Note that the text doesn't wrap. */
	public void _displayText(String txt, long millis) {
		if (txt==null) textPixels = null;
		else {
			Font f = new Font(decodeText(""), Font.PLAIN, 12);
			FontMetrics fontMetrics = display.getAwtContainer().getFontMetrics(f);
			textBounds=new Rectangle(5, 5, 6 + fontMetrics.stringWidth(txt), fontMetrics.getAscent() + fontMetrics.getDescent()+2);
			textImage = display._createImage(textBounds.width, textBounds.height);
			Graphics textGraphics = textImage.getGraphics();
			textGraphics.setColor(Color.white);
			textGraphics.fillRect(0, 0, textBounds.width, textBounds.height);
			textGraphics.setColor(Color.black);
			textGraphics.drawString(txt, 3, fontMetrics.getAscent()+1);
			textGraphics.drawRect(0,0, textBounds.width-1, textBounds.height-1);
			textPixels = new int[textBounds.width*textBounds.height];
			PixelGrabber pixelGrabber = new PixelGrabber(textImage, 0, 0, textBounds.width, textBounds.height, textPixels, 0, textBounds.width);
			try { pixelGrabber.grabPixels(); } catch (Exception e) { e.printStackTrace(); }
			textExpiry=System.currentTimeMillis()+millis;
		}
		activeScene._updateArea(textBounds, null);
	}
	
	/** Returns a temporary int array with at least the specified number of elements.
	 * Use only for temporary read operations! The same array is returned to every caller, so
	 * using it from multiple places at once will corrupt data. */
	public int[] _getTmpIntArray(int capacity) { if (tmpIntArray==null || capacity>tmpIntArray.length) tmpIntArray=new int[capacity]; return tmpIntArray; }
	
	/** Opens a web page for the given error code. */
	protected void openErrorPage(int errorCode) {
		try {
			java.net.URL url = new java.net.URL(decodeText("") + errorCode + decodeText(""));
			display.showDocument(url, decodeText(""));	
		}
		catch (Exception e) {
		}
	}
	
	// ---------------------------------------
	// Public general timer methods
	// ---------------------------------------
	/** Pauses/resumes the animation. */
	public void _pause(boolean doPause) {
		if (doPause) pauseStartTime=System.currentTimeMillis();
		else totalPausedTime+=System.currentTimeMillis()-pauseStartTime;
	}
	
	// ---------------------------------------
	// Event handling, processing and dispatching
	// ---------------------------------------
	/** Sends an event to the wobs for which it is relevant. */
	private void dispatchEvent(PlayerEvent e) {
		for (int i = 0; i < eventWobs.size(); i++) {
			wireDepth = 0;
			((Wob) eventWobs.elementAt(i)).processEvent(e);
		}
	}

	/** Performs the layout after the display bounds were changed. 
	 * Should be preceded by updating the stage image if applicable. */
	protected void refreshLayout() {
		if (activeScene != null) {
			activeScene._container.fitToParent();
		}
		if (tocl!=null) tocl.updateBounds(); // Triggers re-layouting of the tocl component
	}
	
	/**
	 * Initialises the core object.
	 */
	protected void init(Vector resourceList, int stageWidth, int stageHeight, URL resourceFolder1,
			Display display, boolean useThread) {
		
		// Save parameter values
		this.resourceList = resourceList; this.stageWidth = stageWidth; this.stageHeight = stageHeight;
		this.resourceFolder = resourceFolder1; this.display = display;
				
		// Start the frame loop in its own thread, with a stack deep enough for the 5000 wire hops routeWire allows
		if (useThread) {
			runThread = new Thread(null, this, decodeText(""), 64L << 20);
			runThread.start();
		}
	}
	
	/** Convenience method */
	protected void sleep(long time) { try { Thread.sleep(time); } catch (InterruptedException e) { } }
	
	/** Blocking method that waits until the core was successfully shut down. Called by the
	 * user interface when stopping the animation. */
	protected void waitUntilStopped() {
		stopRequested = true;
		while (!destroyed) sleep(20);
	}
	
	/** Terminates the player. */
	protected void shutdown() {
		routingWires = true;
		Enumeration e = activeScene._getDescendants(true).elements();
		while (e.hasMoreElements()) {
			try { ((Wob) e.nextElement()).destroy(); }
			catch (Exception ex) { ex.printStackTrace(); }
		}
		destroyed = true;
		display = null;	// Free object for gc
	}
	
	private Thread runThread;
	/**
	 * Performs the core's periodical work.
	 */
	public void run() {
		try {
			// The frame delay is adjusted in the main thread loop so that
			// the frame rate stays below the preferred rate.
			int framesSinceLastFpsCalc = 0;
			long lastFpsCalcTime = 0;
			frameDelay = 5.0; long lastFpsShowTime = 0;
			
			loadContent();
			while (true) {
				synchronized(this) {
					systemTime = System.currentTimeMillis();
					playerTime = systemTime - totalPausedTime;
					
					// Measure and display the player's real frame rate
					framesSinceLastFpsCalc++;
					double diff = (systemTime - lastFpsCalcTime);
					if (diff > 600) {
						fps = (float) (framesSinceLastFpsCalc * 1000.0f / diff);
						if (showFps) _displayText((""+(fps+1e-11)).substring(0, 7), 2000);
						lastFpsCalcTime = systemTime;
						
						// Adjust frame delay time to match the target frame time, correcting by 30% each time.
						double targetDiff = frameTimeMs - (diff / (double)framesSinceLastFpsCalc);
						frameDelay = Math.max(0, frameDelay + targetDiff * 0.3);
						framesSinceLastFpsCalc = 0;
					}
					
					if (fpsMeasuring > 0) {
						if (systemTime > lastFpsShowTime) {
							lastFpsShowTime = systemTime + 5000;
							_displayText(("" + (1e-11 + fpsMeasuring * 1000.0f / (systemTime - fpsMeasureStart))).substring(0, 7), 100000);
						}
						fpsMeasuring++;
					}
					
					if (stopRequested) { shutdown(); return; }
				}
				try { stepFrame(); }
				catch (Exception e) { e.printStackTrace(); }
			}
		} catch (OutOfMemoryError e) {
			if (!PlayerTools._isJava11) Java2Code.showMaxMemoryDialog(getDisplay().getAwtContainer());
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			display = null;	// Free object for gc
			return;
		}
	}
	
	/** Renders the next frame and propagates or dispatches pending events. */
	protected void stepFrame() {
		if (fpsMeasuring==0 && frameDelay!=-1) sleep((long) Math.max(5.0, frameDelay));
		
		synchronized (this) {
			// On very first frame, notify all wobs that the presentation started
			if (frameNumber==0) {
				Enumeration e = activeScene._getDescendants(true).elements();
				while (e.hasMoreElements()) ((Wob) e.nextElement())._presentationStarted();
				eventQueue.addElement(new PlayerEvent(2003, null));
			}
			
			// Route pending wires put on hold
			routingWires = true;
			for (int i = 0; i < pendingWires.size(); i++) {
				Wire w1 = (Wire) pendingWires.elementAt(i);
				routeWire(w1.via, w1);
			}
			pendingWires.removeAllElements();
			
			eventQueue.addElement(new PlayerEvent(2000, null));
			while (eventQueue.size() > 0) {
				dispatchEvent((PlayerEvent) eventQueue.firstElement());
				eventQueue.removeElementAt(0);
			}

			if (textPixels != null && textExpiry < System.currentTimeMillis()) _displayText(null, 0);
		}
		routingWires = false;
		
		synchronized(this)
		{
			// Remove removed layer entries
			for (int i=0; i<layers.length; i++) {
				java.util.Vector layer=layers[i];
				for (int layerOffset = 0; layerOffset < layer.size(); layerOffset++)
					if (layer.elementAt(layerOffset) == null) layer.removeElementAt(layerOffset);
			}
			
			// Render the active scene
			activeScene.render();
		}
	
		// Display text message by directly modifying the stage image
		if (textPixels != null)
			for (int y=0; y<textBounds.height; y++)
				for (int x=0; x<textBounds.width; x++)
					activeScene.getStageImage().getPixels()[(y+textBounds.y)*stageWidth+(textBounds.x+x)]=textPixels[textBounds.width*y+x];

		// Draw the tocl info.
		if (tocl!=null) tocl.draw();
		
		// Determine which OpenGL layers (behind or in front of the pivot) need an update
		if (dirtyWobs.isEmpty()==false) {
			int boundsBg=Integer.MAX_VALUE, boundsFg=Integer.MIN_VALUE;
			int boundsPivot=-1;
			Enumeration e = dirtyWobs.elements();
			while (e.hasMoreElements()) {
				Wob wob=(Wob) e.nextElement();
				boolean isPivot=wob.getClass().getName().indexOf(decodeText(""))!=-1;
				while (wob.getParent()!=_getRootScene()) wob=wob.getParent();
				// Get Z index
				int fgBgIndex=-1;
				Component[] parentComponents=_getRootScene()._container.getComponents();
				for (int i=0; i<parentComponents.length; i++) if (parentComponents[i]==wob._container) { fgBgIndex=parentComponents.length-i; break; }
				// Check whether it is in front or behind
				if (isPivot) boundsPivot=fgBgIndex;
				else {
					boundsBg=Math.min(boundsBg, fgBgIndex);
					boundsFg=Math.max(boundsFg, fgBgIndex);
				}
			}
			if (boundsBg<boundsPivot) _updateBgInOGL=true;
			if (boundsFg>boundsPivot) _updateFgInOGL=true;
			dirtyWobs.removeAllElements();
		}
		
		// Notify the display about the areas that should be re-painted.
		if (activeScene.getUpdateAreas().isEmpty()==false) {
			display._updateDisplay(activeScene.getUpdateAreas());
			activeScene.getUpdateAreas().removeAllElements();
		}
		
		_updateBgInOGL = _updateFgInOGL = false;
		resourceManager.flushStaleImages();
		
		// Notify the AWT component that a frame was rendered.
		if (awtComponent!=null) awtComponent.handleEvent(new Event(null, 0L, 1, 0, 0, 0, 0, this));
		frameNumber++;
	}
	
	/** Notifies the core that an AWT keyboard event has occured somewhere in the document. */
	protected void handleKeyEvent(KeyEvent e) {
		if (e.getID()==KeyEvent.KEY_PRESSED) {
			char ch=e.getKeyChar();
			
			char[] letters={};
			// Perform hot key logic
			if (keyIndex>3) { keyIndex=0; keyBuffer=String.valueOf(ch); }
			else {
				if (keyBuffer!=null) keyBuffer=keyBuffer+ch;
				if (ch==letters[keyIndex]) keyIndex++;
				else keyIndex=0;
			}
			if (keyBuffer!=null) {
				if (keyBuffer.equals("")) showFps=!showFps;
				else {
					if (keyBuffer.equals("")) {
						fpsMeasuring=1;
						fpsMeasureStart=systemTime;
						frameTimeMs = -1000000;
					}
					else if (keyBuffer.equals(decodeText(""))) {
						System.out.println(decodeText(""));
						int awtUsage = getDisplay().getAwtContainer().getSize().width * getDisplay().getAwtContainer().getSize().height * 4 + 1280 * 960;
						if (tmpIntArray!=null) awtUsage+=tmpIntArray.length*4;
						System.out.println(awtUsage / 1024+decodeText(""));
						resourceManager.printMemoryUsageInfo(System.out);
						int bitmapUsage=resourceManager.getMemoryUsage();
						System.out.println(decodeText(""));
						int wobUsage = 0;
						Vector wobs = rootScene._getDescendants(true);
						while (wobs.size()>0) {
							Wob bigWob=null;
							Enumeration elements = wobs.elements();
							while (elements.hasMoreElements()) {
								Wob s = (Wob) elements.nextElement();
								if (bigWob==null || s.getMemoryUsage()>bigWob.getMemoryUsage()) bigWob = s;
							}
							wobs.removeElement(bigWob);
							wobUsage+=bigWob.getMemoryUsage();
							if (bigWob.getMemoryUsage()/1024>50) {
								String name=bigWob._getPath(); if (bigWob.getInstanceName() != null) name+=decodeText("")+bigWob.getInstanceName();
								String indexInfo=decodeText("")+(bigWob).index+decodeText("");
								System.out.println(PlayerTools.cutDecimals(bigWob.getMemoryUsage()/1.048576E06,2)+decodeText("")+name+indexInfo);
							}
						}
						System.out.println(PlayerTools.cutDecimals(wobUsage/1.048576E06, 2)+decodeText(""));
						System.out.println(decodeText("")+PlayerTools.cutDecimals((wobUsage+bitmapUsage+awtUsage)/1.048576E06, 2)+decodeText(""));
					}
					else if (keyBuffer.startsWith(decodeText("")) && e.getKeyChar()=='\n') {
						int index=Integer.parseInt(keyBuffer.substring(2, keyBuffer.length()-1));
						System.out.println(decodeText("")+wobs[index]._getPath()+"");
						wobs[index].printMemoryUsageInfo(System.out);
						keyBuffer="";
					}
				}
			}
		}
		eventQueue.addElement(new PlayerEvent(2001, e));
	}
	
	/** Loads the content stream, creates the wobs and starts loading the resources. */
	protected void loadContent() {
		specialDisplay=getDisplay().getClass().getName().indexOf(decodeText(""))!=-1;
		for (int i=0; i<layers.length; i++) layers[i]=new java.util.Vector();
		resourceManager = new ResourceManager(this, resourceList);
		resourceList=null;	// Allow gc from now on
		
		// Open the content stream
		DataInputStream bstream = null;
		try {
			String filename = decodeText("");
			InputStream inputStream=null;
			try { inputStream = resourceManager.getResource(filename).getInputStream(); } catch (Exception e) { e.printStackTrace(); }
			if (inputStream==null) inputStream = new URL(resourceFolder, filename).openStream();
			bstream = new DataInputStream(new BufferedInputStream(inputStream, 16384));
		}
		catch (Exception e) { e.printStackTrace(); }
		
		try {
			String runId=display.getParameter(decodeText(""));
			System.out.println(decodeText("")+bstream.readUTF());
			String fileRunId=bstream.readUTF();
			isTryout=bstream.readBoolean();
			boolean demo=bstream.readBoolean();
			licenseType=bstream.readByte();
			if (licenseType!=2 && (display.getParameter(decodeText(""))==null || !display.getParameter(decodeText("")).equalsIgnoreCase(decodeText(""))))
				openErrorPage(1);
			if (licenseType==0 && getDisplay().getClass().getName().indexOf(decodeText(""))!=-1) { System.out.println(decodeText("")); return; }

			short resCount=bstream.readShort();
			while (resCount-->0) resourceManager.addToLoadingQueue(bstream.readUTF());
			resourceManager.start();
			
			if (fileRunId.equals("") || !runId.equals(fileRunId) || licenseType==3) initTocl();
			frameTimeMs = bstream.readLong();
			int wobCount = bstream.readInt();
			wobs = new Wob[wobCount];
			for (int i = 0; i < wobs.length; i++) {
				String className = bstream.readUTF();
				Wob wob=(Wob) Class.forName(className).newInstance();
				wob.core=this; wob.index=i;
				wobs[i] = wob;
			}
			Wob rootWob = wobs[0];
			rootWob.load(bstream, this, null);
			
			playerTime=System.currentTimeMillis();
			for (int i = 0; i < wobs.length; i++) display._setProgress(75+(25*(i+1)/wobs.length));

			if (isTryout && bstream.readBoolean()==false && !demo) runTryoutDelay();
			
			rootScene = (SceneWob) rootWob;
			setActiveScene(rootScene);
	
			initEvents.addElement(new Event(null, 1, null));
	
			bstream.close();
			display._setProgress(100);
		} catch (Exception e) { e.printStackTrace(); }
	}
	private void initTocl() {
		try { Class.forName(decodeText("")); tocl=new Tocl(this); } catch (Exception e) { openErrorPage(3); e.printStackTrace(); }
	}
	
	/** Runs the tryout delay. */
	private void runTryoutDelay() {
		Tocl.tryoutSleep(this);
	}
	
	/**
	 * Makes the stage image of the passed scene visible within the Display's AWT container.
	 */
	protected void setActiveScene(SceneWob swob) {
		Container container = display.getAwtContainer();
		if (container != null && activeScene != null) container.remove(activeScene._container);
		activeScene = swob;
		display._setDisplayData(activeScene.getStageImage().getPixels(), activeScene.stageBounds.width, activeScene.stageBounds.height);
		if (container != null) container.add(activeScene._container);
		activeScene._updateArea(activeScene.stageBounds, null);
		refreshLayout();
	}
	
	/**
	 * Queues an event carrying a name and a value.
	 */
	protected void postStringEvent(String name, String value) {
		eventQueue.addElement(new PlayerEvent(2002, new String[] { name, value }));
	}
	
	/** Loads a class by name. */
	static Class loadClass(String name) { try { return Class.forName(name); } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); } }
	/** Decodes an obfuscated string constant. */
	private static String decodeText(String st)
	{
			char[] chars = st.toCharArray();
			int len = chars.length;
			for (int i = 0; i < len; i++)
			{
				int key;
				switch (i % 5) {
					case 0: key = 49; break;
					case 1: key = 2; break;
					case 2: key = 89; break;
					case 3: key = 16; break;
					default: key = 34; break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			return new String(chars);
	}
	
}
