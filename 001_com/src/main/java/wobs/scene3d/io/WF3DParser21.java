/*
 * Reads a gzip-compressed binary scene description into a GUIScene tree and attaches external
 * ports to its nodes. parse builds a parser per call, and parseScene reads a header, then the node
 * tree through readNode and readFieldValue, then the routes. The remaining geometry and animation
 * bodies are read by readNodeBodies, either inline or on a background thread that run() starts by
 * looking up the scene and stream under the thread's name. Numeric arrays are bit-packed deltas
 * decoded by readBits, whose partial-byte buffer is shared state that each array reader clears
 * when it finishes. bindNodePorts walks the finished tree, drawing port numbers from one shared
 * counter in traversal order.
 */
package wobs.scene3d.io;

import com.galnotec.project.Port;
import com.galnotec.project.PortBundle;

import java.io.DataInputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import wobs.scene3d.PortFieldMap.NodePortEventSpec;
import wobs.scene3d.gui.guinodes.GUINode;
import wobs.scene3d.gui.guinodes.GUIScene;
import wobs.scene3d.nodes.NodeUtils;
import wobs.scene3d.player.ArrayWrapper$Obj;
import wobs.scene3d.player.Browser;
import wobs.scene3d.player.Texture3D;
import wobs.scene3d.player.X3DNode;
import wobs.scene3d.util.IntWrapper;

/**
 * Implements Runnable only so that streamed scenes can finish reading their node bodies on a
 * separate thread; the parser instance carries the state of one parse.
 */
public class WF3DParser21 implements Runnable
{
  /**
   * Scans rows and then entries in order and returns the first spec whose portIndex matches and
   * whose sideIndex equals the request or is the wildcard 255, or null if none does. For example,
   * a spec with portIndex 2 and sideIndex 255 matches both (2, 0) and (2, 1).
   */
  private static final NodePortEventSpec findSpec(NodePortEventSpec[][] specs, int portIndex, int sideIndex)
  {
    for (int i=0; i < specs.length; i++)
      for (int j=0; j < specs[i].length; j++)
      {
        NodePortEventSpec spec = specs[i][j];
        if ((spec.portIndex == portIndex) && ((spec.sideIndex == 255) || (spec.sideIndex == sideIndex)))
          return (spec);
      }
    return (null);
  }

  /**
   * Indexed by node type; each entry lists one encoded descriptor per field, so its length is the
   * field count. In each descriptor the bits above the low two give the field type and the low two
   * bits are flags.
   */
  private static byte[][] fieldEncodings = {};

  int initialCapacity = 50;
  /**
   * Maps each registered node name seen in this parse to its first node, so that later nodes with
   * the same name become that node or a USE instance of it.
   */
  private Hashtable nodesByName = new Hashtable();
  /**
   * Keyed by the URL file name, which is also the reader thread's name, so that run() can find its
   * scene and stream; both entries are removed once reading ends.
   */
  private Hashtable pendingScenes = new Hashtable();
  private Hashtable pendingStreams = new Hashtable();
  /**
   * Polled between nodes while bodies are read; setting it stops a streaming read early and leaves
   * the scene marked as streaming.
   */
  public boolean cancelled = false;
  /**
   * Running port number starting at 50, shared by all recursive bindNodePorts calls. Port numbers
   * therefore depend on the exact order in which nodes and fields are visited.
   */
  private IntWrapper portCounter = IntWrapper.of(50);
  private PortBundle outPorts;
  private PortBundle inPorts;
  /**
   * Multiplier that turns signed coordinate integers into floats; set from the header in
   * parseScene before any points are read.
   */
  private float coordScale;
  /**
   * Byte currently being consumed by readBits, plus how many of its bits (counted from the top)
   * are still unread.
   */
  private int bitByte;
  private int bitCount;
  private boolean eagerRoutes = false;
  private Browser browser;

  /**
   * Does nothing unless both port bundles are set. It first maps fixed port numbers to spec tables
   * for node types 54 and 56, then gives each field one or two port numbers from portCounter, and
   * finally marks the node as exporting ports when anything was bound.
   */
  public void bindNodePorts(GUINode node)
  {
    if ((node == null) || (this.inPorts == null) || (outPorts == null))
      return;
    // Chooses between the alternate and the default inport table by comparing string field 3 of
    // child node 2 with the xorString-encoded constant.
    if (node.getType() == 54)
      if (node.getNode(2).getString(3).equals(xorString("")))
      {
        NodePortEventSpec[] specs = GUIScene.alternateInports;
        for (int i=0; i < specs.length; i++)
        {
          NodePortEventSpec spec = specs[i];
          // The spec's sideIndex doubles as the port number looked up in the bundle; ports absent
          // from the bundle are skipped and leave no entry.
          Port port = this.inPorts.getOriginalPort(spec.sideIndex);
          if (port != null)
            node.getInportStorage().put(spec, port);
        }
      }
      else
      {
        NodePortEventSpec[] specs = GUIScene.defaultInports;
        for (int i=0; i < specs.length; i++)
        {
          NodePortEventSpec spec = specs[i];
          Port port = this.inPorts.getOriginalPort(spec.sideIndex);
          if (port != null)
            node.getInportStorage().put(spec, port);
        }
        // The default table gets one extra binding: port 30 stored under ports30Spec[0].
        Port port = this.inPorts.getOriginalPort(30);
        if (port != null)
          node.getInportStorage().put(GUIScene.ports30Spec[0], port);
      }
    if (node.getType() == 56)
    {
      // Port numbers map to secondaryInports entries 0..21 in the order written here, which is not
      // numeric. Ports 18–22 map to entries 0–4, 31–40 to 5–14, 23–25 to 15–17, 28 and 29 to 18
      // and 19, and 26 and 27 to 20 and 21.
      Port port = this.inPorts.getOriginalPort(18);
      if (port != null)
        node.getInportStorage().put(GUIScene.secondaryInports[0], port);
      port = this.inPorts.getOriginalPort(19);
      if (port != null)
        node.getInportStorage().put(GUIScene.secondaryInports[1], port);
      port = this.inPorts.getOriginalPort(20);
      if (port != null)
        node.getInportStorage().put(GUIScene.secondaryInports[2], port);
      port = this.inPorts.getOriginalPort(21);
      if (port != null)
        node.getInportStorage().put(GUIScene.secondaryInports[3], port);
      port = this.inPorts.getOriginalPort(22);
      if (port != null)
        node.getInportStorage().put(GUIScene.secondaryInports[4], port);
      port = this.inPorts.getOriginalPort(31);
      if (port != null)
        node.getInportStorage().put(GUIScene.secondaryInports[5], port);
      port = this.inPorts.getOriginalPort(32);
      if (port != null)
        node.getInportStorage().put(GUIScene.secondaryInports[6], port);
      port = this.inPorts.getOriginalPort(33);
      if (port != null)
        node.getInportStorage().put(GUIScene.secondaryInports[7], port);
      port = this.inPorts.getOriginalPort(34);
      if (port != null)
        node.getInportStorage().put(GUIScene.secondaryInports[8], port);
      port = this.inPorts.getOriginalPort(35);
      if (port != null)
        node.getInportStorage().put(GUIScene.secondaryInports[9], port);
      port = this.inPorts.getOriginalPort(36);
      if (port != null)
        node.getInportStorage().put(GUIScene.secondaryInports[10], port);
      port = this.inPorts.getOriginalPort(37);
      if (port != null)
        node.getInportStorage().put(GUIScene.secondaryInports[11], port);
      port = this.inPorts.getOriginalPort(38);
      if (port != null)
        node.getInportStorage().put(GUIScene.secondaryInports[12], port);
      port = this.inPorts.getOriginalPort(39);
      if (port != null)
        node.getInportStorage().put(GUIScene.secondaryInports[13], port);
      port = this.inPorts.getOriginalPort(40);
      if (port != null)
        node.getInportStorage().put(GUIScene.secondaryInports[14], port);
      port = this.inPorts.getOriginalPort(23);
      if (port != null)
        node.getInportStorage().put(GUIScene.secondaryInports[15], port);
      port = this.inPorts.getOriginalPort(24);
      if (port != null)
        node.getInportStorage().put(GUIScene.secondaryInports[16], port);
      port = this.inPorts.getOriginalPort(25);
      if (port != null)
        node.getInportStorage().put(GUIScene.secondaryInports[17], port);
      port = this.inPorts.getOriginalPort(28);
      if (port != null)
        node.getInportStorage().put(GUIScene.secondaryInports[18], port);
      port = this.inPorts.getOriginalPort(29);
      if (port != null)
        node.getInportStorage().put(GUIScene.secondaryInports[19], port);
      port = this.inPorts.getOriginalPort(26);
      if (port != null)
        node.getInportStorage().put(GUIScene.secondaryInports[20], port);
      port = this.inPorts.getOriginalPort(27);
      if (port != null)
        node.getInportStorage().put(GUIScene.secondaryInports[21], port);
    }
    // Each field takes the counter value for side 1, and fields of type 0 take the next value for
    // side 0 as well. For example, with the counter at 50, field 0 of type 0 uses 50 and 51, and a
    // following field of another type uses 52. Each number is tried in both the in and the out
    // bundle.
    for (int i=0; i < fieldEncodings[node.getType()].length; i++) // length field iterator
    {
      Port port = this.inPorts.getOriginalPort(this.portCounter.intValue());
      if (port != null)
      {
        NodePortEventSpec spec = findSpec(node.getInportListing(), i, 1);
        if (spec != null)
          node.getInportStorage().put(spec, port);
      }
      port = this.outPorts.getOriginalPort(this.portCounter.intValue());
      if (port != null)
      {
        NodePortEventSpec spec = findSpec(node.getOutportListing(), i, 1);
        if (spec != null)
          node.getOutportStorage().put(spec, port);
      }
      this.portCounter.increment();
      if (node.getField(i).getType() == 0)
      {
        port = this.inPorts.getOriginalPort(this.portCounter.intValue());
        if (port != null)
        {
          NodePortEventSpec spec = findSpec(node.getInportListing(), i, 0);
          if (spec != null)
            node.getInportStorage().put(spec, port);
        }
        port = this.outPorts.getOriginalPort(this.portCounter.intValue());
        if (port != null)
        {
          NodePortEventSpec spec = findSpec(node.getOutportListing(), i, 0);
          if (spec != null)
            node.getOutportStorage().put(spec, port);
        }
        this.portCounter.increment();
      }
      // Children are bound in the middle of the parent's loop, so their port numbers come before
      // those of the parent's later fields.
      if (node.getField(i).getValue() instanceof X3DNode[])
      {
        X3DNode[] children = node.getNodeArray(i);
        for (int j=0; j < children.length; j++)
          bindNodePorts((GUINode)children[j]);
      }
    }
    // A node of type 39 also counts as exporting when its node 0's node 0 is already flagged as
    // exporting.
    if ((node.getInportStorage().size() > 0) || (node.getOutportStorage().size() > 0) || ((node.getType() == 39) && (((GUINode)node.getNode(0).getNode(0)).isPortsExported())))
      node.setPortsExported(true);
  }

  /**
   * Private, so instances come only from parse, which sets the port bundles before parsing.
   */
  private WF3DParser21(Browser browser)
  {
    this.browser = browser;
  }

  /**
   * Returns the scene or null on failure. With streaming on, it returns before the bodies are
   * read, and the scene's isStreaming stays true until the reader thread completes.
   */
  public static GUIScene parse(URL url, boolean streaming, boolean eagerRoutes, Browser browser, PortBundle inPorts, PortBundle outPorts)
  {
    WF3DParser21 parser = new WF3DParser21(browser);
    parser.inPorts = inPorts;
    parser.outPorts = outPorts;
    return parser.parseScene(url, streaming, eagerRoutes);
  }

  public void run()
  {
    try
    {
      // The thread name is the URL file name under which parseScene stored the scene and stream;
      // readNodeBodies catches its own exceptions.
      readNodeBodies((GUIScene)this.pendingScenes.get(Thread.currentThread().getName()), (DataInputStream)this.pendingStreams.get(Thread.currentThread().getName()));
      this.pendingScenes.remove(Thread.currentThread().getName());
      this.pendingStreams.remove(Thread.currentThread().getName());
    }
    catch (Exception e)
    {
	    e.printStackTrace();
    }
  }

  private GUIScene parseScene(URL url, boolean streaming, boolean eagerRoutes)
  {
    this.cancelled = false;
    this.eagerRoutes = eagerRoutes;
    // The root is created up front with an empty name and type 54; readNode fills it in place
    // instead of creating a new node.
    GUIScene scene = (GUIScene)NodeUtils.newGUINode("", 54);
    try
    {
      DataInputStream in = new DataInputStream(new GZIPInputStream(this.browser.getResource(url), 2048));
      // A negative leading float means a UTF message follows, which is shown through the browser;
      // otherwise the float is read and not used.
      float f = in.readFloat();
      if (f < 0.0F)
      {
        String message = in.readUTF();
        this.browser.displayText(message);
      }
      scene.setCoordinatePrecision(in.read());
      scene.setTexturePrecision(in.read());
      // Because '-' binds tighter than '<<', the divisor is 2^(p-1)-1, so the largest signed p-bit
      // value maps to the header float. With p = 16 and a header of 10.0, the divisor is 32767 and
      // 32767 decodes back to 10.0.
      this.coordScale = (in.readFloat() / ((1 << scene.getCoordinatePrecision() - 1) - 1));
      // The scene is both the node to fill and the scene context, and its root comes from field 3
      // once the tree is read.
      readNode(scene, in, scene);
      readRoutes(scene, in);
      scene.setRootNode((GUINode)scene.getNode(3));
      // The stream is handed to the thread still open, and the thread closes it; both are
      // registered before the thread starts so that run() can find them.
      if (streaming)
      {
        scene.isStreaming = true;
        this.pendingScenes.put(url.getFile(), scene);
        this.pendingStreams.put(url.getFile(), in);
        new Thread(this, url.getFile()).start();
      }
      else
      {
        readNodeBodies(scene, in);
        in.close();
      }
    }
    catch (Exception e)
    {
	    e.printStackTrace();
      // Any failure while reading the header, the tree or the routes makes the whole result null.
      scene = null;
    }
    return (scene);
  }

  /**
   * Reads a UTF name and a type byte, then either reuses the given node (type 54) or creates one,
   * and reads every field in descriptor order. A repeated registered name returns early without
   * reading any fields. Errors are printed, and null is returned.
   */
  private X3DNode readNode(X3DNode node, DataInputStream in, GUIScene scene)
  {
    try
    {
      String name = in.readUTF();
      int type = in.read();
      // in.read() gives -1 at end of stream, and -1 & 0xFF is also 255, so end of input yields a
      // null node just like the explicit marker.
      if ((type & 0xFF) == 255)
        return (null);
      int fieldCount = fieldEncodings[type].length;
      if (type == 54)
      {
        node.name = name;
      }
      else
      {
        node = (X3DNode)NodeUtils.newGUINode(name, type);
      }
      // Names are registered only when a scene is given, and names starting with the xorString
      // constant are never registered, so such nodes are never shared.
      if ((scene != null) && (node.getName().length() > 0) && (!node.getName().startsWith(xorString(""))))
      {
        X3DNode existing;
        if ((existing = (X3DNode)this.nodesByName.get(node.getName())) != null)
        {
          // A repeat of the scene's root node returns the root itself; any other repeat returns a
          // new USE instance.
          if (existing.equals(scene.getNode(3)))
            return (existing);
          return (existing.createUSEInstance());
        }
        this.nodesByName.put(node.getName(), node);
      }
      for (int fieldIndex=0; fieldIndex < fieldCount; fieldIndex++)
      {
        int encoding = fieldEncodings[type][fieldIndex];
        // For example, an encoding of 46 gives field type 11 and flags 2.
        int fieldType = encoding >> 2;
        int encodingFlags = encoding & 0x3;
        Object value;
        // Type 21 reads fields 3 and 11 as index lists whose triangle mode comes from boolean
        // fields 2 and 10, which are read earlier in this same loop. Fields 4 and 13 are always
        // read in triangle mode.
        if (node.getType() == 21)
        {
          if (fieldIndex == 3)
            value = readIndices(node.getBoolean(2), in);
          else if (fieldIndex == 4)
            value = readIndices(true, in);
          else if (fieldIndex == 11)
            value = readIndices(node.getBoolean(10), in);
          else if (fieldIndex == 13)
            value = readIndices(true, in);
          else
            value = readFieldValue(fieldType, in, scene);
        }
        else if (node.getType() == 10)
          value = readPoints3D(in, scene);
        else if (node.getType() == 46)
          value = readPoints2D(in, scene);
        else if (node.getType() == 11)
        {
          // The key count is the length of field 1, so field 1 must already be set when field 2 is
          // read.
          if (fieldIndex == 2)
            value = readQuantizedArray(node.getFloatArray(1).length, in, scene);
          else
            value = readFieldValue(fieldType, in, scene);
        }
        else
        {
          value = readFieldValue(fieldType, in, scene);
        }
        node.getField(fieldIndex).set(value);
      }
      // Ports are bound only after all fields are read, so the whole subtree exists for
      // bindNodePorts to walk.
      if (type == 54)
        bindNodePorts((GUINode)node);
      return (node);
    }
    catch (Exception e)
    {
	  e.printStackTrace();
    }
    return (null);
  }

  private void applyKeyedNode(int key, X3DNode node)
  {
  }

  /**
   * Second pass over the stream, after the routes. For each entry of the stream node list it reads
   * a short: a negative value is followed by a node name, and otherwise the value indexes the
   * list. Nodes of type 39, 11 and interpolators then read their body data in a fixed order.
   */
  private void readNodeBodies(GUIScene scene, DataInputStream in)
  {
    ArrayWrapper$Obj streamNodes = scene.createStreamNodeList();
    try
    {
      scene.getNodeList().clear();
      // The boolean is discarded but must be consumed to keep the stream aligned.
      in.readBoolean();
      Vector keyedNodes = new Vector();
      for (int j=0; j < streamNodes.getSize(); j++)
      {
        if (this.cancelled)
        {
          // Cancelling closes the stream and returns without clearing isStreaming.
          in.close();
          return;
        }
        short nodeIndex;
        if ((nodeIndex = in.readShort()) < 0)
        {
          scene.getNodeList().addElement(scene.getNode(in.readUTF()));
        }
        else
        {
          X3DNode node = (X3DNode)streamNodes.getValue(nodeIndex);
          scene.getNodeList().addElement(node);
          int flags;
          if (node.getType() == 39)
          {
            // In the flags byte, 255 skips the first group. A clear bit 0 reads coordinates and a
            // clear bit 1 reads texture points. A clear bit 4 reads the second group, where a
            // clear bit 2 or bit 3 reads the type-17 or type-21 field. For example, 0x12 reads
            // coordinates and both index lists and skips the texture points and the second group.
            flags = in.read();
            X3DNode geometry = node.getNode(1);
            if (geometry.getType() == 21)
            {
              if (flags != 255)
              {
                if ((flags & 0x1) == 0)
                  geometry.getNode(1).getField(0).set(readPoints3D(in, scene));
                geometry.getField(4).set(readIndices(true, in));
                geometry.getField(13).set(readIndices(true, in));
                if ((flags & 0x2) == 0)
                  geometry.getNode(6).getField(0).set(readPoints2D(in, scene));
              }
              // Each type-21 shape adds a triple to keyedNodes: an int array and two nodes.
              // Without eagerRoutes the triple is applied at once and cleared, so index 0 is
              // always this shape's array; with eagerRoutes the triples pile up for the final
              // loop.
              keyedNodes.addElement(node.getNode(0).getNode(0).getIntArray(1));
              keyedNodes.addElement(node.getNode(0).getNode(1));
              keyedNodes.addElement(node.getNode(0).getNode(0).getNode(6));
              if (!this.eagerRoutes)
              {
                applyKeyedNode(((int[])keyedNodes.elementAt(0))[0], (X3DNode)keyedNodes.elementAt(1));
                applyKeyedNode(0, (X3DNode)keyedNodes.elementAt(2));
                keyedNodes.removeAllElements();
              }
              if ((flags & 0x10) == 0)
              {
                geometry.getField(3).set(readIndices(geometry.getBoolean(2), in));
                if ((flags & 0x4) == 0)
                  geometry.getNode(0).getField(0).set(readFieldValue(17, in, scene));
                geometry.getField(11).set(readIndices(geometry.getBoolean(10), in));
                if ((flags & 0x8) == 0)
                  geometry.getNode(5).getField(0).set(readFieldValue(21, in, scene));
              }
            }
            else if (geometry.getType() == 34)
            {
              if ((flags != 255) && ((flags & 0x1) == 0))
                geometry.getNode(1).getField(0).set(readPoints3D(in, scene));
              // For type 34, flags of 255 also skip this read, because bit 4 is set.
              if (((flags & 0x10) == 0) && ((flags & 0x4) == 0))
                geometry.getNode(0).getField(0).set(readFieldValue(17, in, scene));
            }
          }
          else if (node.getType() == 11)
          {
            // Field 1 is read first because its length sets the key count for field 2.
            node.getField(1).set((float[])readFieldValue(node.getField(1).getType(), in, scene));
            node.getField(2).set(readQuantizedArray(node.getFloatArray(1).length, in, scene));
          }
          else if (X3DNode.isInterpolator(node.getType()))
          {
            // Interpolator field 2 is read before field 1, matching the stream order.
            node.getField(2).set(readFieldValue(node.getField(2).getType(), in, scene));
            node.getField(1).set(readFieldValue(node.getField(1).getType(), in, scene));
          }
        }
      }
      // Scene node 5 is appended last so that it is applied after all deferred triples.
      keyedNodes.addElement(scene.getNode(5));
      for (int m=0; m < keyedNodes.size(); m++)
      {
        if (this.cancelled)
        {
          return;
        }
        // An int array entry pairs its first value, used as the key, with the node in the next
        // element; any other entry is applied with key 0.
        if ((keyedNodes.elementAt(m) instanceof int[]))
          applyKeyedNode(((int[])keyedNodes.elementAt(m))[0], (X3DNode)keyedNodes.elementAt(m + 1));
        else
          applyKeyedNode(0, (X3DNode)keyedNodes.elementAt(m));
      }
      // isStreaming is cleared only after every node body and keyed entry has been handled.
      scene.isStreaming = false;
      in.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Reads an int count, then that many routes, each made of a source node name, a source field
   * byte, a target node name and a target field byte. The pre-decrement test runs the loop exactly
   * count times, and zero or a negative count adds none.
   */
  private void readRoutes(GUIScene scene, DataInputStream in)
    throws Exception
  {
    int i;
    for (i = in.readInt(); --i >= 0; )
    {
      scene.addRoute(scene.getNode(in.readUTF()).getField(in.read()), scene.getNode(in.readUTF()).getField(in.read()));
    }
  }

  /**
   * Reads an int value count; fewer than 2 gives an empty array and reads nothing more. The first
   * x and y are plain ints times 1/(2^(t-1)-1), where t is the texture precision. Later values are
   * signed deltas from the value two slots back. For example, with t = 8 the scale is 1/127, so a
   * first x of 127 gives 1.0, and a 4-bit delta of 1110 (-2) makes the next x 1.0 - 2/127.
   */
  private Object readPoints2D(DataInputStream in, GUIScene scene)
    throws Exception
  {
    int count = in.readInt();
    float[] points;
    Object result = points = new float[count];
    if (count < 2)
    {
      result = new float[0];
    }
    else
    {
      float scale = 1.0F / ((1 << scene.getTexturePrecision() - 1) - 1);
      points[0] = (in.readInt() * scale);
      points[1] = (in.readInt() * scale);

      int reloadInterval = 10;

      int bitsY = 0;
      int bitsX = 0;
      int reloadCountdown = 1;
      int pos = 2;
      while (pos < points.length)
      {
        // Bit widths are reloaded every 10 points. Each width has a 1-bit flag, then 5 bits plus
        // 1, giving 1..32; an unset flag keeps the previous width, which starts at 0 and so yields
        // zero deltas. The countdown starts at 1 so that widths load before the first delta.
        if (--reloadCountdown == 0)
        {
          if (readBits(1, false, in) != 0)
            bitsX = readBits(5, false, in) + 1;
          if (readBits(1, false, in) != 0)
            bitsY = readBits(5, false, in) + 1;
          reloadCountdown = reloadInterval;
        }
        // The left-hand index is evaluated before the post-increment, so this stores points[p] =
        // points[p-2] + delta and then advances pos to p+1.
        points[pos] = (points[(pos++ - 2)] + readBits(bitsX, true, in) * scale);
        points[pos] = (points[(pos++ - 2)] + readBits(bitsY, true, in) * scale);
      }
      // Clearing the bit buffer drops any unused bits of the last byte, so the next read starts on
      // a byte boundary.
      this.bitCount = (this.bitByte = 0);
      result = points;
    }
    return (result);
  }

  /**
   * Like readPoints2D, but the first point is three signed integers of coordinate-precision bits
   * times coordScale. Widths for x, y and z are reloaded every 6 points, with no plus 1 (0..31),
   * and each delta adds to the value three slots back.
   */
  private Object readPoints3D(DataInputStream in, GUIScene scene)
    throws Exception
  {
    int count = in.readInt();
    float[] points = new float[count];
    Object result = points;
    if (count < 3)
    {
      result = new float[0];
    }
    else
    {
      points[0] = (readBits(scene.getCoordinatePrecision(), true, in) * this.coordScale);
      points[1] = (readBits(scene.getCoordinatePrecision(), true, in) * this.coordScale);
      points[2] = (readBits(scene.getCoordinatePrecision(), true, in) * this.coordScale);

      int reloadInterval = 6;

      int bitsZ = 0;
      int bitsY = 0;
      int bitsX = 0;
      int reloadCountdown = 1;
      int pos = 3;
      while (pos < points.length)
      {
        if (--reloadCountdown == 0)
        {
          if (readBits(1, false, in) != 0)
            bitsX = readBits(5, false, in);
          if (readBits(1, false, in) != 0)
            bitsY = readBits(5, false, in);
          if (readBits(1, false, in) != 0)
            bitsZ = readBits(5, false, in);
          reloadCountdown = reloadInterval;
        }
        points[pos] = (points[(pos++ - 3)] + this.coordScale * readBits(bitsX, true, in));
        points[pos] = (points[(pos++ - 3)] + this.coordScale * readBits(bitsY, true, in));
        points[pos] = (points[(pos++ - 3)] + this.coordScale * readBits(bitsZ, true, in));
      }
      this.bitCount = (this.bitByte = 0);
      result = points;
    }
    return (result);
  }

  /**
   * The values are laid out key by key: component k of key j sits at k + j*valuesPerKey. For each
   * component it reads a full-precision first value, one 5-bit width, then deltas from the
   * previous key. For example, 6 values and 2 keys give valuesPerKey 3, with component 0 at
   * indices 0 and 3. Fewer than 3 values returns an empty array without reading the scale.
   */
  private Object readQuantizedArray(int keyCount, DataInputStream in, GUIScene scene)
    throws Exception
  {
    int count = in.readInt();
    float[] values = new float[count];
    if (count < 3)
    {
      values = new float[0];
    }
    else
    {
      float scale = in.readFloat() / ((1 << scene.getCoordinatePrecision() - 1) - 1);
      int valuesPerKey = values.length / keyCount;
      for (int k=0; k < valuesPerKey; k++)
      {
        values[k] = (readBits(scene.getCoordinatePrecision(), true, in) * scale);
        int bits = readBits(5, false, in);
        for (int key=1; key < keyCount; key++)
          values[(k + key * valuesPerKey)] = (values[(k + (key - 1) * valuesPerKey)] + readBits(bits, true, in) * scale);
      }
      this.bitCount = (this.bitByte = 0);
    }
    return (values);
  }

  /**
   * In triangle mode only three of every four indices are stored, count/4*3; for example, a count
   * of 8 decodes 6 values. The first index is an unsigned 16-bit value, later ones are signed
   * deltas from the previous index, and widths are reloaded every 9 values without a plus 1.
   */
  private Object readIndices(boolean triangles, DataInputStream in)
    throws Exception
  {
    int count = in.readInt();
    int stored = count;
    if (triangles)
      stored = count / 4 * 3;
    int[] indices = new int[count];
    Object result = indices;
    if (count <= 0)
    {
      result = indices;
    }
    else
    {
      int reloadInterval = 9;

      int bits = 0;
      int reloadCountdown = 1;
      indices[0] = readBits(16, false, in);
      for (int pos = 1; pos < stored; pos++)
      {
        if (--reloadCountdown == 0)
        {
          if (readBits(1, false, in) != 0)
            bits = readBits(5, false, in);
          reloadCountdown = reloadInterval;
        }
        indices[pos] = (indices[(pos - 1)] + readBits(bits, true, in));
      }
      if (triangles)
      {
        // expand triangles into index quadruples terminated by -1
        for (int dst = indices.length; dst > 0; dst--)
        {
          indices[(--dst)] = -1;
          stored--;
          indices[(--dst)] = indices[stored];
          stored--;
          indices[(--dst)] = indices[stored];
          stored--;
          indices[dst] = indices[stored];
        }
      }
      this.bitCount = (this.bitByte = 0);
      result = indices;
    }
    return (result);
  }

  /**
   * Field types below 11 hold one value; types 11 and above are read as an int count followed by
   * values of base type fieldType-11. For example, type 17 reads a count and then that many ints,
   * and type 21 reads a count and then that many floats. Base type 4 builds a fresh Texture3D
   * without reading any value data.
   */
  private Object readFieldValue(int fieldType, DataInputStream in, GUIScene scene)
    throws Exception
  {
    int baseType;
    int count;
    if (fieldType < 11)
    {
      count = 1;
      baseType = fieldType;
    }
    else
    {
      count = in.readInt();
      baseType = fieldType - 11;
    }
    Object value = null;
    if (baseType == 0)
    {
      boolean[] booleans = new boolean[count];
      for (int k=0; k < count; k++)
        booleans[k] = in.readBoolean();
      value = booleans;
    }
    else if (baseType == 1)
    {
      String[] strings = new String[count];
      for (int m=0; m < count; m++)
        strings[m] = in.readUTF();
      value = strings;
    }
    else if ((baseType != 2) && (baseType != 6))
    {
      int idx;
      if (baseType == 3)
      {
        X3DNode[] nodes = new X3DNode[count];
        for (idx = 0; idx < count; idx++)
          nodes[idx] = readNode(null, in, scene);
        value = nodes;
      }
      else if (baseType == 4)
      {
        Texture3D[] textures = new Texture3D[1];
        textures[0] = new Texture3D();
        value = textures;
      }
      else if ((baseType == 5) || (baseType == 7) || (baseType == 9) || (baseType == 10))
      {
        float[] floats;
        // Single-valued float types have fixed widths: type 5 reads 4 floats, 10 reads 3, 9 reads
        // 2 and 7 reads 1. The multi-valued forms read exactly the count from the stream.
        if (fieldType == 5)
          count = 4;
        if (fieldType == 10)
          count = 3;
        if (fieldType == 9)
          count = 2;

        floats = new float[count];
        for (idx = 0; idx < count; idx++)
          floats[idx] = in.readFloat();
        value = floats;
      }
      else if (baseType == 8)
      {
        double[] doubles;
        value = doubles = new double[1];
        doubles[0] = in.readDouble();

      }
    }
    else
    {
      int[] ints = new int[count];
      for (int n = 0; n < count; n++)
        ints[n] = in.readInt();
      value = ints;
    }
    return (value);
  }

  /**
   * Reads bits most significant first, pulling a new byte only when the current one is used up,
   * and sign-extends the result by shifting left by 32-bits and back arithmetically. For example,
   * 3 bits of 101 give 5 unsigned or -3 signed. A width of 0 reads nothing and returns 0.
   */
  private int readBits(int bits, boolean signed, DataInputStream in)
    throws Exception
  {
    int value = 0;

    int remaining = bits;
    while (remaining > 0)
    {
      if (this.bitCount == 0)
      {
        this.bitByte = in.read();
        this.bitCount = 8;
      }
      value = value << 1 | this.bitByte >> this.bitCount - 1 & 0x1;
      this.bitCount -= 1;
      remaining--;
    }
    if (signed)
      value = value << 32 - bits >> 32 - bits;
    return (value);
  }

  /**
   * XORs each character with one of five fixed key characters chosen by its position mod 5;
   * applying it twice gives back the input.
   */
  private static String xorString(String paramString)
  {
    char[] arrayOfChar = paramString.toCharArray();
    for (int i=0; i < arrayOfChar.length; i++)
    {
      switch (i % 5)
      {
      case 0:
        arrayOfChar[i] = (char)(arrayOfChar[i] ^ 'x');
        break;
      case 1:
        arrayOfChar[i] = (char)(arrayOfChar[i] ^ '$');
        break;
      case 2:
        arrayOfChar[i] = (char)(arrayOfChar[i] ^ 'u');
        break;
      case 3:
        arrayOfChar[i] = (char)(arrayOfChar[i] ^ 'u');
        break;
      default:
        arrayOfChar[i] = (char)(arrayOfChar[i] ^ 'R');
      }

    }
    return (new String(arrayOfChar));
  }
}
