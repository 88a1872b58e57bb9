/*
 * Reads a gzipped binary scene stream into a GUIScene. A header sets the bit widths and the
 * coordinate scale, readNode builds the node tree from the per-type field layout table, and
 * readRoutes links fields by node name. readNodes then makes a second pass over the shape and
 * textured nodes, in the depth-first order collectNodes gives them, to fill in bulk arrays and
 * textures. The compact arrays share one bit cursor (readBits), so they must be decoded one after
 * another on one stream. bindPorts walks the finished tree and attaches ports from the in and out
 * bundles, numbering fields with a shared counter.
 */
package wobs.scene3d.io;

import com.galnotec.project.Port;
import com.galnotec.project.PortBundle;

import java.awt.image.PixelGrabber;
import java.io.DataInputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import wobs.scene3d.PortFieldMap;
import wobs.scene3d.gui.guinodes.GUINode;
import wobs.scene3d.gui.guinodes.GUIScene;
import wobs.scene3d.nodes.NodeUtils;
import wobs.scene3d.player.Browser;
import wobs.scene3d.player.Texture3D;
import wobs.scene3d.player.X3DNode;
import wobs.scene3d.player.X3DScene;
import wobs.scene3d.util.IntWrapper;
import wobs.scene3d.util.Utils;

/**
 * Instances are made only by load and parseNode, and run lets the same instance do its work on
 * other threads.
 */
public class WF3DParser20 implements Runnable {

	/**
	 * Maps a node name to the first node read with that name, so readNode can return it for later
	 * uses; parseScene clears it.
	 */
	private Hashtable namedNodes;
	/**
	 * Keyed by thread name: run looks up the PixelGrabber registered under the current thread's
	 * name.
	 */
	private Hashtable grabbers;
	private Hashtable pendingNodes;
	/**
	 * readNodes polls until this table is empty, and run removes a thread's entry once its grab
	 * ends.
	 */
	private Hashtable busyThreads;

	private GUIScene scene;
	private DataInputStream stream;
	/**
	 * Set by parseScene as the stored range divided by 2^(positionBits-1)-1: with 16 bits and a
	 * range of 10.0, one unit is 10/32767, about 0.000305.
	 */
	private float coordScale;
	
	private Browser browser;
	/**
	 * Picks the GZIP buffer size (256 when true, 2048 when false); readNodes sets it back to false
	 * at its end.
	 */
	public boolean compressed;
	public int positionBits;
	public int normalBits;
	
	public boolean hasDeferredNodes = false;
	public boolean cancelled = false;

	/**
	 * Starts at 50 and is never reset, so port numbers run on through the whole tree in bindPorts'
	 * traversal order.
	 */
	private IntWrapper portCounter = IntWrapper.of(50);
	private PortBundle inPorts;
	private PortBundle outPorts;

	/**
	 * Indexed by node type, one byte per field: the bits above the low two give the stored field
	 * type and the low two give a level.
	 */
	public static byte[][] nodeFieldLayout = new byte[][] {};

	// Bit reader state: current byte and number of bits left in it
	private int deltaBitTmp;
	/**
	 * Zero means the next bit read fetches a fresh byte from the stream.
	 */
	private int lastDeltaBitPtr;

	private WF3DParser20(Browser browser) {
		this.browser = browser;
		grabbers = new Hashtable();
		pendingNodes = new Hashtable();
		namedNodes = new Hashtable();
		busyThreads = new Hashtable();
	}

	/**
	 * The bundles must be set before parseScene, because readNode calls bindPorts on the scene
	 * node as soon as it is read.
	 */
	public static GUIScene load(URL url, boolean compressed, boolean isBackground, Browser browser, PortBundle inPorts,
			PortBundle outPorts) {
		WF3DParser20 wf3dParser = new WF3DParser20(browser);
		wf3dParser.inPorts = inPorts;
		wf3dParser.outPorts = outPorts;
		return wf3dParser.parseScene(url, compressed);
	}

	/**
	 * The thread name picks the job: one branch raises the priority to 10, the highest, and runs
	 * the second pass over the shared scene and stream. The other grabs pixels with the grabber
	 * stored under that name, then removes the name from busyThreads so the wait loop in readNodes
	 * can end.
	 */
	public void run() {
		try {
			String id = Thread.currentThread().getName();
			if (id.endsWith(decodeString(""))) {
				Thread.currentThread().setPriority(10);
				readNodes(collectNodes((X3DScene) scene), stream);
				stream.close();
			} else {
				((PixelGrabber) grabbers.get(id)).grabPixels();
				busyThreads.remove(id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stream order is a float version, two bytes of bit widths, a float range, the scene node, the
	 * routes, then the second-pass data. The result is null if the version is below 1.0 or reading
	 * fails before the scene node exists; a later failure returns a partly filled scene.
	 */
	private GUIScene parseScene(URL url, boolean compressed) {
		scene = null;
		try {
			cancelled = false;
			this.compressed = compressed;
			namedNodes.clear();
			stream = new DataInputStream(new GZIPInputStream(browser.getResource(url),
					compressed ? 256 : 2048));
			float version = stream.readFloat();

			if (version < 1.00f) {
				Utils.logError(decodeString(""), new Exception());
			} else {
				positionBits = stream.read();
				normalBits = stream.read();
				// With positionBits 12 the divisor is 2047, so a range of 4.0 gives a step of
				// about 0.00195.
				coordScale = stream.readFloat() / (float) ((1 << (positionBits - 1)) - 1);
				// Type 54 is the scene type; readNode fills this node in place instead of making a
				// new one.
				scene = (GUIScene) NodeUtils.newGUINode("", 54);
				scene.setCoordinatePrecision(positionBits);
				scene.setTexturePrecision(normalBits);
				readNode(scene, stream, true);
				readRoutes(scene, stream);
				// The root is taken from node slot 3 of the scene, so routes and fields must
				// already be read.
				scene.setRootNode((GUINode) scene.getNode(3));

				// The second pass runs on this thread and reads on from where readRoutes stopped.
				readNodes(collectNodes((X3DScene) scene), stream);
				stream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return scene;
	}

	/**
	 * Recursive; does nothing for a null node or a missing bundle. Each node's own ports are
	 * handled field by field before its children, which decides which counter value each field
	 * receives.
	 */
	public void bindPorts(GUINode node) {
		if ((node == null) || (inPorts == null) || (outPorts == null)) {
			return;
		}
		if (node.getType() == 54) {
			PortFieldMap.NodePortEventSpec[] defaults = GUIScene.defaultInports;
			for (int specNum = 0; specNum < defaults.length; specNum++) {
				PortFieldMap.NodePortEventSpec proto = defaults[specNum];
				Port port = inPorts.getOriginalPort(proto.sideIndex);
				if (port != null) {
					node.getInportStorage().put(proto, port);
				}
			}
			// Bundle index 30 goes to the first entry of ports30Spec.
			Port port = inPorts.getOriginalPort(30);
			if (port != null) {
				node.getInportStorage().put(GUIScene.ports30Spec[0], port);
			}
		}
		if (node.getType() == 56) {
			// Fixed map from bundle indices to secondaryInports slots 0 to 21; the indices are not
			// in slot order, e.g. slot 15 takes index 23 and slot 18 takes index 28.
			Port port = inPorts.getOriginalPort(18);
			if (port != null) {
				node.getInportStorage().put(GUIScene.secondaryInports[0], port);
			}
			port = inPorts.getOriginalPort(19);
			if (port != null) {
				node.getInportStorage().put(GUIScene.secondaryInports[1], port);
			}
			port = inPorts.getOriginalPort(20);
			if (port != null) {
				node.getInportStorage().put(GUIScene.secondaryInports[2], port);
			}
			port = inPorts.getOriginalPort(21);
			if (port != null) {
				node.getInportStorage().put(GUIScene.secondaryInports[3], port);
			}
			port = inPorts.getOriginalPort(22);
			if (port != null) {
				node.getInportStorage().put(GUIScene.secondaryInports[4], port);
			}
			port = inPorts.getOriginalPort(31);
			if (port != null) {
				node.getInportStorage().put(GUIScene.secondaryInports[5], port);
			}
			port = inPorts.getOriginalPort(32);
			if (port != null) {
				node.getInportStorage().put(GUIScene.secondaryInports[6], port);
			}
			port = inPorts.getOriginalPort(33);
			if (port != null) {
				node.getInportStorage().put(GUIScene.secondaryInports[7], port);
			}
			port = inPorts.getOriginalPort(34);
			if (port != null) {
				node.getInportStorage().put(GUIScene.secondaryInports[8], port);
			}
			port = inPorts.getOriginalPort(35);
			if (port != null) {
				node.getInportStorage().put(GUIScene.secondaryInports[9], port);
			}
			port = inPorts.getOriginalPort(36);
			if (port != null) {
				node.getInportStorage().put(GUIScene.secondaryInports[10], port);
			}
			port = inPorts.getOriginalPort(37);
			if (port != null) {
				node.getInportStorage().put(GUIScene.secondaryInports[11], port);
			}
			port = inPorts.getOriginalPort(38);
			if (port != null) {
				node.getInportStorage().put(GUIScene.secondaryInports[12], port);
			}
			port = inPorts.getOriginalPort(39);
			if (port != null) {
				node.getInportStorage().put(GUIScene.secondaryInports[13], port);
			}
			port = inPorts.getOriginalPort(40);
			if (port != null) {
				node.getInportStorage().put(GUIScene.secondaryInports[14], port);
			}
			port = inPorts.getOriginalPort(23);
			if (port != null) {
				node.getInportStorage().put(GUIScene.secondaryInports[15], port);
			}
			port = inPorts.getOriginalPort(24);
			if (port != null) {
				node.getInportStorage().put(GUIScene.secondaryInports[16], port);
			}
			port = inPorts.getOriginalPort(25);
			if (port != null) {
				node.getInportStorage().put(GUIScene.secondaryInports[17], port);
			}
			port = inPorts.getOriginalPort(28);
			if (port != null) {
				node.getInportStorage().put(GUIScene.secondaryInports[18], port);
			}
			port = inPorts.getOriginalPort(29);
			if (port != null) {
				node.getInportStorage().put(GUIScene.secondaryInports[19], port);
			}
			port = inPorts.getOriginalPort(26);
			if (port != null) {
				node.getInportStorage().put(GUIScene.secondaryInports[20], port);
			}
			port = inPorts.getOriginalPort(27);
			if (port != null) {
				node.getInportStorage().put(GUIScene.secondaryInports[21], port);
			}
		}

		// For type 51 the loop stops ten fields early, so those fields consume no counter values.
		for (int fieldNum = 0; fieldNum < nodeFieldLayout[node.getType()].length; fieldNum++) {
			// The last ten fields of type 51 carry no ports
			if (node.getType() == 51
					&& (fieldNum >= (nodeFieldLayout[node.getType()].length - 10)))
				break;
			
			// Each field that is not a node (3) or node array (14) takes one counter value, looked
			// up in both bundles and matched with side 1. The counter advances even when no port
			// is found, so numbering follows field position: three plain fields starting at 50 use
			// 50, 51 and 52.
			if ((node.getField(fieldNum).getType() != 3)
					&& (node.getField(fieldNum).getType() != 14)) {
				{
					Port port = inPorts.getOriginalPort(portCounter.intValue());
					if (port != null) {
						PortFieldMap.NodePortEventSpec proto = findSpec(node.getInportListing(), fieldNum, 1);
						if (proto != null) {
							node.getInportStorage().put(proto, port);
						}
					}
				}

				{
					Port port = outPorts.getOriginalPort(portCounter.intValue());
					if (port != null) {
						PortFieldMap.NodePortEventSpec proto = findSpec(node.getOutportListing(), fieldNum,
								1);
						if (proto != null) {
							node.getOutportStorage().put(proto, port);
						}
					}
				}
				portCounter.increment();
			}
			// These fields take a second counter value, matched with side 0: fields 0, 4 and 5 of
			// type 49, field 4 of type 14 and field 5 of type 33.
			if ((((node.getType() == 49) && ((fieldNum == 4) || (fieldNum == 5) || (fieldNum == 0)))
					|| ((node.getType() == 14) && (fieldNum == 4))
					|| ((node.getType() == 33) && (fieldNum == 5)))) {
				{
					Port port = inPorts.getOriginalPort(portCounter.intValue());
					if (port != null) {
						PortFieldMap.NodePortEventSpec proto = findSpec(node.getInportListing(), fieldNum, 0);
						if (proto != null) {
							node.getInportStorage().put(proto, port);
						}
					}
				}

				{
					Port port = outPorts.getOriginalPort(portCounter.intValue());
					if (port != null) {
						PortFieldMap.NodePortEventSpec proto = findSpec(node.getOutportListing(), fieldNum,
								0);
						if (proto != null) {
							node.getOutportStorage().put(proto, port);
						}
					}
				}
				portCounter.increment();
			}

			// Children are bound right after this field, depth first, so their numbers fall
			// between those of this node's earlier and later fields.
			if (((node.getField(fieldNum).getType() == 3)
					|| (node.getField(fieldNum).getType() == 14))) {
				X3DNode[] nodes = node.getNodeArray(fieldNum);
				for (int nodeNum = 0; nodeNum < nodes.length; nodeNum++) {
					bindPorts((GUINode) nodes[nodeNum]);
				}
			}
		}
		// A type-39 node also counts as exported when node 0 of its node 0 was marked, so the flag
		// carries up from that grandchild.
		if (node.getInportStorage().size() > 0 || node.getOutportStorage().size() > 0
				|| (node.getType() == 39 && ((GUINode) node.getNode(0).getNode(0))
						.isPortsExported())) {
			node.setPortsExported(true);
		}
	}

	/**
	 * Scans every row in order and returns the first spec whose portIndex is the field number and
	 * whose sideIndex is 0xff (either side) or the requested side; null if none matches.
	 */
	private static final PortFieldMap.NodePortEventSpec findSpec(PortFieldMap.NodePortEventSpec[][] spec,
			int fieldNum, int inOut) {
		for (int rowNum = 0; rowNum < spec.length; rowNum++) {
			for (int specNum = 0; specNum < spec[rowNum].length; specNum++) {
				PortFieldMap.NodePortEventSpec check = spec[rowNum][specNum];
				if ((check.portIndex == fieldNum) && ((check.sideIndex == 0xff) || (check.sideIndex == inOut))) {
					return check;
				}
			}
		}
		return null;
	}

	/**
	 * Each call yields a new Texture3D.
	 */
	public Texture3D createTexture(String url, int forceFullTexture) {
		String idString = url + forceFullTexture;
		return new Texture3D();
	}

	/**
	 * Stream gives an int count, then per route a source name, source field byte, target name and
	 * target field byte; names are resolved through the scene, so nodes must be read first.
	 */
	private void readRoutes(X3DScene scene, DataInputStream stream) throws Exception {
		int count = stream.readInt();
		for (int index = 0; index < count; index++) {
			// Java evaluates arguments left to right, so the source name and field are read before
			// the target's; reordering would swap the stream reads.
			scene.addRoute(scene.getNode(stream.readUTF()).getField(stream.read()), scene
					.getNode(stream.readUTF()).getField(stream.read()));
		}
	}

	/**
	 * Uses a fresh parser with no scene and no bundles, so bindPorts does nothing and no second
	 * pass runs.
	 */
	public static X3DNode parseNode(DataInputStream stream, boolean returnAlreadyDefinedNode,
			Browser browser) {
		WF3DParser20 parser = new WF3DParser20(browser);
		parser.stream = stream;
		return parser.readNode(null, stream, returnAlreadyDefinedNode);
	}

	/**
	 * Reads a name and a type byte, then one value per field in layout order. A field's reader may
	 * depend on fields read earlier in the same loop.
	 */
	private X3DNode readNode(X3DNode node, DataInputStream stream, boolean returnAlreadyDefinedNode) {
		try {
			String id = stream.readUTF();
			int type = stream.read();
			// read() returns -1 at end of stream, and -1 & 0xFF is 0xFF, so end of stream also
			// yields null.
			if ((type & 0xFF) == 0xFF) {
				return null;
			}
			int fieldCount = nodeFieldLayout[type].length;

			if (type == 54) {
				node.name = id;
			} else {
				node = (X3DNode) NodeUtils.newGUINode(id, type);
			}
			// A repeated name returns the stored node before any fields are read, so the stream
			// holds only the name and type for later uses.
			if (returnAlreadyDefinedNode && (node.getName().length() > 0)
					&& !node.getName().startsWith(decodeString(""))) {
				X3DNode check;
				if ((check = (X3DNode) namedNodes.get(node.getName())) != null) {
					return check;
				}
				namedNodes.put(node.getName(), node);
			}

			for (int fieldNum = 0; fieldNum < fieldCount; fieldNum++) {
				int encodedType = nodeFieldLayout[type][fieldNum];
				// Example: code 45 gives 45>>2 = 11, raised to 12 (a string array in readField),
				// with level 1; raising codes from 11 up means code 11 never reaches readField.
				int storedtype = encodedType >> 2;
				if (storedtype >= 11) {
					storedtype++;
				}
				int fieldLevel = encodedType & 0x03;
				Object data;

				// Fields 3 and 11 are triangulated per the booleans in fields 2 and 10, which come
				// earlier in the layout, so that order matters.
				if (node.getType() == 21) {
					if (fieldNum == 3) {
						data = readIndices(node.getBoolean(2), stream);
					} else if (fieldNum == 4) {
						data = readIndices(true, stream);
					} else if (fieldNum == 11) {
						data = readIndices(node.getBoolean(10), stream);
					} else if (fieldNum == 13) {
						data = readIndices(true, stream);
					} else {
						data = readField(storedtype, stream);
					}
				} else if (node.getType() == 10) {
					data = readDeltaVec3s(stream);
				} else if (node.getType() == 46) {
					data = readDeltaFloats(stream);
				} else if (node.getType() == 11) {
					// Field 2 is sized by field 1, read just before it.
					if (fieldNum == 2) {
						data = readQuantizedFloats(node.getFloatArray(1).length, stream);
					} else {
						data = readField(storedtype, stream);
					}
				} else {
					data = readField(storedtype, stream);
				}
				node.getField(fieldNum).set(data);
			}
			// Only the scene node starts binding; by now its whole subtree exists, so the
			// recursion covers every child.
			if (node.getType() == 54) {
				bindPorts((GUINode) node);
			}
			return node;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * For each collected node the stream gives a short: a negative value is followed by a node
	 * name, any other value indexes the collected list, e.g. 0 is the first node found depth
	 * first. Nodes are appended to the scene's node list in stream order.
	 */
	private void readNodes(Vector nodes, DataInputStream stream) {
		try {
			scene.getNodeList().clear();
			hasDeferredNodes = stream.readBoolean();
			Vector defNodes = new Vector();
			for (int nodeNum = 0; nodeNum < nodes.size(); nodeNum++) {
				if (cancelled) {
					stream.close();
					return;
				}
				short ref;

				if ((ref = stream.readShort()) < 0) { // reference to a named node
					scene.getNodeList().addElement(scene.getNode(stream.readUTF()));
				} else {
					X3DNode node = (X3DNode) nodes.elementAt(ref);
					scene.getNodeList().addElement(node);
					if (node.getType() == 39) {
						// A value of 0xFF skips the geometry block; otherwise bit 1 skips
						// coordinates and bit 2 skips node 6's data. Bit 16 skips both index
						// lists, and bits 4 and 8 act only inside that block.
						int usageFlags = stream.read();
						X3DNode wfNode = node.getNode(1);
						if (wfNode.getType() == 21) {
							if (usageFlags != 0xFF) {
								if ((usageFlags & 1) == 0) {
									wfNode.getNode(1).getField(0).set(readDeltaVec3s(stream));
								}
								wfNode.getField(4).set(readIndices(true, stream));
								wfNode.getField(13).set(readIndices(true, stream));
								if ((usageFlags & 2) == 0) {
									wfNode.getNode(6).getField(0).set(readDeltaFloats(stream));
								}

							}
							// Each shape adds three entries: an int array, then two nodes; the
							// array's first value goes with the node after it.
							defNodes.addElement(node.getNode(0).getNode(0).getIntArray(1));
							defNodes.addElement(node.getNode(0).getNode(1));
							defNodes.addElement(node.getNode(0).getNode(0).getNode(6));
							// Without deferred nodes textures are applied at once and the list
							// emptied, so only the scene node below remains.
							if (!hasDeferredNodes) {
								applyTexture(((int[]) defNodes.elementAt(0))[0],
										(X3DNode) defNodes.elementAt(1));
								applyTexture(0, (X3DNode) defNodes.elementAt(2));
								defNodes.removeAllElements();
							}
							if ((usageFlags & 16) == 0) {
								wfNode.getField(3).set(readIndices(wfNode.getBoolean(2), stream));
								if ((usageFlags & 4) == 0) {
									wfNode.getNode(0).getField(0).set(readField(17, stream));
								}
								wfNode.getField(11).set(readIndices(wfNode.getBoolean(10), stream));
								if ((usageFlags & 8) == 0) {
									wfNode.getNode(5).getField(0).set(readField(21, stream));
								}
							}
						}
					} else {
						// Field 1 must be read first, because its length sizes the quantized field
						// 2.
						if (node.getType() == 11) {
							node.getField(1).set(
									(float[]) readField(node.getField(1).getType(), stream));
							node.getField(2).set(
									readQuantizedFloats(node.getFloatArray(1).length, stream));
						} else if (isTextured(node.getType())) {
							node.getField(2).set(readField(node.getField(2).getType(), stream));
							node.getField(1).set(readField(node.getField(1).getType(), stream));
						}
					}
				}
			}
			// Node 5 of the scene gets its texture after all deferred ones.
			defNodes.addElement(scene.getNode(5));
			for (int nodeNum = 0; nodeNum < defNodes.size(); nodeNum++) {
				if (cancelled) {
					return;
				}
				// An int[] entry applies its first value to the entry after it.
				if (defNodes.elementAt(nodeNum) instanceof int[]) {
					applyTexture(((int[]) defNodes.elementAt(nodeNum))[0],
							(X3DNode) defNodes.elementAt(nodeNum + 1));
				} else {
					applyTexture(0, (X3DNode) defNodes.elementAt(nodeNum));
				}
			}					
			// Waits for pixel grabbing threads, checking every 100 ms; cancelling stops the wait.
			while ((busyThreads.size() > 0) && !cancelled) {
				Thread.sleep(100);
			}

			this.compressed = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only a non-empty string in field 3 makes a texture, and it replaces field 0 only when the
	 * current image does not use a base image.
	 */
	private void applyTexture(int forceFullTexture, X3DNode node) {
		if ((node.getString(3) != null) && (node.getString(3).length() > 0)) {
			Texture3D image = createTexture(node.getString(3), forceFullTexture);
			if (!node.getImage(0).usesBaseImage()) {
				node.getField(0).set(image);
			}
		}
	}

	/**
	 * Stream gives an int count and two absolute ints, then two interleaved channels of signed
	 * deltas from the value two slots back. Every ten pairs each channel has a flag bit,
	 * optionally followed by 5 bits holding the width minus one (1 to 32), and a width lasts until
	 * changed. Example: normalBits 8 gives 1/127, so a 4-bit delta of 1111 (-1) subtracts 1/127.
	 */
	private Object readDeltaFloats(DataInputStream stream) throws Exception {
		int elementCount = stream.readInt();
		float[] array = new float[elementCount];
		if (array.length < 2) {
			return new float[0];
		}
		int bitCount1 = 0;
		int bitCount2 = 0;
		int readAhead = 1;
		int groupSize = 10;
		float multiplier = 1.0f / (float) ((1 << (normalBits - 1)) - 1);
		array[0] = (float) stream.readInt() * multiplier;
		array[1] = (float) stream.readInt() * multiplier;
		for (int elementNum = 2; elementNum < array.length;) {
			// readAhead starts at 1, so the width header is read before the first pair.
			if (--readAhead == 0) {
				if (readBits(1, false, stream) != 0)
					bitCount1 = readBits(5, false, stream) + 1;
				if (readBits(1, false, stream) != 0)
					bitCount2 = readBits(5, false, stream) + 1;
				readAhead = groupSize;
			}
			// The target index is fixed before elementNum++ runs, so this writes slot n from slot
			// n-2 and then moves on.
			array[elementNum] = array[elementNum++ - 2] + multiplier * readBits(bitCount1, true, stream);
			array[elementNum] = array[elementNum++ - 2] + multiplier * readBits(bitCount2, true, stream);
		}
		// Clearing the cursor drops unused bits of the last byte, so the next plain read starts on
		// a byte boundary.
		lastDeltaBitPtr = 0;
		deltaBitTmp = 0;
		return array;
	}

	/**
	 * Like readDeltaFloats but with three channels, a header every six triples, widths of 0 to 31
	 * stored directly, and an absolute first point read in positionBits bits; a width of 0 repeats
	 * the previous value.
	 */
	private Object readDeltaVec3s(DataInputStream stream) throws Exception {
		int elementCount = stream.readInt();
		float[] array = new float[elementCount];
		if (array.length < 3) {
			return new float[0];
		}
		int bitCount1 = 0;
		int bitCount2 = 0;
		int bitCount3 = 0;
		int readAhead = 1;
		int groupSize = 6;
		array[0] = (float) readBits(positionBits, true, stream) * coordScale;
		array[1] = (float) readBits(positionBits, true, stream) * coordScale;
		array[2] = (float) readBits(positionBits, true, stream) * coordScale;
		for (int elementNum = 3; elementNum < array.length;) {
			if (--readAhead == 0) {
				if (readBits(1, false, stream) != 0)
					bitCount1 = readBits(5, false, stream);
				if (readBits(1, false, stream) != 0)
					bitCount2 = readBits(5, false, stream);
				if (readBits(1, false, stream) != 0)
					bitCount3 = readBits(5, false, stream);
				readAhead = groupSize;
			}
			array[elementNum] = array[elementNum++ - 3] + coordScale * readBits(bitCount1, true, stream);
			array[elementNum] = array[elementNum++ - 3] + coordScale * readBits(bitCount2, true, stream);
			array[elementNum] = array[elementNum++ - 3] + coordScale * readBits(bitCount3, true, stream);
		}
		lastDeltaBitPtr = 0;
		deltaBitTmp = 0;
		return array;
	}

	/**
	 * Values are stored channel by channel: array[num + index*dim]. Example: 12 values with count
	 * 4 give dim 3, and channel 0 fills slots 0, 3, 6 and 9. Each channel has an absolute first
	 * value, one 5-bit width, then count-1 deltas.
	 */
	private Object readQuantizedFloats(int count, DataInputStream stream) throws Exception {
		int elementCount = stream.readInt();
		float[] array = new float[elementCount];
		if (array.length < 3) {
			return new float[0];
		}
		int groupSize = 5;

		// Scaled like coordScale, but with a range stored for this field.
		float multiplier = stream.readFloat() / (float) ((1 << (positionBits - 1)) - 1);
		int dim = array.length / count;
		for (int num = 0; num < dim; num++) {
			array[num] = (float) readBits(positionBits, true, stream) * multiplier;
			int maxBitCount = readBits(groupSize, false, stream);
			for (int index = 1; index < count; index++) {
				array[num + index * dim] = array[num + (index - 1) * dim] + multiplier
						* (float) readBits(maxBitCount, true, stream);
			}
		}
		lastDeltaBitPtr = 0;
		deltaBitTmp = 0;
		return array;
	}

	/**
	 * Stream gives an int count, a signed 16-bit first index and deltas with a width header every
	 * nine entries. When triangulating only three quarters of the count is encoded; the -1
	 * separators are added afterwards.
	 */
	private Object readIndices(boolean triangulate, DataInputStream stream) throws Exception {
		int elementCount = stream.readInt();
		int[] array = new int[elementCount];
		int convertedLength = (triangulate) ? ((array.length / 4) * 3) : elementCount;
		// An empty or negative count returns before any bits are read.
		if (elementCount <= 0) {
			return array;
		}
		int readAhead = 1;
		int minDelta = 0;
		int groupBitSize = 9;
		// The first index is absolute and sign-extended, so it lies between -32768 and 32767.
		array[0] = readBits(16, true, stream);
		for (int index = 1; index < convertedLength; index++) {
			if (--readAhead == 0) {
				if (readBits(1, false, stream) != 0)
					minDelta = readBits(5, false, stream);
				readAhead = groupBitSize;
			}
			array[index] = array[index - 1] + readBits(minDelta, true, stream);
		}
		// Retriangulate: spread triples out and terminate each with -1
		if (triangulate) {
			// Works back to front in place: the write position never falls below the read
			// position. Example: count 8 decodes six values a..f, which become a b c -1 d e f -1.
			// The count must be a multiple of four, since each step writes four slots.
			int sourcePos = convertedLength;
			int targetPos = array.length;
			while (targetPos > 0) {
				array[--targetPos] = -1;
				array[--targetPos] = array[--sourcePos];
				array[--targetPos] = array[--sourcePos];
				array[--targetPos] = array[--sourcePos];
			}
		}
		lastDeltaBitPtr = 0;
		deltaBitTmp = 0;
		return array;
	}

	private Object readField(int type, DataInputStream stream) throws Exception {
		int arrayLength;
		int baseType;
		// Types from 11 on are arrays of the type (type - 11), preceded by their length
		if (type < 11) {
			arrayLength = 1;
			baseType = type;
		} else {
			arrayLength = stream.readInt();
			baseType = type - 11;
		}
		// Unknown base types return null.
		switch (baseType) {
		case 0: {
			// Always returns a single boolean.
			boolean[] array = new boolean[1];
			array[0] = stream.readBoolean();
			return array;
		}
		case 1: {
			String[] array = new String[arrayLength];
			for (int num = 0; num < arrayLength; num++) {
				array[num] = stream.readUTF();
			}
			return array;
		}
		case 9: {
			if (type == 9) {
				arrayLength = 2;
			}
			float[] array = new float[arrayLength];
			for (int num = 0; num < arrayLength; num++) {
				// The scale is 1/65536, so 65536 becomes 1.0 and 32768 becomes 0.5; a single
				// type-9 value is a pair.
				array[num] = stream.readInt() * 1.5258789e-05F;
			}
			return array;
		}
		case 3: {
			X3DNode[] array = new X3DNode[arrayLength];
			for (int num = 0; num < arrayLength; num++) {
				array[num] = readNode(null, stream, true);
			}
			return array;
		}
		// Reads width, height and one more int, then skips width*height ints, and returns a new
		// Texture3D.
		case 4: {
			Texture3D texture = new Texture3D();
			int width = stream.readInt();
			int height = stream.readInt();
			stream.readInt();
			for (int num = 0; num < width * height; num++) {
				stream.readInt();
			}
			return new Texture3D[] { texture };
		}
		case 5:
		case 7:
		case 10: {
			// As single values, type 5 reads four floats, type 10 three and type 7 one.
			if (type == 5) {
				arrayLength = 4;
			}
			if (type == 10) {
				arrayLength = 3;
			}
			float[] array = new float[arrayLength];
			for (int num = 0; num < arrayLength; num++) {
				array[num] = stream.readFloat();
			}
			return array;
		}
		case 8: {
			return new double[] { stream.readDouble() };
		}
		case 2:
		case 6: {
			if (type == 9) {
				arrayLength = 2;
			}
			int[] array = new int[arrayLength];
			for (int num = 0; num < arrayLength; num++) {
				array[num] = stream.readInt();
			}
			return array;
		}
		}
		return null;
	}

	/**
	 * Reads bitCount bits most significant first, fetching bytes as needed across calls. Example:
	 * 4 bits of 1110 give 14, or -2 with sign, after shifting left and back right by 28; a count
	 * of 0 reads nothing and returns 0.
	 */
	private int readBits(int bitCount, boolean sign, DataInputStream stream) throws Exception {
		int value = 0;
		for (int remaining = bitCount; remaining > 0; remaining--) {
			if (lastDeltaBitPtr == 0) {
				deltaBitTmp = stream.read();
				lastDeltaBitPtr = 8;
			}
			value <<= 1;
			value |= (deltaBitTmp >> (lastDeltaBitPtr - 1)) & 1;
			lastDeltaBitPtr--;
		}
		// Sign-extend from bitCount bits
		return (sign ? ((value << (32 - bitCount)) >> (32 - bitCount)) : value);
	}

	/**
	 * Picks, with type 39, the nodes that collectNodes gathers and readNodes gives second-pass
	 * data.
	 */
	public static final boolean isTextured(int nodeType) {
		return (nodeType == 8) || (nodeType == 11) || (nodeType == 29) || (nodeType == 30)
				|| (nodeType == 35) || (nodeType == 37);
	}

	public static final boolean isSpecialType(int nodeType) {
		return (nodeType == 0) || (nodeType == 4) || (nodeType == 6) || (nodeType == 19)
				|| (nodeType == 23) || (nodeType == 50);
	}

	/**
	 * Builds the depth-first list that readNodes indexes, so its order must match the indices the
	 * stream was written with.
	 */
	public static final Vector collectNodes(X3DScene root) {
		Vector nodes = new Vector();
		collectNodes(root, nodes);
		return nodes;
	}

	private static final void collectNodes(X3DNode root, Vector nodes) {
		if (root == null)
			return;
		if (root.getType() == 39) {
			nodes.addElement(root);
		}

		if (isTextured(root.getType())) {
			nodes.addElement(root);
		}

		// Descends only into node (3) and node-array (14) fields.
		for (int fieldNum = 0; fieldNum < root.getFieldsCount(); fieldNum++) {
			if ((root.getField(fieldNum).getType() == 3)
					|| (root.getField(fieldNum).getType() == 14)) {
				for (int nodeNum = 0; nodeNum < root.getNodeArray(fieldNum).length; nodeNum++) {
					collectNodes(root.getNodeArray(fieldNum)[nodeNum], nodes);
				}
			}
		}
	}

	/**
	 * XORs each char with a key picked by its index mod 5, so the same call turns its output back
	 * into its input; empty input gives an empty string.
	 */
	private static String decodeString(String intext) {
		char[] setof = intext.toCharArray();
		int len = setof.length;
		for (int setofindex = 0; setofindex < len; setofindex++) {
			int key;
			switch (setofindex % 5) {
			case 0:
				key = 59;
				break;
			case 1:
				key = 74;
				break;
			case 2:
				key = 116;
				break;
			case 3:
				key = 91;
				break;
			default:
				key = 114;
				break;
			}
			setof[setofindex] = (char) (setof[setofindex] ^ key);
		}
		return new String(setof);
	}
}
