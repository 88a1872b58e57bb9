/*
 * Holds the GUI-side state that a scene node hands off to this object: two port tables keyed by
 * NodePortEventSpec with Port values, plus flags for visible marking and for exported ports.
 * setPortNumbers numbers the stored ports from counters shared across nodes, and
 * createPlayerPortFieldMap records those numbers against each spec and a node index. writeGUIData
 * and readGUIData persist the same state in a fixed order and rebuild Port references from their
 * numbers. Naming, printing and child lookup read through the node reference, while the X3D
 * accessors declared here throw Error.
 */
package wobs.scene3d.gui.guinodes;

import com.galnotec.project.Port;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PrintStream;

import wobs.scene3d.GUIParser;
import wobs.scene3d.GUIW3FFileWriter;
import wobs.scene3d.Messages;
import wobs.scene3d.PortFieldMap;
import wobs.scene3d.PortFieldMap.NodePortEventSpec;
import wobs.scene3d.Scene3DProperties;
import wobs.scene3d.nodes.NodeUtils;
import wobs.scene3d.player.Hash;
import wobs.scene3d.player.Hash$Enum;
import wobs.scene3d.player.Texture3D;
import wobs.scene3d.player.X3DField;
import wobs.scene3d.player.X3DNode;
import wobs.scene3d.player.X3DScene;
import wobs.scene3d.util.IntWrapper;

/**
 * Implementation of the GUINode interface
 */
public class GUINodeImpl
		implements GUINode {

	/** Serialize state */
	private boolean visiblyMarked = false;

	/** Maps port specs to their ports */
	private Hash inportStorage, outportStorage;

	/** Reference to the node, cause of delegation */
	protected GUINode node;

	/** Serialize state */
	private boolean portsExported;

	/**
	 * Shared zero-length listing returned by the base listing getters; subclasses with ports
	 * override those getters.
	 */
	private static final NodePortEventSpec[][] emptyListing = new NodePortEventSpec[0][];

	/**
	 * Either table may be null; the getters create tables on demand, and every other method treats
	 * a null table as holding no ports.
	 */
	public GUINodeImpl(GUINode node, Hash inportStorage, Hash outportStorage) {
		this.node = node;
		this.inportStorage = inportStorage;
		this.outportStorage = outportStorage;
	}

	public Hash getInportStorage() {
		// After the first call the field is non-null, and callers fill it through the returned
		// reference; an empty table is written with the same count of 0 as a null one.
		if (this.inportStorage == null) {
			this.inportStorage = new Hash();
		}
		return this.inportStorage;
	}

	public Hash getOutportStorage() {
		if (this.outportStorage == null) {
			this.outportStorage = new Hash();
		}
		return this.outportStorage;
	}

	public void createExportedPorts(Scene3DProperties props) {
		/* does just nothing */ }

	/**
	 * Numbers the stored inports and outports consecutively, starting at the
	 * current values of the given counters
	 */
	public void setPortNumbers(IntWrapper inportNumber, IntWrapper exportNumber) {
		// The counters are shared across nodes, so numbering continues from node to node: with
		// inportNumber at 4 and three inports, the ports get 4, 5 and 6 and the counter ends at 7.
		// The order follows the Hash enumeration.
		if (this.inportStorage != null) {
			Hash$Enum e;
			e = this.inportStorage.elements();
			while (e.hasMoreElements()) {
				Port port = (Port)e.nextElement();
				port.setPortNumber(inportNumber.intValue());
				inportNumber.increment();
			}
		}
		if (this.outportStorage != null) {
			Hash$Enum e;
			e = this.outportStorage.elements();
			while (e.hasMoreElements()) {
				Port port = (Port)e.nextElement();
				port.setPortNumber(exportNumber.intValue());
				exportNumber.increment();
			}
		}
	}

	/**
	 * Registers each stored port's number together with its side index, the given
	 * node index and its port index in the given maps
	 */
	public void createPlayerPortFieldMap(int nodeIndex, PortFieldMap inportMap, PortFieldMap exportMap) {
		// Keys are enumerated rather than values because the spec's side and port indexes are
		// needed; each entry uses whatever number its port currently carries, as set by
		// setPortNumbers.
		if (this.inportStorage != null) {
			Hash$Enum e;
			e = this.inportStorage.keys();
			while (e.hasMoreElements()) {
				NodePortEventSpec spec = (NodePortEventSpec)e.nextElement();
				Port port = (Port)this.inportStorage.get(spec);
				inportMap.putFields(port.getPortNumber(), spec.sideIndex, nodeIndex, spec.portIndex);
			}
		}
		if (this.outportStorage != null) {
			Hash$Enum e;
			e = this.outportStorage.keys();
			while (e.hasMoreElements()) {
				NodePortEventSpec spec = (NodePortEventSpec)e.nextElement();
				Port port = (Port)this.outportStorage.get(spec);
				exportMap.putFields(port.getPortNumber(), spec.sideIndex, nodeIndex, spec.portIndex);
			}
		}
	}

	/**
	 * There is no early exit; null values are skipped, and the result is true if any port in
	 * either table has at least one wire.
	 */
	public boolean hasConnectedPorts() {
		boolean rc = false;
		if (this.inportStorage != null) {
			Hash$Enum e;
			e = this.inportStorage.elements();
			while (e.hasMoreElements()) {
				Port port = (Port)e.nextElement();
				if (port != null && port.getAllWires().size() > 0) {
					rc = true;
				}
			}
		}
		if (this.outportStorage != null) {
			Hash$Enum e;
			e = this.outportStorage.elements();
			while (e.hasMoreElements()) {
				Port port = (Port)e.nextElement();
				if (port != null && port.getAllWires().size() > 0) {
					rc = true;
				}
			}
		}
		return rc;
	}

	/**
	 * PortsExported flags if node has exported its ports
	 */
	public void setPortsExported(boolean exported) {
		this.portsExported = exported;
	}

	public boolean isPortsExported() {
		return this.portsExported;
	}

	public NodePortEventSpec[][] getInportListing() {
		return emptyListing;
	}

	public NodePortEventSpec[][] getOutportListing() {
		return emptyListing;
	}

	/**
	 * Takes over the references of the given node's GUI data
	 */
	public void replaceGUIData(GUINode node) {
		// Both tables are read through the given node's getters, so this node's fields are filled
		// from those getters' results.
		this.inportStorage = node.getInportStorage();
		this.outportStorage = node.getOutportStorage();
		this.portsExported = node.isPortsExported();
		this.visiblyMarked = node.isVisiblyMarked();
	}

	/**
	 * Renames through the scene if the node already has a name and a scene,
	 * otherwise sets the name directly
	 */
	public void setGUIName(String name) {
		// A rename through the scene is used only when the node already has a non-empty name and a
		// scene; otherwise the name field is set directly, which needs the node to be an X3DNode
		// or the cast fails.
		if (this.node.getName().length() > 0 && this.node.getScene() != null) { // rename nodes
			((GUIScene)this.node.getScene()).renameNode(this.node.getName(), name);
		}
		else {
			((X3DNode)this.node).name = name;
		}
	}

	/**
	 * For unnamed nodes, a message string is returned instead
	 */
	public String getGUIName() {
		String result = this.node.getName();
		if (result.length() <= 0) {
			result = Messages.getString(GUINodeImpl.decodeString(""));
		}
		return result;
	}

	/** For info showing */
	public String toString() {
		// Going through the node, not this object, lets a node's own getGUIName override apply.
		return node.getGUIName();
	}

	public void writeGUIData(DataOutputStream out, GUIW3FFileWriter predecessor)
			throws Exception {

		// Write File Specific fields
		out.writeBoolean(this.visiblyMarked);
		// The layout is two booleans, then for each table a count followed by, for each entry, the
		// node name as UTF, the port index, the side index and the port number; readGUIData must
		// read in exactly this order.
		out.writeBoolean(this.portsExported);
		// write ported inports
		out.writeInt(this.inportStorage == null
				? 0
				: this.inportStorage.size());
		// A null table is written only as a count of 0, with no entries.
		if (this.inportStorage != null) {
			Hash$Enum hke = this.inportStorage.keys();
			while (hke.hasMoreElements()) {
				NodePortEventSpec spec = (NodePortEventSpec)hke.nextElement();
				Port port = (Port)this.inportStorage.get(spec);
				out.writeUTF(spec.nodeName);
				out.writeInt(spec.portIndex);
				out.writeInt(spec.sideIndex);
				// The stored number is the one last assigned to the port, and readGUIData resolves
				// it back to a Port.
				out.writeInt(port.getPortNumber());
			}
		}
		// write ported outports
		out.writeInt(this.outportStorage == null
				? 0
				: this.outportStorage.size());
		if (this.outportStorage != null) {
			Hash$Enum hke = this.outportStorage.keys();
			while (hke.hasMoreElements()) {
				NodePortEventSpec spec = (NodePortEventSpec)hke.nextElement();
				Port port = (Port)this.outportStorage.get(spec);
				out.writeUTF(spec.nodeName);
				out.writeInt(spec.portIndex);
				out.writeInt(spec.sideIndex);
				out.writeInt(port.getPortNumber());
			}
		}
	}

	public void readGUIData(DataInputStream in, Scene3DProperties parsedScene,
			GUIParser parser) throws Exception {
		// Read File
		this.visiblyMarked = in.readBoolean();
		// Mirrors writeGUIData field for field.
		this.portsExported = in.readBoolean();
		// read inports
		int num = in.readInt();
		// With a count of zero the existing table is kept as it is, not replaced or cleared.
		if (num > 0) {
			this.inportStorage = new Hash();
			for (int i = 0; i < num; i++) {
				// Java evaluates arguments left to right, so the three reads line up with the
				// constructor's nodeName, portIndex and sideIndex order and match the written
				// order.
				NodePortEventSpec spec = new NodePortEventSpec(in.readUTF(), //nodeName
						in.readInt(), // portIndex
						in.readInt()); // sideIndex
				int portNum = in.readInt();
				// The number is turned back into a Port through the wob model's inport collection;
				// outports use the outport collection below.
				Port port = parsedScene._getWobModel().getInPorts().getOriginalPort(portNum);
				this.inportStorage.put(spec, port);
			}
		}
		// read outports
		num = in.readInt();
		if (num > 0) {
			this.outportStorage = new Hash();
			for (int i = 0; i < num; i++) {
				NodePortEventSpec spec = new NodePortEventSpec(in.readUTF(), //nodeName
						in.readInt(), // portIndex
						in.readInt()); // sideIndex
				int portNum = in.readInt();
				Port port = parsedScene._getWobModel().getOutPorts().getOriginalPort(portNum);
				this.outportStorage.put(spec, port);
			}
		}
	}

	/** Serialize state */
	public boolean isVisiblyMarked() {
		return this.visiblyMarked;
	}

	public void setVisiblyMarked(boolean visiblyMarked) {
		this.visiblyMarked = visiblyMarked;
	}

	/**
	 * Prints this node and its fields to the given stream
	 */
	public void print(PrintStream out) {
		// One summary line with type name, name, text form and connection flag, followed by each
		// field's own details; every field must be a GUIField for the cast.
		out.println(GUINodeImpl.decodeString("") + NodeUtils.getTypeName(this.node.getType()) +
				GUINodeImpl.decodeString("") + this.node.getName() + GUINodeImpl.decodeString("") +
				this.node.toString() + GUINodeImpl.decodeString("") +
				this.hasConnectedPorts());
		for (int i = 0; i < this.node.getFieldsCount(); i++) {
			((GUIField)this.node.getField(i)).printDetails(out);
		}
	}

	/**
	 * Returns the last child of this node which is a touchsensor, or null, if no
	 * touchsensor is a child of this node
	 */
	public GUINode getTouchSensor() {
		X3DNode children[] = this.node.getChildren();
		if (children != null) {
			// Walks from the end, so the last match wins: for child types [49, 3, 49] the child at
			// index 2 is returned.
			for (int i = children.length; --i >= 0;) {
				// 49 is the touch sensor node type
				if (children[i].getType() == 49) {
					return (GUINode)children[i];
				}
			}
		}
		return null;
	}

	/**
	 * Checks for children field availability
	 * 
	 * @return true if there is a children field
	 */
	public boolean hasChildrenField() {
		// A negative children index means the node has no children field.
		if (this.node.getChildrenIndex() >= 0) {
			return true;
		}
		else {
			return false;
		}
	}

	// remaining methods not implemented

	public X3DScene getScene() {
		// Each of these accessors throws Error; the values they stand for are read here through
		// the node reference instead.
		throw new Error();
	}

	public X3DNode[] getChildren() {
		throw new Error();
	}

	public int getChildrenIndex() {
		throw new Error();
	}

	public X3DField getField(int index) {
		throw new Error();
	}

	public X3DNode getNode(int nodeIndex) {
		throw new Error();
	}

	public int getType() {
		throw new Error();
	}

	public String getName() {
		throw new Error();
	}

	public boolean getBoolean(int fieldIndex) {
		throw new Error();
	}

	public boolean[] getBooleanArray(int fieldIndex) {
		throw new Error();
	}

	public double getDouble(int fieldIndex) {
		throw new Error();
	}

	public double[] getDoubleArray(int fieldIndex) {
		throw new Error();
	}

	public int getFieldsCount() {
		throw new Error();
	}

	public float getFloat(int fieldIndex) {
		throw new Error();
	}

	public float[] getFloatArray(int fieldIndex) {
		throw new Error();
	}

	public Texture3D getImage(int fieldIndex) {
		throw new Error();
	}

	public int getInt(int fieldIndex) {
		throw new Error();
	}

	public int[] getIntArray(int fieldIndex) {
		throw new Error();
	}

	public X3DNode[] getNodeArray(int fieldIndex) {
		throw new Error();
	}

	public String getString(int fieldIndex) {
		throw new Error();
	}

	public String[] getStringArray(int fieldIndex) {
		throw new Error();
	}

	public int getValuesCount(int fieldIndex) {
		throw new Error();
	}

	public X3DNode getParent() {
		throw new Error();
	}

	public Object clone() {
		throw new Error();
	}

	public X3DNode createUSEInstance() {
		throw new Error();
	}

	public X3DNode getNode(String nodeName) {
		throw new Error();
	}

	/**
	 * XORs each character with one of five constant keys chosen by its position modulo 5; since
	 * XOR undoes itself, applying it twice returns the input.
	 */
	private static String decodeString(String str) {
		char[] retVal = str.toCharArray();
		int retValLen = retVal.length;

		for (int i = 0; i < retValLen; ++i) {
			retVal[i] ^= (i % 0x5) == 0
					? 0x7
					: (i % 0x5) == 1
							? '<'
							: (i % 0x5) == 2
									? '`'
									: (i % 0x5) == 3
											? 0xd
											: 'h';
		}

		return new String(retVal);
	}

} // GUINodeImpl
