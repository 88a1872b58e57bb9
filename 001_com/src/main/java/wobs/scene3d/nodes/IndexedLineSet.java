/*
 * Represents an indexed line set node with five indexed fields and a GUINodeImpl that handles
 * every GUI operation. The constructor gives the fields and type code 22 to X3DDefaultNode and
 * then creates the delegate with this node as its owner. Port listings, port storage, naming,
 * marking and the GUI stream methods all forward to nodeImpl without further logic. The copy
 * methods duplicate each field and construct a new node, which gets a fresh delegate built with
 * null hashes.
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

public class IndexedLineSet extends X3DDefaultNode implements GUINode {

	/**
	 * Slot indices for the line set fields, from color at 0 to coordIndex at 4.
	 */
	public final static int color			= 0;
	public final static int coord			= 1;
	public final static int colorPerVertex	= 2;
	public final static int colorIndex		= 3;
	public final static int coordIndex		= 4;
	/**
	 * Number of slots, coordIndex at 4 plus one.
	 */
	public final static int nrOfFields		= 5;

	/**
	 * Holds the GUI state of this node; never shared between copies.
	 */
	private GUINode nodeImpl;

	/**
	 * Diese Methode generiert eine neue IndexedLineSet-Node 
	 * und deren Felder. Diese new-Instanz enthält 
	 * eine \clonebare GUINodeImpl als Implementierung.
	 *
	 * @param basename	der Name des zu erzeugenden Knotens
	 * @param fields	ein Array von Feldern
	 */
	public IndexedLineSet(String basename, X3DField[] fields, Hash touchSensorEvents, Hash inops) {
		// 22 = Knotentyp IndexedLineSet
		super(basename, 22, fields);
		// Needs the superclass to have stored the fields first, since the delegate is given this
		// node; the hashes pass through even when null.
		nodeImpl = new GUINodeImpl(this, touchSensorEvents, inops);
	}
	
	public IndexedLineSet(String basename, X3DField[] fields) {
		// Null events and inops; both copy methods create their result here.
		this(basename, fields, null, null);
	}
	
	public Object clone() {
		// Uses the node's actual field count, so nothing is dropped if it differs from nrOfFields.
		GUIField[] fields = new GUIField[getFieldsCount()];
		
		for (int i=0; i<getFieldsCount(); i++) {
			// The cast means each field's clone must be a GUIField, otherwise ClassCastException
			// stops the copy.
			fields[i] = (GUIField) getField(i).clone();
		}
		
		// Name and cloned fields carry over, while the existing delegate and its port data stay
		// with this node.
		return new IndexedLineSet(getName(), fields);
	}
	
	public X3DNode createUSEInstance() {
		// The array's runtime type is GUIField[], so a non-GUIField USE instance fails with
		// ArrayStoreException.
		X3DField[] fields = new GUIField[getFieldsCount()];
		for (int i=0; i<fields.length; i++) {
			fields[i] = getField(i).createUSEInstance();
		}
		// Result has a new delegate built from the copy, not from this node.
		return new IndexedLineSet(getName(), fields);
	}
	
	/**
	 * Delegated, so the text is whatever GUINodeImpl produces for this node.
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
        // All bytes written come from the delegate.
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
