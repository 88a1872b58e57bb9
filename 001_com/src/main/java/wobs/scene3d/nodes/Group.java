/*
 * Holds a grouping scene node as three fields (children, bboxCenter, bboxSize) plus a GUINodeImpl
 * that carries all GUI behaviour. The constructor passes the fields and the fixed type code 19 to
 * X3DDefaultNode, then creates the delegate around this node. Every GUINode method, and also
 * toString and print, simply forwards to nodeImpl. clone and createUSEInstance copy each field and
 * wrap the result in a new Group through the short constructor. Ports, GUI name and marks
 * therefore do not travel with the copy.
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

public class Group extends X3DDefaultNode implements GUINode {

	/**
	 * Position of the children field in the fields array; the constants up to bboxSize are slot
	 * indices, not values.
	 */
	public final static int children		= 0;
	public final static int bboxCenter		= 1;
	public final static int bboxSize		= 2;
	/**
	 * Number of slots, one past bboxSize at 2.
	 */
	public final static int nrOfFields		= 3;

	/**
	 * Delegate created per instance; copies never share it.
	 */
	private GUINode nodeImpl;
	
	/**
	 * Diese Methode generiert eine neue Group-Node 
	 * und deren Felder. Diese new-Instanz enthält 
	 * eine \clonebare GUINodeImpl als Implementierung.
	 *
	 * @param basename	der Name des zu erzeugenden Knotens
	 * @param fields	ein Array von Feldern
	 */
	public Group(String basename, X3DField[] fields, Hash touchSensorEvents, Hash inops) {
		// 19 = Knotentyp Group
		super(basename, 19, fields);
		// Must come after super, since the delegate is handed this node and may read its fields; a
		// null hash from the short constructor is passed through unchanged.
		nodeImpl = new GUINodeImpl(this, touchSensorEvents, inops);
	}
	
	public Group(String basename, X3DField[] fields) {
		// Null touch-sensor events and inops, as used when copying.
		this(basename, fields, null, null);
	}
	
	public Object clone() {
		// getFieldsCount decides the length, so a node built with fewer or more than nrOfFields
		// fields is still copied in full.
		GUIField[] fields = new GUIField[getFieldsCount()];
		
		for (int i=0; i<getFieldsCount(); i++) {
			// Each field must clone to a GUIField or the cast throws and no copy is returned.
			fields[i] = (GUIField) getField(i).clone();
		}
		
		// The name is shared, while the GUI data stays behind with this node's delegate.
		return new Group(getName(), fields);
	}
	
	public X3DNode createUSEInstance() {
		// The runtime type GUIField[] means each stored USE instance must be a GUIField, otherwise
		// ArrayStoreException.
		X3DField[] fields = new GUIField[getFieldsCount()];
		for (int i=0; i<fields.length; i++) {
			fields[i] = getField(i).createUSEInstance();
		}
		// A new Group wraps the per-field USE instances; its delegate starts without event or inop
		// tables.
		return new Group(getName(), fields);
	}
	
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

	/**
	 * The answer comes from the delegate and not from the children constant above.
	 */
	public boolean hasChildrenField() { return nodeImpl.hasChildrenField();	}
	
}
