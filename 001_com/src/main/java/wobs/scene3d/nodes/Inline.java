/*
 * Models an inline node as four indexed fields (children, bboxCenter, bboxSize, url) attached to a
 * GUINodeImpl delegate. The constructor passes the fields and type code 23 to X3DDefaultNode and
 * then wraps this node in the delegate. Every GUINode method and toString and print forward to
 * nodeImpl unchanged. clone and createUSEInstance rebuild the node from per-field copies through
 * the short constructor. Because of this, a copy keeps the name but starts with its own delegate
 * and null touch-sensor events and inops.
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

public class Inline extends X3DDefaultNode implements GUINode {
	
	/**
	 * Slot indices into the fields array, with children at 0 and url at 3.
	 */
	public final static int children		= 0;
	public final static int bboxCenter		= 1;
	public final static int bboxSize		= 2;
	public final static int url				= 3;
	/**
	 * Count of slots, one past url at index 3.
	 */
	public final static int nrOfFields		= 4;
	
	/**
	 * Receiver of all forwarded GUINode calls; it is assigned only in the constructor.
	 */
	private GUINode nodeImpl;
	
	/**
	 * Diese Methode generiert eine neue Inline-Node 
	 * und deren Felder. Diese new-Instanz enthält 
	 * eine \clonebare GUINodeImpl als Implementierung.
	 *
	 * @param basename	der Name des zu erzeugenden Knotens
	 * @param fields	ein Array von Feldern
	 */
	public Inline(String basename, X3DField[] fields, Hash touchSensorEvents, Hash inops) {
		// 23 = Knotentyp Inline
		super(basename, 23, fields);
		// Created after super so the delegate can work with a node that already holds its fields;
		// null hashes from the short constructor are handed on as they are.
		nodeImpl = new GUINodeImpl(this, touchSensorEvents, inops);
	}
	
	public Inline(String basename, X3DField[] fields) {
		// No event or inop tables; this is the path both copy methods use.
		this(basename, fields, null, null);
	}
	
	public Object clone() {
		// The size comes from getFieldsCount rather than nrOfFields, so every field present is
		// copied.
		GUIField[] fields = new GUIField[getFieldsCount()];
		
		for (int i=0; i<getFieldsCount(); i++) {
			// Each clone must be a GUIField, or the cast throws ClassCastException and the copy
			// fails.
			fields[i] = (GUIField) getField(i).clone();
		}
		
		// The new Inline shares only the name; its delegate is new, so GUI names and ports are not
		// copied.
		return new Inline(getName(), fields);
	}
	
	public X3DNode createUSEInstance() {
		// Since the array object is a GUIField[], storing a USE instance of another X3DField type
		// throws ArrayStoreException.
		X3DField[] fields = new GUIField[getFieldsCount()];
		for (int i=0; i<fields.length; i++) {
			fields[i] = getField(i).createUSEInstance();
		}
		// Wraps the USE instances in a new node whose delegate has null event and inop tables.
		return new Inline(getName(), fields);
	}
	
	/**
	 * Output comes from the delegate rather than from the superclass.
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

	/**
	 * Answered by the delegate, independent of the children slot constant above.
	 */
	public boolean hasChildrenField() { return nodeImpl.hasChildrenField();	}
	
}
