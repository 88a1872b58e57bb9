/*
 * Shows a 3D scene as a stage object, feeds it mouse and key input, and draws each frame with
 * either a software renderer or a GL bridge. readData has to run before init, because init loads
 * the scene from the resource path that readData stored, registers this object in a static
 * registry and runs one frame. The input listeners queue events in the shared EventState, which
 * paint consumes before it advances the scene. Inport events write into scene fields through
 * inportMap. Boolean dirty fields go out as pulses through outportMap. Fields whose textures come
 * from other scene objects are kept in imageFields, so those scenes render before this one.
 */
package wobs.scene3d.player;

import com.galnotec.player.PlayerTools;
import com.galnotec.player.WfGraphics;
import com.galnotec.player.WfImage;
import com.galnotec.player.Wob;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.MenuItem;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;

import wobs.color.player.ColorWob;
import wobs.number.player.NumberWob;
import wobs.scene.player.SceneWob;

/**
 * This class represents a 3D scene on the stage.
 */
public class Scene3DWob extends Wob implements Browser, MouseListener, MouseMotionListener, FocusListener, KeyListener {
  /**
   * Shared by every instance and keyed by the resource path with its numeric prefix stripped, so
   * two objects with the same stripped path replace each other. isMouseInsideAnyScene reads it,
   * and system event 2 removes the entry.
   */
  protected static Hashtable sceneRegistry = new Hashtable();
  protected static URL baseUrl;
  private X3DScene scene;
  protected Renderer renderer;
  protected EventState eventState = new EventState();
  /**
   * An index into this list is the node index stored in column 1 of inportMap and outportMap.
   */
  private ArrayWrapper$Obj nodeList = new ArrayWrapper$Obj(1); // All nodes in the scene
  private String resourcePath;
  private Cursor defaultCursor;
  /**
   * Holds the image fields that have received an inport event. Only processInportEvent adds to it,
   * and each field's Texture3D may carry a base and a mask scene object.
   */
  private ArrayWrapper$Obj imageFields = new ArrayWrapper$Obj(1);
  /**
   * Keyed by "baseFile|maskFile" as built in loadTexture.
   */
  private Hash textureCache = new Hash();
  private boolean stripTexturesFlag;
  private boolean useCacheFlag;
  /**
   * Counts 0 to 5. It is reset to 0 on every change and then advanced by prepareForSceneRender.
   * Frames 1 to 4 force a redraw, and frame 4 or later requests quality on the GL path.
   */
  private int animationFrame;
  private long animationStartTime;
  private Rectangle lastBounds;
  private boolean mouseInside;
  private boolean mousePressed;
  /**
   * Each row is {port, nodeIndex, fieldIndex}, indexed by inport attribute; outportMap rows are
   * {eventType, nodeIndex, fieldIndex}.
   */
  private int[][] inportMap;
  private int[][] outportMap;
  private GLBridge glBridge;
  private boolean paused;
  /**
   * Start point of a measuring drag. Its screenX and screenY hold pixels with 15 fractional bits,
   * so 100 px is stored as 3276800.
   */
  private Vertex3D_fp touchPoint = new Vertex3D_fp();
  private boolean stopped = false;
  private boolean dragging = false;
  private Cursor currentCursor;
  /**
   * Set in init; getScene throws and replaceScene does nothing while it is false.
   */
  private boolean licensed = false;
  Point3D_fp hitPoint = new Point3D_fp();  // Reused result of shape picking

  private Hash memoryTracker = new Hash();


  /**
   * Reads a resource path, two flags, and then two tables. Each table is a count followed by that
   * many entries of a row index and three ints. Because the row index is read from the stream,
   * rows may arrive in any order. An index at or above the count throws, and the catch below then
   * leaves the remaining data unread.
   */
  public void readData(DataInputStream is) {
    try {
      resourcePath = is.readUTF();
      stripTexturesFlag = is.readBoolean();
      useCacheFlag = is.readBoolean();

      int len = is.readInt();
      inportMap = new int[len][3];

      for (int i = 0; i < len; i++) {
        int index = is.readInt();

        inportMap[index][0] = is.readInt();
        inportMap[index][1] = is.readInt();
        inportMap[index][2] = is.readInt();
      }

      len = is.readInt();
      outportMap = new int[len][3];

      for (int i = 0; i < len; i++) {
        int index = is.readInt();

        outportMap[index][0] = is.readInt();
        outportMap[index][1] = is.readInt();
        outportMap[index][2] = is.readInt();
      }
    } 
    catch (Exception e) {
      // A read error is only printed, and the fields not yet read keep their defaults.
      e.printStackTrace();
    }
  }


  public void init() {
    defaultCursor = getCursor();
    if (defaultCursor == null) {
      // Type 0 is Cursor.DEFAULT_CURSOR.
      defaultCursor = new Cursor(0);
    }
    renderer = new Renderer();

    try {
      // The path is resolved against the core's resource folder URL, and a load failure is only
      // reported on stderr.
      scene = Parser.load(new URL(getCore().getResourceFolderUrl(), resourcePath), stripTexturesFlag, useCacheFlag, this);
    } 
    catch (Exception e) {
      System.err.println(resourcePath + decodeString(""));
    }
    addMouseListener(this);
    addMouseMotionListener(this);
    addFocusListener(this);
    addKeyListener(this);

    // These enable the three system events that _handleSysEv handles: 1 requests focus, 2 stops
    // and unregisters, and 0 updates the cursor, the popup menu and dirty fields.
    _enableSysEv(1);
    _enableSysEv(2);
    _enableSysEv(0); // For changing the cursor when hovering over sensors
    nodeList = scene.createNodeList();

    // True in tryout mode or for license types 2 and 3.
    licensed = getCore()._isTryout() || getCore()._getLicenseType() == 2 || getCore()._getLicenseType() == 3;
    sceneRegistry.put(Parser.stripNumericPrefix(resourcePath), this);
    // Player time is in milliseconds and the scene takes seconds. Running one frame and ending it
    // here gives the scene its initial state before the first paint.
    scene.newFrame(getCore().getPlayerTime()*0.001, eventState);
    scene.endOfFrame();
    scene.getNode(5).getField(27).set();
  }


  public int[] getPixels() {
    // The pixels come from the software renderer only.
    return renderer.toArgbPixels();
  }


  public void focusGained(FocusEvent fe) {
  }


  public void focusLost(FocusEvent fe) {
    // A component without focus gets no key release, so the queued input is reset here instead.
    eventState.reset();
  }


  public void mouseClicked(MouseEvent me) {
  }


  public void mouseEntered(MouseEvent me) {
    // Read across all registered objects by isMouseInsideAnyScene to decide whether the popup menu
    // is enabled.
    mouseInside = true;
  }


  public void mouseExited(MouseEvent me) {
    mouseInside = false;
  }


  public void mousePressed(MouseEvent me) {
    // Taking focus on a press lets later key events reach this object's KeyListener.
    requestFocus();
    eventState.postMouse(me);
    // _handleSysEv reads this flag to keep the popup menu disabled while a button is held.
    mousePressed = true;
  }


  public void mouseReleased(MouseEvent me) {
    eventState.postMouse(me);
    mousePressed = false;
  }


  public void mouseMoved(MouseEvent me) {
    eventState.postMouse(me);
  }


  public void mouseDragged(MouseEvent me) {
    eventState.postMouse(me);
  }


  public void keyPressed(KeyEvent ke) {
    eventState.postKey(ke);
  }


  public void keyReleased(KeyEvent ke) {
    eventState.postKey(ke);
  }


  public void keyTyped(KeyEvent ke) {
  }


  public boolean isFocusable() {
    // Returning true lets the object take focus, so the key listener receives events.
    return true;
  }


  /**
   * Returns true as soon as one registered scene object reports the mouse inside.
   */
  private boolean isMouseInsideAnyScene() {
    Enumeration enm = sceneRegistry.elements();
    while (enm.hasMoreElements()) {
      if (((Scene3DWob)enm.nextElement()).mouseInside) {
        return true;
      }
    }

    return false;
  }


  /**
   * Searches outportMap linearly and returns the first row matching event type, node and field, or
   * -1 if there is none or the field's node is not in nodeList. Example: field 4 of the node at
   * index 2 turning true matches the row {1, 2, 4}.
   */
  private int findOutportIndex(X3DField field, int eventType) {
    int parentIndex = nodeList.indexOf(field.getParent());
    int fieldIndex = field.getIndexInNode();

    if (parentIndex >= 0) {
      for (int i = 0; i < outportMap.length; i++) {
        if (outportMap[i][0] == eventType && outportMap[i][1] == parentIndex && outportMap[i][2] == fieldIndex) {
          return i;
        }
      }
    }
    return -1;
  }


  public void prepareForSceneRender() {
    super.prepareForSceneRender();

    // Textures can be shared by several fields, so this set makes each texture's base and mask
    // scenes render only once per pass, before this scene samples them.
    Hash renderedScenes = new Hash();
    for (int i = 0; i < imageFields.getSize(); i++) {
      Texture3D texture = ((X3DField)imageFields.getValue(i)).getImage();

      if (!renderedScenes.containsKey(texture)) {
        renderedScenes.add(texture);

        if (texture.getBaseScene() != null) {
          texture.getBaseScene().render();
        }
        if (texture.getMaskScene() != null) {
          texture.getMaskScene().render();
        }
      }
      // This check is outside the duplicate guard, so every field sharing a rebuilt texture is set
      // again.
      if (texture.needsRebuild()) {
        texture.resetMipCount();
        ((X3DField)imageFields.getValue(i)).set();
      }
    }

    // animationStartTime does not move here, so once 400 ms have passed every call adds one until
    // the count reaches 5. Example: a change at t=1000 lets the count step 1 through 5 on passes
    // after t=1400.
    if (getCore().getPlayerTime() - animationStartTime > 400) { // Advance the animation once the last change is older than 400 ms
      animationFrame = Math3D.min(5, ++animationFrame);
    }
    // While node 5's int 9 is 2 and the count is at most 4, repaints keep being requested so that
    // frames 1 to 4 each get drawn.
    if (scene.needsRendering() || eventState.hasPending() || scene.getNode(5).getInt(9) == 2 && animationFrame <= 4) {
      repaint();
    }
  }


  public void paint(Graphics gg) {
    // The GL path is used when the display's class name equals either of two decoded constants.
    boolean useOpenGL = getCore().getDisplay().getClass().getName().equals(decodeString("")) ||
      getCore().getDisplay().getClass().getName().equals(decodeString(""));

    WfGraphics g = (WfGraphics)gg;
    // Queued input has to be applied before newFrame reads eventState.
    eventState.update();

    if (!paused) {
      this.scene.newFrame(getCore().getPlayerTime()*0.001, eventState);
    }
    
    // lastBounds is null on the first paint, and Rectangle.equals(null) is false, so the first
    // paint always counts as a change.
    int paintFlag = (this.scene.needsRendering() || !getBounds().equals(lastBounds)) ? 1 : 0;

    if (paintFlag != 0) {
      animationFrame = 0; // Make sure to restart the animation
      animationStartTime = getCore().getPlayerTime();
    }

    // A value of 0 holds the count at 0 and 1 jumps it to 5, so only other values step through
    // frames 1 to 4, each of which is forced to redraw.
    if (this.scene.getNode(5).getInt(9) == 0) {
      animationFrame = 0;
    }
    if (this.scene.getNode(5).getInt(9) == 1) {
      animationFrame = 5;
    }

    if (animationFrame >= 1 && animationFrame <= 4) {
      paintFlag = 1;
    }

    // While the scene is streaming, each paint sleeps 20 ms on the painting thread, and an
    // interrupt is ignored.
    if (scene.isStreaming) {
      try {
        Thread.sleep(20);
      }
      catch (Exception e) {
      }
    }

    if (useOpenGL) {
      if (glBridge == null) {
        glBridge = new GLBridge();
      }
      glBridge.render(getCore().getDisplay(), g, this, eventState, animationFrame >= 4, paused);
    } 
    else { // Software renderer
      // The renderer gets true for the second argument when nothing changed or playback is paused.
      // endOfFrame is skipped while paused so the frame state stays as it is.
      g.drawWfImage(renderer.render(scene, (paintFlag == 0) | paused, animationFrame, getBounds(), eventState.x, eventState.y), 0, 0);
      if (!paused)
        scene.endOfFrame();
    }

    // The measuring overlay only appears for a nonzero license type and navMode 16 (set by inport
    // 46) or mouseNavMode 22. It draws into a zero-filled temporary buffer that is drawn over the
    // frame.
    if (getCore()._getLicenseType() != 0 && (scene.navMode == 16 || scene.mouseNavMode == 22)) {
      int[] imgBuf = ArrayWrapper.fillInts(getCore()._getTmpIntArray(getBounds().width*getBounds().height), getBounds().width*getBounds().height, 0);
      WfImage img = new WfImage(imgBuf, getBounds().width, getBounds().height, getCore(), 2);

      currentCursor = new Cursor(scene.getNode(5).getInt(28));
      // || binds after &&, so every press traces again, while a multi-click traces only when no
      // drag is active. The trace runs from the previous pointer position to the current one, and
      // dragging becomes true only when it hits.
      if (eventState.isPressed() || eventState.isMultiClick() && !dragging) {
        dragging = renderer.traceRay(eventState.x-eventState.getDeltaX(), eventState.y-eventState.getDeltaY(), eventState.x, eventState.y, touchPoint);
      }
      if (dragging) {
        float translation = 0;
        boolean succes = true;

        if (eventState.isMultiClick()) {
          // The second point is the touch point's pixel position, found by shifting off 15
          // fractional bits, and the hit is stored into scene.activeTouchPoint. If this trace
          // fails, the length stays 0 and the connecting line is not drawn.
          succes = renderer.traceRay(eventState.x, eventState.y, touchPoint.screenX>>15, touchPoint.screenY>>15, scene.activeTouchPoint);
        }
        int mx = touchPoint.screenX-scene.activeTouchPoint.screenX;
        int my = touchPoint.screenY-scene.activeTouchPoint.screenY;
        float tx = scene.activeTouchPoint.x-touchPoint.x;
        float ty = scene.activeTouchPoint.y-touchPoint.y;
        float tz = scene.activeTouchPoint.z-touchPoint.z;

        if (succes) {
          // 3.0517578e-05 is 1/32768, which turns a fixed-point distance into units. Example: a
          // distance of 65536 gives 2.0.
          translation = Math3D.vectorLength(tx, ty, tz)*3.0517578e-05F;
          Math3D.drawAlphaLine(scene.activeTouchPoint.screenX, scene.activeTouchPoint.screenY, touchPoint.screenX, touchPoint.screenY, scene.getNode(5).getInt(29), img.getWidth(), img.getHeight(), img.getPixels());
        }

        // (perpX, perpY) is (mx, my) scaled by 32768 times Math3D.inverseLength. Each end tick is
        // drawn along (-perpY, perpX), which is that direction turned a quarter turn, five steps
        // to either side of the point.
        float s = 32768*Math3D.inverseLength(mx, my, 0);
        int perpX = (int)(mx*s);
        int perpY = (int)(my*s);
        Math3D.drawAlphaLine(scene.activeTouchPoint.screenX-perpY*5, scene.activeTouchPoint.screenY+perpX*5, scene.activeTouchPoint.screenX+perpY*5, scene.activeTouchPoint.screenY-perpX*5, scene.getNode(5).getInt(29), img.getWidth(), img.getHeight(), img.getPixels());
        Math3D.drawAlphaLine(touchPoint.screenX-perpY*5, touchPoint.screenY+perpX*5, touchPoint.screenX+perpY*5, touchPoint.screenY-perpX*5, scene.getNode(5).getInt(29), img.getWidth(), img.getHeight(), img.getPixels());

        g.drawWfImage(img, 0, 0);

        // The scene's own format is used when it is set. Otherwise the format is metric when node
        // 5's string 36 starts with a decoded prefix, and imperial in all other cases.
        NumberFormat nf = scene.format;
        if (nf == null) {
          if (scene.getNode(5).getString(36).startsWith(decodeString(""))) {
            nf = new MetricFormat(true);
          } 
          else {
            nf = new ImperialFormat();
          }
        }

        String text = nf.format(translation*scene.getNode(5).getFloat(37), null, null).toString();
        Font font = new Font(scene.getNode(5).getString(33), scene.getNode(5).getInt(34), scene.getNode(5).getInt(35));
        FontMetrics fm = g.getFontMetrics(font);
        // + binds before >>, so (a+b)>>16 averages two 15-bit fixed-point coordinates into pixels.
        // Example: 100<<15 and 200<<15 give 150. The box is then centred on that point and placed
        // 2 px above it.
        Rectangle bounds = new Rectangle(scene.activeTouchPoint.screenX+touchPoint.screenX>>16, scene.activeTouchPoint.screenY+touchPoint.screenY>>16, fm.stringWidth(text)+6, fm.getAscent()+fm.getDescent()+2);
        bounds.x -= bounds.width/2;
        bounds.y -= bounds.height+2;
        g.setColor(new Color(scene.getNode(5).getInt(31)));
        g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
        g.setFont(font);
        g.setColor(new Color(scene.getNode(5).getInt(30)));
        g.drawString(text, 3+bounds.x, fm.getAscent()+1+bounds.y);
        g.setColor(new Color(scene.getNode(5).getInt(32)));
        g.drawRect(bounds.x, bounds.y, bounds.width-1, bounds.height-1);
      }
    } 
    else {
      // Leaving measure mode clears the drag, so entering it again has to start with a new trace.
      dragging = false;
    }

    // A copy is kept so that moving or resizing forces a redraw on the next paint.
    lastBounds = new Rectangle(getBounds());
  }


  public synchronized InputStream getResource(URL url) {
    InputStream in = null; // Look up the file name in the resources first, then fall back to the URL itself

    try {
      in = getCore()._getResourceManager().getResource(url.getFile().substring(url.getFile().lastIndexOf('/')+1)).getInputStream();
    } 
    catch (Exception e) {
      try {
        in = url.openStream();
      } 
      catch (Exception e1) {
      }
    }

    return in;
  }


  public void loadURL(String[] url, String[] target) {
    String tg = decodeString("");
    // The loop runs backwards, so the lowest-index target with the decoded prefix wins, minus its
    // first seven characters.
    for (int i = target.length; --i >= 0; ) {
      if (target[i].startsWith(decodeString(""))) {
        tg = target[i].substring(7);
      }
    }

    try {
      URL address = new URL(url[0]);
      // Only url[0] is used. Inside an applet it is resolved against the document base, so
      // relative links work.
      if (getCore().getDisplay().getAwtContainer() instanceof Applet) {
        Applet app = (Applet)getCore().getDisplay().getAwtContainer();
        address = new URL(app.getDocumentBase(), url[0]);
      }

      getCore().getDisplay().showDocument(address, tg);
    } 
    catch (Exception e) {
      e.printStackTrace();
    }
  }


  public Texture3D loadTexture(String baseFile, String maskFile) {
    // Null names become empty strings so that the cache key "base|mask" is always defined.
    if (baseFile == null) {
      baseFile = "";
    }
    if (maskFile == null) {
      maskFile = "";
    }

    Texture3D texture = (Texture3D)textureCache.get(baseFile+"|"+maskFile);

    if (texture == null) {
      WfImage base = null;
      WfImage mask = null;

      // Tries the name Parser.getFileName returns first, then the full string if that differs. An
      // image with zero width or height counts as missing.
      if (Parser.getFileName(baseFile).length() > 0) {
        base = getCore()._getResourceManager().getWFImage(Parser.getFileName(baseFile));
        if (base == null && Parser.getFileName(baseFile).length() != baseFile.length()) {
          base = getCore()._getResourceManager().getWFImage(baseFile);
        }
        if (base != null && (base.getWidth() <= 0 || base.getHeight() <= 0)) {
          base = null;
        }
      }
      if (Parser.getFileName(maskFile).length() > 0) {
        mask = getCore()._getResourceManager().getWFImage(Parser.getFileName(maskFile));
        if (mask == null && Parser.getFileName(maskFile).length() != maskFile.length()) {
          mask = getCore()._getResourceManager().getWFImage(maskFile);
        }
        if (mask != null && (mask.getWidth() <= 0 || mask.getHeight() <= 0)) {
          mask = null;
        }
      }

      // The texture is cached even when both images are null, so a failed lookup is not retried
      // for the same key.
      texture = new Texture3D(base, mask);
      textureCache.put(baseFile+"|"+maskFile, texture);
    }
    return texture;
  }


  public X3DScene loadScene(String filename) {
    X3DScene result = null;
    try {
      // Tries a path relative to the resource folder, then the name as an absolute URL, and
      // returns null if both fail.
      result = Parser.load(new URL(getCore().getResourceFolderUrl(), filename), false, false, this);
    } 
    catch (Exception e) {
      try {
        result = Parser.load(new URL(filename), false, false, this);
      }
      catch (Exception e1) {
        System.out.println(decodeString("") + filename);
      }
    }
    return result;
  }


  public X3DScene getScene() {
    // The GL bridge reads the scene through getSceneOf and so avoids this check.
    if (!licensed) {
      throw new RuntimeException(decodeString(""));
    }
    return scene;
  }


  public void replaceScene(X3DScene newScene) {
    // When unlicensed the replacement is silently ignored.
    if (licensed) {
      scene = newScene;
      repaint();
      animationFrame = 0; // Make sure to restart the animation;
      animationStartTime = getCore().getPlayerTime();
    }
  }


  public boolean isStopped() {
    return stopped;
  }


  public void displayText(String text) {
    getCore()._displayText(text, 1000L);
  }


  public void showStatus(String status) {
    getCore().getDisplay().showStatus(status);
  }


  public double[] _translateToChild(double x, double y, Wob child) {
    boolean useOpenGL = getCore().getDisplay().getClass().getName().equals(decodeString("")) ||
      getCore().getDisplay().getClass().getName().equals(decodeString(""));

    double[] ret = new double[] {
      -1, -1
    };

    // Only runs for navMode 8 or 0. For each image field whose base scene is the child, it climbs
    // to the nearest type-39 ancestor and picks it at (x, y), keeping the hit with the smallest z.
    // If no shape is found the result stays {-1, -1}.
    if (scene.navMode == 8 || scene.navMode == 0) {
      int cachedMin = Integer.MAX_VALUE; // See which scene surface is closest to the viewer

      for (int i = 0; i < imageFields.getSize(); i++) {
        if (child.equals(((X3DField)imageFields.getValue(i)).getImage().getBaseScene())) {
          X3DNode nd = ((X3DField)imageFields.getValue(i)).getParent();

          while (nd != null && nd.getType() != 39) {
            nd = nd.getParent();
          }
          if (nd != null) {
            if (useOpenGL && glBridge != null) {
              glBridge.pickShape((X3DShapeNode)nd, (int)x, (int)y, hitPoint);
            } 
            else {
              renderer.pickAt((X3DShapeNode)nd, (int)x, (int)y, hitPoint);
            }
            if (hitPoint.z < cachedMin) {
              // The low 15 bits are a fraction of the child's stage size. Example: 16384 with a
              // width of 640 gives 320.
              ret[0] = (hitPoint.x&32767)*3.0517578e-05F*((SceneWob)child).getStageDimension().width;
              ret[1] = (hitPoint.y&32767)*3.0517578e-05F*((SceneWob)child).getStageDimension().height;
              cachedMin = hitPoint.z;
            }
          }
        }
      }
    }
    return ret;
  }


  public boolean contains(int x, int y) {
    return super.contains(x, y);
  }


  public boolean _isFullRepaintRequired() {
    return true;
  }


  public void _handleSysEv(Event e) {
    if (e.id == 1) {
      requestFocus();
    }
    if (e.id == 2) {
      stopped = true;
      sceneRegistry.remove(Parser.stripNumericPrefix(resourcePath)); // Remove itself from the registry
    }
    if (e.id == 0) {
      MenuItem mi = getCore().getDisplay().getPopupMenu();
      // The menu is enabled only while no button is held and the pointer is outside every
      // registered scene, and it is changed only when its state differs.
      if (mi != null && (mi.isEnabled() != (!mousePressed && !isMouseInsideAnyScene()))) {
        mi.setEnabled(!mousePressed && !isMouseInsideAnyScene());
      }

      if (scene != null) {
        if (scene.navMode == 16 || scene.mouseNavMode == 22) {
          currentCursor = new Cursor(scene.getNode(5).getInt(28));
        } 
        else {
          currentCursor = defaultCursor;
          if (scene.isOverSensor()) {
            // sensorIndex is used directly as a cursor type, and 12 is Cursor.HAND_CURSOR.
            currentCursor = (scene.sensorIndex == -1 ? new Cursor(12) : new Cursor(scene.sensorIndex));
          }
        }
        
        setCursor(currentCursor);
        Hash$Enum dirtyFields = scene.getDirtyFields();
        while (dirtyFields.hasMoreElements()) {
          X3DField field = (X3DField)dirtyFields.nextElement();

          if (field.getType() == 0) { // Propagate boolean events to the matching outport
            // A boolean change looks up outport rows with event type 1 for true and 0 for false.
            int t = field.getBoolean() ? 1 : 0;

            int outport = findOutportIndex(field, t);
            if (outport >= 0) {
              sendPulse(outport);
            }
          }
          // When field 6 of a type-0 node changes, the node's string 1 is shown as status, and a
          // press opens its URLs (string array 3) in its targets (string array 2).
          if (field.getParent().getType() == 0 && field.equals(field.getParent().getField(6))) {
            if (field.getParent().getString(1) != null) {
              showStatus(field.getParent().getString(1));
            }
            if (eventState.isPressed()) {
              loadURL(field.getParent().getStringArray(3), field.getParent().getStringArray(2));
            }
          }
        }
      }
    }
  }


  public int getMemoryUsage() {
    // getMemUsed takes this tracker, and clearing it first keeps earlier calls from affecting the
    // count.
    memoryTracker.clear();
    int ret = 0;

    Hash$Enum e = textureCache.elements();
    while (e.hasMoreElements()) {
      ret += ((Texture3D)e.nextElement()).getMemorySize();
    }

    Hash scnz = new Hash();
    // A texture shared by several image fields is counted only once.
    for (int i = 0; i < imageFields.getSize(); i++) {
      Texture3D image = ((X3DField)imageFields.getValue(i)).getImage();
      if (!scnz.containsKey(image)) {
        scnz.add(image);
        ret += image.getMemorySize();
      }
    }


    return scene.getMemUsed(memoryTracker)+renderer.estimateMemory()+ret;
  }


  public void printMemoryUsageInfo(PrintStream ps) {
    memoryTracker.clear();
    ps.println(decodeString("")+PlayerTools.cutDecimals(renderer.estimateMemory()/(double)(1024*1024), 3)+decodeString(""));
    ps.println(decodeString("")+PlayerTools.cutDecimals(scene.getMemUsed(memoryTracker)/(double)(1024*1024), 3)+decodeString(""));

    Hash$Enum e = textureCache.keys();
    while (e.hasMoreElements()) {
      String key = (String)e.nextElement();
      // Each key is split at '|' into the base and mask file names. Entries with both names empty
      // are not printed.
      String path1 = Parser.stripNumericPrefix(Parser.getFileName(key.substring(0, key.indexOf('|'))));
      String path2 = Parser.stripNumericPrefix(Parser.getFileName(key.substring(key.indexOf('|')+1)));
      Texture3D texture = (Texture3D)textureCache.get(key);
      if (path1.length()+path2.length() > 0) {
        ps.println(decodeString("") + path1+(path2.length() > 0 ? (decodeString("")+path2):"")+decodeString("") + PlayerTools.cutDecimals(texture.getMemorySize()/(double)(1024*1024), 3)+decodeString(""));
      }
    }

    Hash renderedScenes = new Hash();
    for (int i = 0; i < imageFields.getSize(); i++) {
      Texture3D texture = ((X3DField)imageFields.getValue(i)).getImage();
      if (!renderedScenes.containsKey(texture)) {
        renderedScenes.add(texture);

        ps.println(decodeString("") + (texture.getBaseScene() != null ? decodeString("")+texture.getBaseScene().getName():"")+(texture.getMaskScene() != null ? decodeString("")+texture.getMaskScene().getName():"")+decodeString("") + PlayerTools.cutDecimals(texture.getMemorySize()/(double)(1024*1024), 3)+decodeString(""));
      }
    }
  }


  public void processInportEvent(Wob connectedWidget, int inAttribute) {
    super.processInportEvent(connectedWidget, inAttribute);
    try {
      // An attribute outside inportMap is ignored. Any valid event restarts the refinement count
      // so the frames are drawn again.
      if (inAttribute >= 0 && inAttribute < inportMap.length) {
        repaint();
        animationFrame = 0; // Make sure to restart the animation
        animationStartTime = getCore().getPlayerTime();
        
        int nodeIndex = inportMap[inAttribute][1];
        int fieldIndex = inportMap[inAttribute][2];
        int port = inportMap[inAttribute][0];

        // A negative field index marks a virtual port, whose meaning comes from the port number
        // alone.
        if (fieldIndex < 0) { // Virtual ports have a negative fieldIndex
          if (port < 18) {
            // Ports 0 to 17 become key inputs 2 to 19; for example, port 3 sends key 5.
            scene.applyKeyInput(port+2, 1.0f);
          }
          if (port == 30) {
            scene.blendWeight = (float)((NumberWob)connectedWidget).getValue()/100.0f;
          }
          if (port==41 || port==42 || port==43) {
            X3DField proxy = scene.getNode(2).getField(0);
            float zoom = 0;
            // Element 1 of node 2's field 0 is stored absolutely, while elements 0 and 2 are
            // treated as ratios of it, so changing element 1 keeps those ratios. Example: {2, 4,
            // 1} with port 42 set to 8 gives ratios 0.5 and 0.25 and a zoom of 4, and becomes {4,
            // 8, 2}.
            float ra = proxy.getFloatArray()[1];
            float ro = proxy.getFloatArray()[0]/ra;
            float rd = proxy.getFloatArray()[2]/ra;
            
            if (port==42) {
              ra = Math.max(0.001f, (float)((NumberWob)connectedWidget).getValue());
              zoom = ra-proxy.getFloatArray()[1];
              // Only an increase moves the viewpoint; a decrease changes the value but not the
              // position.
              if (zoom < 0) zoom = 0;
            }
            if (port==41) {
              ro = (float)((NumberWob)connectedWidget).getValue()/100.0f;
            }
            if (port==43) {
              rd = (float)((NumberWob)connectedWidget).getValue()/100.0f;
            }
            if (zoom != 0) {
              scene.viewpointMove(0,(-zoom), 0);
            }
            proxy.getFloatArray()[1] = ra;
            proxy.getFloatArray()[0] = ro*ra;
            proxy.getFloatArray()[2] = rd*ra;          
            scene.viewpointMove(0,0, Float.MIN_VALUE);
            proxy.set();            
          }
          if (port==44) {
            paused = true;
          }
          if (port==45) {
            paused = false;
          }
          if (port==46) {
            scene.navMode = 16;
          }
        } 
        else {
          X3DNode node = (X3DNode)nodeList.getValue(nodeIndex);
          X3DField field = node.getField(fieldIndex);

          if (field.getType() == 0) {
            // Boolean fields become true only for port 1.
            field.set(port == 1);
          } 
          else if (field.getType() == 2) {
            // Port 255 takes the value from the connected number object, and any other port writes
            // the port number itself.
            if (port == 255) {
              field.set((int)((NumberWob)connectedWidget).getValue());
            } 
            else {
              field.set(port);
            }
          } 
          else if (field.getType() == 4) {
            // tx is the texture before the change. Port 255 replaces the base scene and keeps the
            // mask, and any other port replaces the mask and keeps the base.
            if (getCore()._getLicenseType() != 0) {
              Texture3D tx = field.getImage();
              if (port == 255) {
                boolean neutralScene = node.getParent().getType() == 25;

                if (!neutralScene && !isUsedByImage((SceneWob)connectedWidget)) {
                  addInteractiveSceneChild((SceneWob)connectedWidget);
                }
                field.set(findOrCreateTexture((SceneWob)connectedWidget, tx.getMaskScene()));
                // This runs after field.set, so the old base scene stays a child only if another
                // image field still shows it.
                if (!neutralScene && tx.getBaseScene() != null && !isUsedByImage(tx.getBaseScene())) {
                  removeChild(tx.getBaseScene());
                }
              } 
              else {
                field.set(findOrCreateTexture(tx.getBaseScene(), (SceneWob)connectedWidget));
              }

              if (!imageFields.contains(field)) {
                imageFields.add(field); // Only add fields that get connected
              }
              // Removes a file-based texture that has no scenes from the cache once no type-20
              // node still uses it as image 0. The inner check only runs when the scan reaches
              // index 0 without a match.
              if (tx.getBaseScene() == null && tx.getMaskScene() == null) { // If no more images left, remove obsolete texture from cache
                int i = nodeList.getSize();
                while (--i >= 0 && (((X3DNode)nodeList.get(i)).getType() != 20 || !((X3DNode)nodeList.get(i)).getImage(0).equals(tx))) {
                  if (i == 0) {
                    Hash$Enum e = textureCache.keys();
                    while (e.hasMoreElements()) {
                      Object obj = e.nextElement();
                      if (textureCache.get(obj).equals(tx)) {
                        textureCache.remove(obj);
                        break;
                      }
                    }
                  }
                }
              }
            }
          } 
          else if (field.getType() == 6) {
            field.set(((ColorWob)connectedWidget).getValue());
          } 
          else if (field.getType() == 7) {
            // These node and field pairs take 0 to 100 and store 0 to 1, with values below 0
            // stored as 0 and above 100 as 1.
            boolean percentage = node.getType() == 14 && (field.getIndexInNode() == 0 || field.getIndexInNode() == 3);
            percentage |= node.getType() == 33 && (field.getIndexInNode() == 0 || field.getIndexInNode() == 3);
            percentage |= node.getType() == 25 && (field.getIndexInNode() == 0 || field.getIndexInNode() == 4 || field.getIndexInNode() == 5 || field.getIndexInNode() == 7 || field.getIndexInNode() == 9 || field.getIndexInNode() == 10 || field.getIndexInNode() == 11);
            percentage |= node.getType() == 48 && field.getIndexInNode() == 6;
            float val = (float)((NumberWob)connectedWidget).getValue();
            if (node.getType() == 25 && field.getIndexInNode() == 5) {
              // This field is inverted, so 30 is stored as 0.7.
              val = 100 - val;
            }
            if (percentage) {
              field.set(val < 0 ? 0 : (val > 100 ? 1 : val/100.0f));
            } else if (node.getType()==21 && field.getIndexInNode()==9) {
              // Degrees are converted to radians; for example, 90 becomes about 1.5708.
              field.set((float)(((NumberWob)connectedWidget).getValue()*(Math.PI/180)));
            } else {
              field.set((float)((NumberWob)connectedWidget).getValue());  
            }
          }
        }
      }
    } 
    catch (Exception e) {
      // Any error, such as a connected object of an unexpected type failing its cast, is printed
      // and the rest of the event is dropped.
      e.printStackTrace();
    }
  }


  private boolean isUsedByImage(SceneWob connectedWidget) {
    if (connectedWidget != null) {
      for (int i = 0; i < imageFields.getSize(); i++) {
        Texture3D tx = ((X3DField)imageFields.getValue(i)).getImage();
        if (connectedWidget.equals(tx.getBaseScene()) || connectedWidget.equals(tx.getMaskScene())) {
          return true;
        }
      }
    }
    return false;
  }


  private Texture3D findOrCreateTexture(SceneWob baseScene, SceneWob maskScene) {
    for (int i = 0; i < imageFields.getSize(); i++) {
      Texture3D tx = ((X3DField)imageFields.getValue(i)).getImage();
      // null matches null. Fields with the same base and mask scenes share one Texture3D, which
      // prepareForSceneRender then renders once, and a new texture is not put into the cache.
      if (((baseScene == null && tx.getBaseScene() == null) || (baseScene != null && baseScene.equals(tx.getBaseScene()))) &&
        ((maskScene == null && tx.getMaskScene() == null) || (maskScene != null && maskScene.equals(tx.getMaskScene())))) {
        return tx;
      }
    }
    return new Texture3D(baseScene, maskScene);
  }


  // Gives the GL bridge the scene without the license check of getScene()
  static X3DScene getSceneOf(Scene3DWob wob) {
    return wob.scene;
  }


  // Reveals the XOR-masked string constants
  private static String decodeString(String s) {
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      // This copy uses a different five-key set from GLBridge's copy, so each class decodes only
      // its own constants.
      switch (i % 5) {
        case 0:
          key = 40;
          break;
        case 1:
          key = 33;
          break;
        case 2:
          key = 16;
          break;
        case 3:
          key = 125;
          break;
        default:
          key = 85;
          break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    return new String(chars);
  }
}
