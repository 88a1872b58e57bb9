/*
 * Runs one presentation. A loader thread enters run, which calls loadPlayer to read the wob tree
 * and settings from a data stream, then loops one frame at a time. Each frame measures the frame
 * rate, adjusts the sleep, and calls renderFrame. renderFrame replays queued wires and events to
 * the root wobs, renders the active scene, overlays any status text and sends the dirty areas to
 * the Display. Frame state is changed under synchronized(this). The collecting flag decides
 * whether a wire is delivered at once or held for the next frame.
 */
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

public final class Core extends CoreBase implements Runnable {
  private SceneWob activeScene;
  private SceneWob loadedScene;
  /**
   * -1 means renderFrame does not sleep at all; run sets it to 5 before the first frame, and the
   * rate feedback then keeps it at 0 or above.
   */
  private double sleepAdjust = -1;
  
  public boolean updateBgInOGL  = true;
  public boolean updateFgInOGL  = true;
  
  protected Vector dirtyWobs = new Vector();

  protected Wob[] wobs;
  
  protected boolean debugMode = false;
  
  /**
   * One shared holder is reused, so the object keyedObject returns changes on the next call and
   * must be used before calling again.
   */
  private IntKey keyHolder = new IntKey(0);
  protected Object keyedObject(int key) {
    keyHolder.key = key;
    return keyHolder;
  }
  
  protected Vector rootWobs = new Vector();
  
  private Vector pendingEvents = new Vector();
  
  protected WobPort wobPort = new WobPort(null, 0);
  /**
   * Static, so it is shared by every Core; dispatchEvent resets it to 0 before each root wob so
   * the 5000 limit counts one nesting chain at a time.
   */
  private static int dispatchDepth = 0;
  protected long playerTime;
  protected long realTime;
  private long pauseStart;
  private long pausedTotal;
  private boolean showFps;
  private long profileStart;
  private int profileFrames;
  /**
   * Target milliseconds per frame. loadPlayer reads it from the stream, and the profiling key sets
   * it very negative so the sleep feedback drives the sleep to 0.
   */
  private long frameInterval = 8L;
  private Display display;
  private Image textImage;
  private ToclInterface toclInterface = null;
  private int[] textPixels; 
  private long textExpiry;
  private Rectangle textArea;
  private ResourceManager resourceManager;
  private int[] tmpIntArray;
  
  private final Hashtable variables = new Hashtable();
  public void setVariable(String name, Object value) {
    variables.put(name, value);
  }
  /**
   * Display parameters take precedence, so setVariable cannot override a name the Display already
   * supplies.
   */
  public Object getVariable(String name) {
    Object value = display.getParameter(name);
    if (value == null){
      value = variables.get(name);
    }
    return value;
  }
  
  protected Point cursorLocation = new Point();
  private float fps = 10;
  private int keySequenceIndex;
  private String keyBuffer = null;

  private Vector startupEvents = new Vector();
  /**
   * The four vectors are created in loadPlayer; renderFrame removes null entries from them before
   * rendering.
   */
  private Vector[] eventQueues = new Vector[4];
  protected Component eventListener;
  protected static boolean debuggerPaused = false;
  private Vector resourceList;
  protected boolean finished;
  private boolean stopRequested;
  private URL resourceFolderUrl;
  protected int width;
  protected int height;
  private int frameNumber = 0;
  private int licenseType;
  private boolean tryout;
  
  public void setDebuggerIsPaused(boolean newValue) {
    debuggerPaused = newValue;
  }
  
  public boolean isTryout() {
    return tryout;
  }
  
  public int getLicenseType() {
    return licenseType;
  }
  
  public int getFrameNumber(){
    return frameNumber;
  }
  
  public double getFps(){
    return fps;
  }

  public Point getCursorLocation() {
    return cursorLocation;
  }
  
  public Display getDisplay(){
    return display;
  }
  
  public long getRealTime() {
    return realTime;
  }
  
  public long getPlayerTime() {
    return playerTime;
  }
 
  public URL getResourceFolderURL() {
    return resourceFolderUrl;
  }
  
  protected Wob currentWob = null;
  private boolean collecting = false;
  private Vector pendingWires = new Vector();
  
  private void fireEvent(int sourceWobId, int sourcePort, int destWobId, int destPort, String value){
    if (eventListener != null){
      eventListener.handleEvent(new Event(value, 0, 0, sourceWobId, sourcePort, destWobId, destPort, this));
    }
  }
  /**
   * While collecting is true the wire is delivered at once and reported to the eventListener;
   * otherwise it is queued and replayed at the start of the next renderFrame.
   */
  protected void dispatchWire(Wob from, Wire wire){
    if (wire.sender != null){
      from = wire.sender;
    }
    if (collecting){
      String fromString = "";
      if (from != null){
        fromString = from.toString();
      }
      fireEvent(wire.source.wob.getWobNumber(), wire.source.port, wire.target.wob.getWobNumber(), wire.target.port, fromString);
      // The depth rises before delivery and falls after it, so wires that fire further wires nest.
      // Past 5000 levels delivery is replaced by a status message, which ends the chain.
      dispatchDepth++;
      if (dispatchDepth > 5000){
        getDisplay().showStatus(Core.decodeString(""));
      }else{
        wire.target.wob.processInportEvent(from, wire.target.port);
      }            
      dispatchDepth--;
    }else{
      // The wire is cloned so the sender can be recorded on the queued copy without changing the
      // wire shared by the ports.
      Wire newWire = (Wire)wire.clone();
      newWire.sender = from;
      pendingWires.addElement(newWire);
    }
  }
  
  public SceneWob getActiveScene() {
    return activeScene;
  }
  
  /**
   * Returns the same scene as getActiveScene.
   */
  public SceneWob getRootScene() {
    return activeScene;
  }
  
  public ResourceManager getResourceManager(){
    return resourceManager;
  }
  
  protected void setCursorLocation(int x, int y){
    cursorLocation.setLocation(x, y);
  }
  
  private Hashtable stackPool = new Hashtable();
  // returns a pooled instance of the class if one is available, else a new one
  protected Object obtainInstance(Class clazz) {
    synchronized(stackPool){
      Stack stack = (Stack)stackPool.get(clazz.getName());
      // With no pooled object a new one is made. The class loaded by name, cached in playerClass,
      // gets an Event instead of newInstance. A failed construction prints the trace and returns
      // null.
      if (stack == null || stack.isEmpty()){
        try {
          if (clazz == (playerClass == null ? (playerClass = loadClassByName(decodeString(""))) : playerClass)){
            return new Event(null, 0, null);
          }
          return clazz.newInstance();
        } catch (Exception e) {
          e.printStackTrace();
        }
        return null;
      }else{
        return stack.pop();
      }
    }
  }
  
  /**
   * Pools are keyed by class name, so obtainInstance with the same class gets this object back. At
   * most 50 objects are kept per class; extra ones are not stored.
   */
  protected void recycleInstance(Object object){
    synchronized(stackPool){
      String className = object.getClass().getName();
      Stack stack = (Stack)stackPool.get(className);
      if (stack == null) {
        stack = new Stack();
        stackPool.put(className, stack);
      }
      if (stack.size() < 50) {
        stack.push(object);
      }
    }
  }
  
  private Thread loaderThread;
  
  /**
   * A null text clears the overlay. Otherwise the text is drawn black on white with a border into
   * an offscreen image, and its pixels are grabbed for renderFrame to copy. For example, a text 40
   * wide with ascent 10 and descent 3 gives a 46x15 box at (5,5).
   */
  public void displayText(String text, long expiry){
    if (text == null){
      textPixels = null;
    }else{
      Font font = new Font(decodeString("") , Font.PLAIN, 12);
      FontMetrics metrics = display.getAwtContainer().getFontMetrics(font);
      textArea = new Rectangle(5, 5, metrics.stringWidth(text) + 6, metrics.getAscent() + metrics.getDescent() + 2);

      textImage = display.createImage(textArea.width, textArea.height);
      Graphics pleaseWaitGraphics = textImage.getGraphics();
      pleaseWaitGraphics.setColor(Color.white);
      pleaseWaitGraphics.fillRect(0, 0, textArea.width, textArea.height);
      pleaseWaitGraphics.setColor(Color.black);
      pleaseWaitGraphics.drawString(text, 3, metrics.getAscent() + 1);
      pleaseWaitGraphics.drawRect(0, 0, textArea.width - 1, textArea.height - 1);
      
      textPixels = new int[textArea.width * textArea.height];
      PixelGrabber pg = new PixelGrabber(textImage, 0, 0, textArea.width, textArea.height, textPixels, 0, textArea.width);
      try {
        pg.grabPixels();
      } catch (Exception e) {
        e.printStackTrace();
      }

      textExpiry = System.currentTimeMillis() + expiry;
    }
    // On the clearing call textArea still holds the last box, so that area is repainted without
    // the overlay.
    activeScene.updateArea(textArea, null);
  }
  
  /**
   * The buffer only grows and is never cleared. The returned array may be longer than length and
   * may hold data from its last caller.
   */
  public int[] getTmpIntArray(int length){
    if (tmpIntArray == null || length > tmpIntArray.length){
      tmpIntArray = new int[length];
    }
    return tmpIntArray;
  }
  
  /**
   * Builds the URL from the frame number between two decoded parts; any exception is ignored.
   */
  protected void showPage(int frame) {
    try {
      display.showDocument(new URL(decodeString("") + frame + decodeString("")), decodeString(""));
    } catch (Exception e) {
    }
  }  
  
  /**
   * Calls must alternate true and false. For example, pausing at 1000 ms and resuming at 1500 ms
   * adds 500 to pausedTotal, and run then sets playerTime to realTime minus 500.
   */
  public void pause(boolean on){
    if (on){
      pauseStart = System.currentTimeMillis();
    }else{
      pausedTotal = pausedTotal + System.currentTimeMillis() - pauseStart;
    }
  }
  
  private void dispatchEvent(PlayerEvent ev) {
    for (int i = 0; i < rootWobs.size(); i++) {
      dispatchDepth = 0;
      Wob wob = (Wob) rootWobs.elementAt(i);
      wob.processEvent(ev);
    }
  }
  
  protected void refreshLayout(){
    if (activeScene != null){
      activeScene.awtArea.updateLayout();
    }
    if (toclInterface != null){
      toclInterface.updateBounds();
    }    
  }
  
  /**
   * With startLoaderThread true, run starts on a new thread and calls loadPlayer itself. Otherwise
   * nothing is loaded here.
   */
  protected void initPlayer(Vector resourceList, int width, int height, URL resourceFolderUrl, Display display, boolean startLoaderThread){
    this.resourceList = resourceList;
    this.width = width;
    this.height = height;
    this.resourceFolderUrl = resourceFolderUrl;
    this.display = display;
    if (startLoaderThread){
      loaderThread = new Thread(this);
      loaderThread.start();
    }
  }
  
  protected void sleepFor(long time) {
    try {
      Thread.sleep(time);
    } catch (InterruptedException e) {
    }
  }
  
  protected void requestStop(){
    stopRequested = true;
  }
  
  /**
   * collecting is set first so that wires fired while wobs are destroyed are delivered at once
   * instead of queued for a frame that will not come.
   */
  protected void destroyScenes() {
    collecting = true;
    Enumeration en = activeScene.getDescendants(true).elements();
    while (en.hasMoreElements()) {
      ((Wob) en.nextElement()).destroy();
    }
    finished = true;
    display = null;
  }
  
  public void run() {
    try {
      int fpsFrames = 0;
      long fpsStart = 0;
      sleepAdjust = 5;
      long nextProfile = 0;
      loadPlayer();
      for (; ; ) {
        synchronized(this){
          realTime = System.currentTimeMillis();
          playerTime = realTime - pausedTotal;
          fpsFrames++;
          double fpsTime = realTime - fpsStart;
          // Recomputed about every 600 ms. For example, 60 frames in 750 ms gives 80 fps and 12.5
          // ms per frame; with a target of 8 ms, sleepAdjust changes by 0.3*(8-12.5) = -1.35 and
          // is never allowed below 0.
          if (fpsTime > 600) {
            fps = (float)(fpsFrames * 1000.0F / fpsTime);
            if (showFps){
              // Adding 1E-11 makes the number print with many decimals, for example
              // 80.00000000001, so cutting it to 7 characters gives a fixed-width value such as
              // 80.0000.
              displayText((fps + 1E-11 + "").substring(0, 7), 2000);
            }
            sleepAdjust = Math.max(0, sleepAdjust + 0.3 * (frameInterval - fpsTime / fpsFrames));
            fpsFrames = 0;
            fpsStart = realTime;
          }
          // In profiling mode the average rate since profileStart is shown every 5 seconds for 100
          // seconds.
          if (profileFrames > 0){
            if (realTime > nextProfile){
              nextProfile = realTime + 5000;
              displayText((profileFrames * 1000.0F / (realTime - profileStart) + 1E-11 + "").substring(0, 7), 100000);
            }
            profileFrames++;
          }
          // The stop flag is checked inside the lock, so destroyScenes never runs during the
          // locked part of a frame.
          if (stopRequested){
            destroyScenes();
            break;
          }
        }
        renderFrame();
      }
    }catch (OutOfMemoryError e){
      // The memory dialog uses Swing, so it is shown only when PlayerTools.isJava11 is false; the
      // trace is printed either way.
      if (!PlayerTools.isJava11){
        Java2Code.showMemoryDialog(getDisplay().getAwtContainer());
      }
      e.printStackTrace();
    }catch (Exception e){
      e.printStackTrace();
      display = null;
    }
  }
  
  protected void renderFrame() {
    // Sleeps at least 5 ms per frame, except while profiling or before run has set sleepAdjust.
    if (profileFrames == 0 && sleepAdjust != -1){
      sleepFor((long)Math.max(5, sleepAdjust));
    }
    synchronized(this){
      // presentationStarted reaches every descendant once, before anything else happens in the
      // first frame.
      if (frameNumber == 0){
        //send started to all
        Vector wobs = activeScene.getDescendants(true);
        Enumeration en = wobs.elements();
        while (en.hasMoreElements()) {
          ((Wob) en.nextElement()).presentationStarted();
        }
      }
      // Wires queued since the last frame are replayed first, with their recorded senders. Wires
      // fired during this dispatch are delivered at once because collecting is now true.
      collecting = true;
      for (int i = 0; i < pendingWires.size(); i++){
        Wire wire = (Wire)pendingWires.elementAt(i);
        dispatchWire(wire.sender, wire);
      }
      pendingWires.removeAllElements();
      // A frame event (2000) is appended after any key (2001) or named (2002) events, and all are
      // handled first in, first out. Events added during dispatch are handled in this same frame
      // because the loop checks the size again.
      pendingEvents.addElement(new PlayerEvent(2000, null));
      while (pendingEvents.size() > 0) {
        dispatchEvent((PlayerEvent)pendingEvents.firstElement());
        pendingEvents.removeElementAt(0);
      }
      if (textPixels != null && textExpiry < System.currentTimeMillis()){
        displayText(null, 0);
      }
    }
    // Set outside the lock; wires fired from here until the next frame are queued.
    collecting = false;
    synchronized(this){
      for (int i = 0; i < eventQueues.length; i++){
        Vector properties = eventQueues[i];
        for (int j = 0; j < properties.size(); j++){
          if (properties.elementAt(j) == null){
            properties.removeElementAt(j);
          }
        }
      }
      activeScene.render();
    }
    if (textPixels != null){
      // The overlay is copied row by row into the stage pixels with a row stride of width. For
      // example, row i=2 of a box at (5,5) starts at index 7*width+5.
      for (int i = 0; i < textArea.height; i++){
        for (int j = 0; j < textArea.width; j++){
          activeScene.getStageImage().getPixels()[(i + textArea.y) * width + textArea.x + j] = textPixels[textArea.width * i + j];
        }
      }
    }
    if (toclInterface != null){
      toclInterface.draw();
    }
    if (!dirtyWobs.isEmpty()) {
      // Each dirty wob is traced up to its child of the root scene. Its layer is 1 for the last
      // AWT component of the root area and components.length for the first, so with 3 components
      // the one at index 0 is layer 3.
      int lowestFgOgl = Integer.MAX_VALUE;
      int highestBgOgl = Integer.MIN_VALUE;
      int dbg = -1;
      Enumeration en = dirtyWobs.elements();
      while (en.hasMoreElements()) {
        Wob wob = (Wob) en.nextElement();
        boolean child = wob.getClass().getName().indexOf(decodeString("")) != -1;
        //find top level wob
        Wob topWob = wob;
        // Assumes every dirty wob descends from the root scene; otherwise getParent would run past
        // it.
        while (topWob.getParent() != getRootScene()){
          topWob = topWob.getParent();
        }
        int layer = -1;
        Component components[] = getRootScene().awtArea.getComponents();
        for (int i=0; i<components.length; i++){
          if (components[i] == topWob.awtArea){
            layer = 1+(components.length - i - 1);
            break;
          }
        }
        if (child){
          dbg = layer;
        }else{
          lowestFgOgl = Math.min(lowestFgOgl, layer);
          highestBgOgl = Math.max(highestBgOgl, layer);
        }
      }
      // dbg holds the layer of the last dirty wob whose class name matched. Other wobs below or
      // above it set the background or foreground flag.
      if (lowestFgOgl < dbg){
        updateBgInOGL = true;
      }
      if (highestBgOgl > dbg){
        updateFgInOGL = true;
      }
      dirtyWobs.removeAllElements();
    }
    if (!activeScene.getDirtyAreas().isEmpty()) {        
       display.updateDisplay(activeScene.getDirtyAreas());
       activeScene.getDirtyAreas().removeAllElements();
    }
    // Both flags are cleared at the end of every frame, so a true value holds only for the rest of
    // the frame in which it was set, including updateDisplay.
    updateBgInOGL  = false;
    updateFgInOGL  = false;
    resourceManager.update();
    // After each frame the listener gets an event with id 1, after the resource manager has been
    // updated.
    if (eventListener != null) {
      eventListener.handleEvent(new Event(null, 0, 1, 0, 0, 0, 0, this));
    }
    frameNumber++;
  }

  /**
   * Pressed keys are collected into keyBuffer once a sequence has started. A matching buffer
   * toggles the fps display, starts profiling, prints a memory report, or with a prefix and Enter
   * prints one wob's info. Every key event is still queued for the wobs.
   */
  protected void handleKeyEvent(KeyEvent ev) {
    if (ev.getID() == KeyEvent.KEY_PRESSED) {
      char keyChar = ev.getKeyChar();
      char[] codeBytes = {}; 
      if (keySequenceIndex > 3) {//enough bytes
        keySequenceIndex = 0;
        keyBuffer = String.valueOf(keyChar);
      } else {
        if (keyBuffer != null) {
          keyBuffer += keyChar;
        }
        if (keyChar == codeBytes[keySequenceIndex]) {
          keySequenceIndex++;
        } else {
          keySequenceIndex = 0;
        }
      }
      if (keyBuffer != null) {
        if (keyBuffer.equals("")) {
          showFps = !showFps;
        } else if (keyBuffer.equals("")){
          profileFrames = 1;
          profileStart = realTime;
          frameInterval = -1000000;
        }else if (keyBuffer.equals(decodeString(""))){
          System.out.println(decodeString(""));
          // Estimate in bytes: 4 per pixel of the container plus a fixed 1228800. For example,
          // 640x480 gives 1228800 + 1228800 = 2457600 bytes, printed as 2400 KB.
          int memoryUsage = getDisplay().getAwtContainer().getSize().width * getDisplay().getAwtContainer().getSize().height * 4 + 1228800;
          if (tmpIntArray != null){
            memoryUsage += tmpIntArray.length * 4;
          }
          System.out.println(new StringBuffer().append((memoryUsage / 1024)).append(decodeString("")).toString());
          resourceManager.printMemoryUsageInfo(System.out);
          int resourceUsage = resourceManager.getMemoryUsage();
          System.out.println(decodeString(""));
          int totalUsage = 0;
          Vector children = loadedScene.getDescendants(true);
          // Each pass removes the largest remaining wob, so wobs print in descending order of use.
          // Every wob counts toward the total, but only those above 50 KB are printed.
          while (children.size() > 0){
            Wob child = null;
            for (Enumeration en = children.elements(); en.hasMoreElements(); ){
              Wob nextChild = (Wob)en.nextElement();
              if (child == null || nextChild.getMemoryUsage() > child.getMemoryUsage()){
                child = nextChild;
              }
            }
            children.removeElement(child);
            totalUsage += child.getMemoryUsage();
            if (child.getMemoryUsage() / 1024 > 50){
              String name = child.getTypeName();
              if (child.getCustomName() != null){
                name += decodeString("") + child.getCustomName();
              }
              name += decodeString("") + child.getWobNumber() + decodeString("");
              System.out.println(PlayerTools.cutDecimals(child.getMemoryUsage() / (1024d * 1024), 2) + decodeString("") + name);
            }
          }
          System.out.println(PlayerTools.cutDecimals(totalUsage / (1024d * 1024), 2) + decodeString(""));
          System.out.println(decodeString("") + PlayerTools.cutDecimals((totalUsage + resourceUsage + memoryUsage) / (1024d * 1024), 2) + decodeString(""));
        }else if (keyBuffer.startsWith(decodeString("")) && ev.getKeyChar() == KeyEvent.VK_ENTER){
          // The wob number lies between the two prefix characters and the trailing Enter
          // character, and it indexes wobs directly.
          int wobNumber = Integer.parseInt(keyBuffer.substring(2, keyBuffer.length() - 1));
          System.out.println(decodeString("") + wobs[wobNumber].getTypeName() + "");
          wobs[wobNumber].printMemoryUsageInfo(System.out);
          keyBuffer = "";
        }
      }
    }
    pendingEvents.addElement(new PlayerEvent(2001, ev));
  }
  
  /**
   * The stream is read in a fixed order: version, product id, two tryout flags, license byte,
   * resource count and names, frame interval, wob count and class names, then the wob data read by
   * wob 0. A tryout build reads one more boolean at the end.
   */
  protected void loadPlayer(){
    debugMode = getDisplay().getClass().getName().indexOf(decodeString("")) != -1;
    for (int i = 0; i < eventQueues.length; i++){
      eventQueues[i] = new Vector();
    }
    resourceManager = new ResourceManager(this, resourceList);
    // The list belongs to the ResourceManager from here on.
    resourceList = null;
    DataInputStream dis = null;
    try {
      String srcFileName = decodeString("");
      InputStream applicationIn = null;
      // The application file is taken from the resource manager first, then from a URL relative to
      // the resource folder.
      try{
        applicationIn = resourceManager.getResource(srcFileName).getInputStream();
      }catch (Exception e){
        e.printStackTrace();
      }
      if (applicationIn == null){
        applicationIn = new URL(resourceFolderUrl, srcFileName).openStream();
      }      
      dis = new DataInputStream(new BufferedInputStream(applicationIn, 16384));
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      String requestPrdId = display.getParameter(decodeString(""));
      String version = dis.readUTF();
      System.out.println(decodeString("") + version);
      String prdId = dis.readUTF();
      tryout = dis.readBoolean();
      boolean expTryout = dis.readBoolean();
      licenseType = dis.readByte();
      // For license types other than 2, page 1 is shown unless one display parameter equals a
      // decoded value.
      if (licenseType != 2){
        if (display.getParameter(decodeString("")) == null || !display.getParameter(decodeString("")).equalsIgnoreCase(decodeString(""))){
          showPage(1);
        }
      }
      short count = dis.readShort();
      while (count > 0){
        resourceManager.addToLoadingQueue(dis.readUTF());
        count--;
      }
      resourceManager.start();
      // The Tocl interface starts when the product id is empty, differs from the requested id, or
      // the license type is 3.
      if (prdId.equals("") || !requestPrdId.equals(prdId) || licenseType == 3){
        startToclInterface();
      }
      frameInterval = dis.readLong();

      wobs = new Wob[dis.readInt()];
      for (int i = 0; i < wobs.length; i++) {
        // Wobs are built with their no-argument constructors, and each wob's number is its index
        // in wobs, which lookups by number rely on.
        Wob wob = (Wob)Class.forName(dis.readUTF()).newInstance();
        wob.core = this;
        wob.wobNumber = i;
        wobs[i] = wob;
      }
      wobs[0].load(dis, this, null);
      playerTime = System.currentTimeMillis();
      for (int i = 0; i < wobs.length; i++){
        // Progress rises from 75 toward 100. With 4 wobs the steps are 81, 87, 93 and 100 because
        // of integer division.
        display.setProgress(75 + (25 * (i + 1) / wobs.length));
      }
      // runTryout is called when the tryout flag is set and both the stream's final flag and
      // expTryout are false.
      if (tryout && !dis.readBoolean() && !expTryout){
        runTryout();
      }
      loadedScene = (SceneWob)wobs[0];
      setActiveScene(loadedScene);
      startupEvents.addElement(new Event(null, 1, null));
      dis.close();
      display.setProgress(100);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Tocl is created only if the named class loads; otherwise page 3 is shown.
   */
  private void startToclInterface(){
    try{
      Class.forName(decodeString(""));
      toclInterface = new Tocl(this);
    }catch (Exception e){
      showPage(3);
      e.printStackTrace();
    }
  }
  
  private void runTryout(){
    Tocl.tryoutSleep(this);
  }
  
  /**
   * The old scene's AWT area is swapped for the new one, and the Display is pointed at the new
   * stage pixels. The whole stage is then marked dirty so it repaints.
   */
  protected void setActiveScene(SceneWob scene) {
    Container awtContainer = display.getAwtContainer();
    if (awtContainer != null && activeScene != null) {
      awtContainer.remove(activeScene.awtArea);
    }
    activeScene = scene;
    display.setDisplayData(activeScene.getStageImage().getPixels(), activeScene.stageBounds.width, activeScene.stageBounds.height);
    if (awtContainer != null) {
      awtContainer.add(activeScene.awtArea);
    }   
    activeScene.updateArea(activeScene.stageBounds, null);
    refreshLayout();
  }

  /**
   * Named events are queued as id 2002 with a name and value pair, and are handled in the next
   * renderFrame.
   */
  protected void queueEvent(String event, String value){
    pendingEvents.addElement(new PlayerEvent(2002, new String[]{event, value}));
  }
  
  static Class playerClass;
  /**
   * ClassNotFoundException becomes NoClassDefFoundError, so callers need no checked exception
   * handling.
   */
  static Class loadClassByName(String name){
    try{
      return Class.forName(name);
    }catch (ClassNotFoundException e){
      throw new NoClassDefFoundError(e.getMessage());
    }    
  }
  
  /**
   * Each character is XORed with a key that repeats every five positions. The same call therefore
   * turns its output back into its input, and the length never changes.
   */
  private static String decodeString(String arg0) {
    char[] data = arg0.toCharArray();
    int dataLength = data.length;
    for (int i = 0; i < dataLength; i++) {
      data[i] ^= (i % 5 == 0 ? 9 : (i % 5 == 1 ? 58 : (i % 5 == 2 ? 126 : (i % 5 == 3 ? 108 : (i % 5 == 4 ? 52 : i % 5)))));
    }
    return new String(data);
  }
  
}
