/*
 * Describes an indexed face set node as an 18-slot field array with a GUINodeImpl delegate for all
 * GUI work. Slots 0 to 13 carry the named face-set fields. Slots 14 to 17 carry the
 * double-underscore fields, so nrOfFields counts all 18. The constructor passes the fields and
 * type code 21 to X3DDefaultNode and then builds the delegate around this node, and every GUINode
 * method forwards to it. clone and createUSEInstance rebuild the node from per-field copies. The
 * copy gets a new delegate with null event and inop tables.
 */
package wobs.scene3d.nodes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PrintStream;

import wobs.scene3d.GUIParser;
import wobs.scene3d.GUIW3FFileWriter;
import wobs.scene3d.PortFieldMap;
import wobs.scene3d.Scene3DProperties;
import wobs.scene3d.gui.guinodes.GUIField;
import wobs.scene3d.gui.guinodes.GUINode;
import wobs.scene3d.gui.guinodes.GUINodeImpl;
import wobs.scene3d.player.Hash;
import wobs.scene3d.player.X3DDefaultNode;
import wobs.scene3d.player.X3DField;
import wobs.scene3d.player.X3DNode;
import wobs.scene3d.util.IntWrapper;

public class IndexedFaceSet extends X3DDefaultNode implements GUINode {

	/**
	 * Slot indices into the fields array, not field values; they run from color at 0 to
	 * texCoordIndex at 13.
	 */
	public final static int color			= 0;
	public final static int coord			= 1;
	public final static int colorPerVertex	= 2;
	public final static int colorIndex		= 3;
	public final static int coordIndex		= 4;
	public final static int normal			= 5;
	public final static int texCoord		= 6;
	public final static int ccw				= 7;
	public final static int convex			= 8;
	public final static int creaseAngle		= 9;
	public final static int normalPerVertex	= 10;
	public final static int normalIndex		= 11;
	public final static int solid			= 12;
	public final static int texCoordIndex	= 13;
	/**
	 * The double-underscore slots follow texCoordIndex at 14 to 17, so the index order must stay
	 * as listed for these constants to match the array.
	 */
	public final static int __polygons		= 14;
	public final static int __pointPolygons	= 15;
	public final static int __usedNormals	= 16;	
	public final static int __notUsed1		= 17;
	/**
	 * Total slots, one past __notUsed1 at 17.
	 */
	public final static int nrOfFields		= 18;
	
	/**
	 * Set once per instance in the constructor; copies receive their own.
	 */
	private GUINode nodeImpl;

	/**
	 * Diese Methode generiert eine neue IndexedFaceSet-Node 
	 * und deren Felder. Diese new-Instanz enthält 
	 * eine \clonebare GUINodeImpl als Implementierung.
	 *
	 * @param basename	der Name des zu erzeugenden Knotens
	 * @param fields	ein Array von Feldern
	 */
	public IndexedFaceSet(String basename, X3DField[] fields, Hash touchSensorEvents, Hash inops) {
		// 21 = Knotentyp IndexedFaceSet
		super(basename, 21, fields);
		// Built after super has the fields, taking this node as owner and the two hashes, which
		// are null when the short constructor is used.
		nodeImpl = new GUINodeImpl(this, touchSensorEvents, inops);
	}
	
	public IndexedFaceSet(String basename, X3DField[] fields) {
		// Used by the copy methods, so copies start without touch-sensor events or inops.
		this(basename, fields, null, null);
	}
	
	public Object clone() {
		// The length comes from getFieldsCount, so all fields held are copied even when their
		// number differs from nrOfFields.
		GUIField[] fields = new GUIField[getFieldsCount()];
		
		for (int i=0; i<getFieldsCount(); i++) {
			// Fields are cloned one by one, and each clone must be a GUIField or the cast throws
			// ClassCastException.
			fields[i] = (GUIField) getField(i).clone();
		}
		
		// The new node keeps the name but not nodeImpl, so its ports and GUI name start fresh.
		return new IndexedFaceSet(getName(), fields);
	}
	
	public X3DNode createUSEInstance() {
		// A GUIField[] behind an X3DField[] variable rejects any non-GUIField USE instance with
		// ArrayStoreException.
		X3DField[] fields = new GUIField[getFieldsCount()];
		for (int i=0; i<fields.length; i++) {
			fields[i] = getField(i).createUSEInstance();
		}
		// Wraps the per-field USE instances in a new node with its own delegate.
		return new IndexedFaceSet(getName(), fields);
	}
	
	/**
	 * Text comes from the delegate, not from X3DDefaultNode.
	 */
	public String toString() { return nodeImpl.toString(); }
	
	public void print(PrintStream p) { nodeImpl.print(p); }
	
	public PortFieldMap.NodePortEventSpec[][] getInportListing() {
		return nodeImpl.getInportListing();
	}
	
	public void setPortsExported(boolean b) { nodeImpl.setPortsExported(b); }
	
	public void createExportedPorts(Scene3DProperties props) {
		nodeImpl.createExportedPorts(props);
	}
	
	/**	@see wobs.scene3d.gui.guinodes.GUINode#getInportStorage() */
	public Hash getInportStorage() { return nodeImpl.getInportStorage(); }	
	
	/**	@see wobs.scene3d.gui.guinodes.GUINode#isPortsExported() */
	public boolean isPortsExported() { return nodeImpl.isPortsExported(); }
	
    /**	@see wobs.scene3d.gui.guinodes.GUINodeImpl#writeGUIData(DataOutputStream, GUIW3FFileWriter) */
    public void writeGUIData(DataOutputStream os, GUIW3FFileWriter writer) throws Exception {
        nodeImpl.writeGUIData(os, writer);
    }
    
	/**	@see wobs.scene3d.gui.guinodes.GUINodeImpl#readGUIData(DataInputStream, Scene3DProperties, GUIParser) */
    public void readGUIData(DataInputStream is, Scene3DProperties props, GUIParser parsers) throws Exception {
        nodeImpl.readGUIData(is, props, parsers);
    }
	
	/**	@see wobs.scene3d.gui.guinodes.GUINode#getOutportStorage() */ 
	public Hash getOutportStorage() { return nodeImpl.getOutportStorage(); }		
	
	/**	Ersetzt die GUI-Namensvetter */
	public void replaceGUIData(GUINode newer) { nodeImpl.replaceGUIData(newer); }
	
	/**	@see wobs.scene3d.gui.guinodes.GUINodeImpl#hasConnectedPorts() */
	public boolean hasConnectedPorts() { return nodeImpl.hasConnectedPorts(); }
	
	/**	@see wobs.scene3d.gui.guinodes.GUINode#setPortNumbers(IntWrapper, IntWrapper) */
	public void setPortNumbers(IntWrapper inportNo, IntWrapper outportNo) { 
        nodeImpl.setPortNumbers(inportNo, outportNo);
    }

	
	/**	@see wobs.scene3d.gui.guinodes.GUINode#createPlayerPortFieldMap(int, PortFieldMap, PortFieldMap) */
	public void createPlayerPortFieldMap(int nodeNo, PortFieldMap outportMap, PortFieldMap inportMap) {	
		nodeImpl.createPlayerPortFieldMap(nodeNo, outportMap, inportMap);
	}

	/**	@see wobs.scene3d.gui.guinodes.GUINodeImpl#setGUIName(String) */
	public void setGUIName(String s) { nodeImpl.setGUIName(s); }
	
	/** Liefert den internen Flag "visiblyMarked" für View-Zwecke */
	public boolean isVisiblyMarked() { return nodeImpl.isVisiblyMarked(); }
	
	/** Setzt den internen Flag "visiblyMarked" für View-Zwecke */
	public void setVisiblyMarked(boolean visiblyMarked) { nodeImpl.setVisiblyMarked(visiblyMarked); }
	
	/**	@see wobs.scene3d.gui.guinodes.GUINodeImpl#getGUIName() */
	public String getGUIName() { return nodeImpl.getGUIName();	}
	
	/** Liefer den Ausgangsport-Katalog */
	public PortFieldMap.NodePortEventSpec[][] getOutportListing() { return nodeImpl.getOutportListing();	}

	public GUINode getTouchSensor() { return nodeImpl.getTouchSensor(); }

	public boolean hasChildrenField() { return nodeImpl.hasChildrenField();	}
	
}
