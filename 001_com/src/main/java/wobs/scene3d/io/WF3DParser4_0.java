/*
 * Reads a gzip-compressed binary scene in a fixed order: a float version, coordinate and texture
 * precisions, a coordinate range that sets coordScale, the scene node's own fields (building child
 * nodes recursively), the routes, and then a list of streamed node updates. Field values come
 * either as plain DataInputStream primitives or as delta-coded bit streams through readBits, whose
 * bitBuffer and bitsLeft state is shared by every array reader. Named nodes are kept in namedNodes
 * so that a repeated name yields the first node or a USE instance of it. When streaming, the node
 * list is read on a worker thread that finds its scene and stream in two tables keyed by the
 * thread's name.
 */
package wobs.scene3d.io;

import com.galnotec.project.PortBundle;

import java.io.DataInputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import wobs.scene3d.PortFieldMap;
import wobs.scene3d.gui.guinodes.GUINode;
import wobs.scene3d.gui.guinodes.GUIScene;
import wobs.scene3d.nodes.NodeUtils;
import wobs.scene3d.player.ArrayWrapper$Obj;
import wobs.scene3d.player.Browser;
import wobs.scene3d.player.Texture3D;
import wobs.scene3d.player.X3DNode;
import wobs.scene3d.util.IntWrapper;

public class WF3DParser4_0 implements Runnable {
  /**
   * Keyed by file path, which parseScene also gives the worker thread as its name, so run can look
   * up its own entries; they are removed only if readNodeList returns normally.
   */
  private Hashtable scenesByThread, streamsByThread;

  /**
   * Multiplier from signed coordinate integers to floats: the stored range divided by the largest
   * positive value that the coordinate precision can hold, e.g. 16 bits and a range of 10.0 give
   * 10/32767.
   */
  private float coordScale;

  private Browser browser;

  /**
   * When false, readNodeList passes each group's registered entries to applyIndexedNode as soon as
   * they are read and clears the registry, so the final pass sees only the scene's node 5.
   */
  private boolean deferred = false;

  /**
   * Polled by readNodeList before each list entry and each final-pass entry; setting it true ends
   * reading early.
   */
  public boolean aborted = false;

  /**
   * Maps a name to the first node read with that name; readNodeFields consults it to resolve later
   * records with the same name.
   */
  private Hashtable namedNodes;

  /**
   * One row per node type: the row length is the node's field count and each entry shifted right
   * by two gives its readField code.
   */
  private static byte[][] fieldTypes = {};

  /**
   * Supplies each node's sequence number to mapPorts; a repeated name undoes its increment before
   * NodeUtils.countNodes is called with the duplicate.
   */
  private IntWrapper nodeCounter;

  private PortBundle inportBundle, outportBundle;

  private PortFieldMap inportMap, outportMap;

  /**
   * Bit-reader state: the current byte and how many of its bits, taken most significant first, are
   * still unread. Each array reader zeroes both at its end, so leftover bits are dropped and the
   * next read starts on a byte boundary.
   */
  private int bitBuffer, bitsLeft;

  /**
   * Bundles and maps are set before parsing because mapPorts runs while fields are read.
   */
  public static GUIScene load(URL file_url, boolean streaming, boolean deferred, Browser owner, PortBundle header, PortBundle lastHeader, PortFieldMap inFieldMap, PortFieldMap outFieldMap) {
    WF3DParser4_0 p = new WF3DParser4_0(owner);
    p.inportBundle = header;
    p.outportBundle = lastHeader;
    p.inportMap = inFieldMap;
    p.outportMap = outFieldMap;
    return p.parseScene(file_url, streaming, deferred);
  }

  public WF3DParser4_0(Browser b) {
    nodeCounter = IntWrapper.zero();
    scenesByThread = new Hashtable();
    streamsByThread = new Hashtable();
    namedNodes = new Hashtable();
    browser = b;
  }

  /**
   * Thread body for streaming mode; the thread name equals the file path used as the table key.
   */
  public void run() {
    try {
      readNodeList((GUIScene) scenesByThread.get(Thread.currentThread().getName()),
          (DataInputStream) streamsByThread.get(Thread.currentThread().getName()));
      scenesByThread.remove(Thread.currentThread().getName());
      streamsByThread.remove(Thread.currentThread().getName());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Remaps only when both bundles are set, and marks the node as exporting ports if either storage
   * holds an entry afterwards.
   */
  public void mapPorts(GUINode n, int counter) {
    if ((inportBundle != null) && (outportBundle != null)) {
      inportMap.remapPorts(counter, n.getInportListing(), n.getInportStorage(), inportBundle);
      outportMap.remapPorts(counter, n.getOutportListing(), n.getOutportStorage(), outportBundle);
      if (n.getInportStorage().size() > 0 || n.getOutportStorage().size() > 0)
        n.setPortsExported(true);
    }
  }

  /**
   * Opens its own stream and reads only the leading float; any failure leaves the result at -1.
   */
  public float readVersion(URL source) {
    DataInputStream in;
    float version_number = -1;
    try {
      in = new DataInputStream(new GZIPInputStream(browser.getResource(source)));
      version_number = in.readFloat();
      in.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return version_number;
  }

  /**
   * A negative version is followed by a message string that is shown before parsing continues; a
   * version below 4 throws, and like any other exception makes the method return null.
   */
  private GUIScene parseScene(URL file, boolean streaming, boolean deferred) {
    aborted = false;
    this.deferred = deferred;

    GUIScene s = (GUIScene) NodeUtils.newGUINode("", 54);

    try {
      DataInputStream in = new DataInputStream(new GZIPInputStream(browser.getResource(file), 2048));

      float version_number = in.readFloat();
      if (version_number < 0) {
        String message = in.readUTF();
        browser.displayText(message);
      } else if (version_number < 4) {
        System.err.println(decodeString("") + file.getFile() + decodeString("") + 5.05f + decodeString(""));
        throw new RuntimeException();
      }

      // Each precision is a single byte giving bits per value; readVec3Array and readStridedFloats
      // read coordinates with the coordinate precision.
      s.setCoordinatePrecision(in.read());
      s.setTexturePrecision(in.read());
      coordScale = in.readFloat() / ((1 << (s.getCoordinatePrecision() - 1)) - 1);

      readNodeFields(s, in, s);
      readRoutes(s, in);

      // Node 3 of the scene becomes the root; readNodeFields also compares repeated names against
      // this node.
      s.setRootNode((GUINode) s.getNode(3));

      // In streaming mode the scene is returned at once with isStreaming set, and readNodeList
      // clears the flag once the list is finished.
      if (streaming) {
        s.isStreaming = true;
        scenesByThread.put(file.getFile(), s);
        streamsByThread.put(file.getFile(), in);
        new Thread(WF3DParser4_0.this, file.getFile()).start();
      } else {
        readNodeList(s, in);
        in.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
      s = null;
    }
    return s;
  }

  public X3DNode readNode(DataInputStream in) {
    return readNodeFields(null, in, null);
  }

  /**
   * A record is a UTF name, a type byte (255 means no node) and then the fields listed in
   * fieldTypes. Type 54 fills the node passed in, which is how the scene reads its own fields.
   * Names are checked for repeats only with an owner scene, a non-empty name and a name not
   * starting with the prefix tested below.
   */
  private X3DNode readNodeFields(X3DNode n, DataInputStream in, GUIScene owner) {
    try {
      String name = in.readUTF();
      int node_type = in.read() & 0xFF;
      if (node_type == 255)
        return null;
      int fields = fieldTypes[node_type].length;

      if (node_type != 54)
        n = (X3DNode) NodeUtils.newGUINode(name, node_type);
      int counter = nodeCounter.intValue();
      nodeCounter.increment();

      if ((owner != null) && (n.getName().length() > 0) && !n.getName().startsWith(decodeString(""))) {
        X3DNode dup;
        // A repeated name returns before any field is read, so such a record carries only its name
        // and type; the root node returns itself with ports mapped under the new counter, any
        // other node a USE instance.
        if ((dup = (X3DNode) namedNodes.get(n.getName())) != null) {
          nodeCounter.decrement();
          NodeUtils.countNodes(nodeCounter, (GUINode) dup);
          if (dup.equals(owner.getNode(3))) {
            mapPorts((GUINode) dup, counter);
            return dup;
          } else {
            return dup.createUSEInstance();
          }
        } else {
          namedNodes.put(n.getName(), n);
        }
      }

      Object field_value;
      int numeric_code, type_code;
      for (int i = 0; i < fields; i++) {
        numeric_code = fieldTypes[node_type][i];
        // The low two bits of each field code are dropped; the rest selects the readField branch.
        type_code = numeric_code >> 2;

        // Fields are read in index order, so booleans 2 and 10 are already set when fields 3 and
        // 11 use them to decide packing; fields 4 and 13 are always packed.
        if (node_type == 21) {
          if (i == 3) {
            field_value = readIntArray(n.getBoolean(2), in);
          } else if (i == 4) {
            field_value = readIntArray(true, in);
          } else if (i == 11) {
            field_value = readIntArray(n.getBoolean(10), in);
          } else if (i == 13) {
            field_value = readIntArray(true, in);
          } else {
            field_value = readField(type_code, in, owner);
          }
        } else if (node_type == 10) {
          // Types 10 and 46 read every field as a delta-coded 3D or 2D coordinate array.
          field_value = readVec3Array(in, owner);
        } else if (node_type == 46) {
          field_value = readVec2Array(in, owner);
        } else if (node_type == 11) {
          if (i == 2) {
            // Field 1 is read first, and its length becomes the stride for field 2.
            field_value = readStridedFloats(n.getFloatArray(1).length, in, owner);
          } else {
            field_value = readField(type_code, in, owner);
          }
        } else {
          field_value = readField(type_code, in, owner);
        }

        n.getField(i).set(field_value);
      }
      mapPorts((GUINode) n, counter);
      return n;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * After one ignored boolean, each entry begins with a short: a negative value means a UTF name
   * of an existing node follows; otherwise it indexes the scene's stream node list, whose size
   * fixes the entry count.
   */
  private void readNodeList(GUIScene s, DataInputStream in) {
    ArrayWrapper$Obj stream_list = s.createStreamNodeList();
    X3DNode n;

    try {
      s.getNodeList().clear();
      in.readBoolean();

      Vector indexedNodeRegistry = new Vector();

      int i = 0;
      while (i < stream_list.getSize()) {
        if (aborted) {
          in.close();
          return;
        }

        short type;
        if ((type = in.readShort()) < 0) {
          s.getNodeList().addElement(s.getNode(in.readUTF()));
          ++i;
          continue;
        }

        n = (X3DNode) stream_list.getValue(type);
        s.getNodeList().addElement(n);
        // Type 39 nodes carry a flag byte: 255 skips the first block, and a set bit 1, 2, 4 or 8
        // skips the coordinate, texture-coordinate, first field-set or second field-set array,
        // while bit 16 skips the whole second block.
        if (n.getType() == 39) {
          int anno_flags = in.read();
          X3DNode ig = n.getNode(1);
          if (ig.getType() == 21) {
            if (anno_flags != 255) {
              if ((anno_flags & 1) == 0)
                ig.getNode(1).getField(0).set(readVec3Array(in, s));
              ig.getField(4).set(readIntArray(true, in));
              ig.getField(13).set(readIntArray(true, in));
              if ((anno_flags & 2) == 0)
                ig.getNode(6).getField(0).set(readVec2Array(in, s));
            }

            // Entries are added as an int array followed by two nodes; in the final pass an int
            // array gives the index for the element after it.
            indexedNodeRegistry.addElement(n.getNode(0).getNode(0).getIntArray(1));
            indexedNodeRegistry.addElement(n.getNode(0).getNode(1));
            indexedNodeRegistry.addElement(n.getNode(0).getNode(0).getNode(6));

            if (!deferred) {
              applyIndexedNode(((int[]) indexedNodeRegistry.elementAt(0))[0], (X3DNode) indexedNodeRegistry.elementAt(1));
              applyIndexedNode(0, (X3DNode) indexedNodeRegistry.elementAt(2));
              indexedNodeRegistry.removeAllElements();
            }

            if ((anno_flags & 16) == 0) {
              ig.getField(3).set(readIntArray(ig.getBoolean(2), in));
              if ((anno_flags & 4) == 0)
                ig.getNode(0).getField(0).set(readField(17, in, s));
              ig.getField(11).set(readIntArray(ig.getBoolean(10), in));
              if ((anno_flags & 8) == 0)
                ig.getNode(5).getField(0).set(readField(21, in, s));
            }
          } else if (ig.getType() == 34) {
            if ((anno_flags != 255) && ((anno_flags & 1) == 0))
              ig.getNode(1).getField(0).set(readVec3Array(in, s));
            if ((anno_flags & 16) == 0) {
              if ((anno_flags & 4) == 0)
                ig.getNode(0).getField(0).set(readField(17, in, s));
            }
          }
        } else {
          // Type 11 reads field 1 before field 2 for the stride; interpolators read field 2 first,
          // then field 1.
          if (n.getType() == 11) {
            n.getField(1).set(readField(n.getField(1).getType(), in, s));
            n.getField(2).set(readStridedFloats(n.getFloatArray(1).length, in, s));
          } else if (X3DNode.isInterpolator(n.getType())) {
            n.getField(2).set(readField(n.getField(2).getType(), in, s));
            n.getField(1).set(readField(n.getField(1).getType(), in, s));
          }
        }
        i++;
      }

      // The scene's node 5 is added last, so the final pass hands it to applyIndexedNode with
      // index 0.
      indexedNodeRegistry.addElement(s.getNode(5));

      for (int m = 0; m < indexedNodeRegistry.size(); m++) {
        if (aborted)
          return;
        if (indexedNodeRegistry.elementAt(m) instanceof int[]) {
          applyIndexedNode(((int[]) indexedNodeRegistry.elementAt(m))[0], (X3DNode) indexedNodeRegistry.elementAt(m
              + 1));
        } else
          applyIndexedNode(0, (X3DNode) indexedNodeRegistry.elementAt(m));
      }

      s.isStreaming = false;
      in.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // intentionally empty
  private void applyIndexedNode(int index, X3DNode node) {
  }

  /**
   * An int count, then per route a source name, source field byte, target name and target field
   * byte; a count of zero or less adds no routes.
   */
  private void readRoutes(GUIScene s, DataInputStream in) throws Exception {
    String from_name, to_name;
    int from_field, to_field;

    int routes = in.readInt();
    while (--routes >= 0) {
      from_name = in.readUTF();
      from_field = in.read();
      to_name = in.readUTF();
      to_field = in.read();

      s.addRoute(s.getNode(from_name).getField(from_field), s.getNode(to_name).getField(to_field));
    }
  }

  /**
   * The first pair is two full ints; each later pair adds signed deltas to the pair before it.
   * Every 10 pairs a 1-bit flag per axis may load a new width as 5 bits plus one (1 to 32);
   * otherwise the width is kept, and the starting width 0 gives zero deltas. With texture
   * precision 8 the scale is 1/127.
   */
  private Object readVec2Array(DataInputStream in, GUIScene scene) throws Exception {
    int values = in.readInt();
    float[] output = new float[values];
    if (values < 2)
      return new float[0];

    float scale = 1.0f / ((1 << (scene.getTexturePrecision() - 1)) - 1);

    output[0] = in.readInt() * scale;
    output[1] = in.readInt() * scale;

    int delta_ivl = 10, counter = 1, delta_x = 0, delta_y = 0;
    for (int i = 2; i < output.length;) {
      if (--counter == 0) {
        if (readBits(1, false, in) != 0)
          delta_x = readBits(5, false, in) + 1;
        if (readBits(1, false, in) != 0)
          delta_y = readBits(5, false, in) + 1;
        counter = delta_ivl;
      }
      output[i] = output[i++ - 2] + readBits(delta_x, true, in) * scale;
      output[i] = output[i++ - 2] + readBits(delta_y, true, in) * scale;
    }
    bitsLeft = bitBuffer = 0;
    return output;
  }

  /**
   * Like readVec2Array but for triples: the first triple uses the coordinate precision in bits,
   * new widths are loaded every 6 triples, and they are the raw 5-bit value (0 to 31).
   */
  private Object readVec3Array(DataInputStream in, GUIScene scene) throws Exception {
    int values = in.readInt();
    float[] output = new float[values];
    if (values < 3)
      return new float[0];

    output[0] = (float) readBits(scene.getCoordinatePrecision(), true, in) * coordScale;
    output[1] = (float) readBits(scene.getCoordinatePrecision(), true, in) * coordScale;
    output[2] = (float) readBits(scene.getCoordinatePrecision(), true, in) * coordScale;

    int delta_ivl = 6, counter = 1, delta_x = 0, delta_y = 0, delta_z = 0;
    for (int i = 3; i < output.length;) {
      if (--counter == 0) {
        if (readBits(1, false, in) != 0)
          delta_x = readBits(5, false, in);
        if (readBits(1, false, in) != 0)
          delta_y = readBits(5, false, in);
        if (readBits(1, false, in) != 0)
          delta_z = readBits(5, false, in);
        counter = delta_ivl;
      }
      output[i] = output[i++ - 3] + coordScale * readBits(delta_x, true, in);
      output[i] = output[i++ - 3] + coordScale * readBits(delta_y, true, in);
      output[i] = output[i++ - 3] + coordScale * readBits(delta_z, true, in);
    }
    bitsLeft = bitBuffer = 0;
    return output;
  }

  /**
   * The output holds stride blocks of row_length values. For each i, the first block's value uses
   * the full coordinate precision, then a 5-bit width m applies to the deltas that build each
   * later block from the previous one; e.g. 6 values and stride 3 give row_length 2, with i = 0
   * filling slots 0, 2 and 4.
   */
  private Object readStridedFloats(int stride, DataInputStream in, GUIScene scene) throws Exception {
    int i, m, x;
    int values = in.readInt();
    float[] output = new float[values];
    if (values < 3)
      return new float[0];

    float scale = in.readFloat() / ((1 << (scene.getCoordinatePrecision() - 1)) - 1);
    int row_length = output.length / stride;
    for (i = 0; i < row_length; i++) {
      output[i] = (float) readBits(scene.getCoordinatePrecision(), true, in) * scale;
      m = readBits(5, false, in);
      for (x = 1; x < stride; x++)
        output[i + (x * row_length)] = output[i + ((x - 1) * row_length)] + readBits(m, true, in) * scale;
    }
    bitsLeft = bitBuffer = 0;
    return output;
  }

  /**
   * The first value is 16 unsigned bits, then signed deltas whose width may change every 9 values.
   * When packed, the count includes separators and only three quarters of it is read: 8 gives 6
   * values, spread as a, b, c, -1, d, e, f, -1.
   */
  private Object readIntArray(boolean packed, DataInputStream in) throws Exception {
    int would_be_size;
    int values = would_be_size = in.readInt();
    if (packed)
      would_be_size = (values / 4) * 3;
    int[] output = new int[values];
    if (values <= 0)
      return output;

    int delta_ivl = 9, counter = 1, delta_x = 0;
    output[0] = readBits(16, false, in);
    for (int i = 1; i < would_be_size; i++) {
      if (--counter == 0) {
        if (readBits(1, false, in) != 0)
          delta_x = readBits(5, false, in);
        counter = delta_ivl;
      }
      output[i] = output[i - 1] + readBits(delta_x, true, in);
    }
    if (packed) {
      // spread each group of three values over four slots, the fourth being -1
      int j = output.length, k = would_be_size;
      // Working backwards from the end moves each value before its slot can be overwritten.
      while (j > 0) {
        output[--j] = -1;
        output[--j] = output[--k];
        output[--j] = output[--k];
        output[--j] = output[--k];
      }
    }
    bitsLeft = bitBuffer = 0;
    return output;
  }

  /**
   * Codes below 11 hold one value; higher codes read an int count and subtract 11. Codes 0, 1, 2
   * or 6, 3 and 8 give booleans, strings, ints, nested nodes and a double; 4 reads nothing and
   * returns one new Texture3D; unknown codes return null.
   */
  private Object readField(int numeric_code, DataInputStream in, GUIScene owner) throws Exception {
    int array_size, code;
    if (numeric_code < 11) {
      array_size = 1;
      code = numeric_code;
    } else {
      array_size = in.readInt();
      code = numeric_code - 11;
    }

    if (code == 0) { // booleans
      boolean[] booleans = new boolean[array_size];
      for (int i = 0; i < array_size; i++)
        booleans[i] = in.readBoolean();
      return booleans;
    } else if (code == 1) { // strings
      String[] strings = new String[array_size];
      for (int i = 0; i < array_size; i++)
        strings[i] = in.readUTF();
      return strings;
    } else if ((code == 2) || (code == 6)) { // ints
      int[] ints = new int[array_size];
      for (int i = 0; i < array_size; i++)
        ints[i] = in.readInt();
      return ints;
    } else if (code == 3) { // nodes
      X3DNode[] nodes = new X3DNode[array_size];
      for (int i = 0; i < array_size; i++)
        nodes[i] = readNodeFields(null, in, owner);
      return nodes;
    } else if (code == 4) {
      return new Texture3D[] { new Texture3D() };
    } else if ((numeric_code == 20) || (numeric_code == 21)) {
      int[] ints = new int[array_size];
      for (int i = 0; i < array_size; i++)
        ints[i] = (int) (32768.0f * in.readFloat());
      return ints;
    } else if ((code == 5) || (code == 7) || (code == 9) || (code == 10)) {
      // Single-value codes 5, 10 and 9 read fixed counts of 4, 3 and 2 floats.
      if (numeric_code == 5)
        array_size = 4;
      if (numeric_code == 10)
        array_size = 3;
      if (numeric_code == 9)
        array_size = 2;
      float[] values = new float[array_size];
      for (int i = 0; i < array_size; i++)
        values[i] = in.readFloat();
      return values;
    } else if (code == 8) {
      return new double[] { in.readDouble() };
    }

    return null;
  }

  /**
   * Bits are taken most significant first, refilling a byte when none remain. A signed result is
   * sign-extended by shifting left then arithmetically right: five bits 11110 give 30, then -2. A
   * width of zero returns 0.
   */
  private int readBits(int num_bits, boolean is_signed, DataInputStream in) throws Exception {
    int ret = 0;
    for (int b = num_bits; b > 0; b--) {
      if (bitsLeft == 0) {
        bitBuffer = in.read();
        bitsLeft = 8;
      }

      ret = (ret << 1) | (bitBuffer >> (bitsLeft - 1) & 0x1);
      bitsLeft--;
    }

    if (is_signed) {
      ret = (ret << (32 - num_bits)) >> (32 - num_bits);
    }
    return ret;
  }

  /**
   * Each char is XORed with one of five keys chosen by its position modulo 5, so applying it twice
   * returns the input.
   */
  private static String decodeString(String s) {
    char[] chars = s.toCharArray();
    for (int i = 0, l = chars.length; i < l; i++) {
      int key;
      switch (i % 5) {
      case 0:
        key = 77;
        break;
      case 1:
        key = 115;
        break;
      case 2:
        key = 36;
        break;
      case 3:
        key = 89;
        break;
      default:
        key = 99;
        break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }

    return new String(chars);
  }
}
