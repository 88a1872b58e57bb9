/*
 * Models a font-style scene node as an array of nine fields plus a GUINodeImpl delegate. The index
 * constants give each field's slot in the array handed to the superclass. Every GUINode call,
 * along with toString and print, is forwarded to nodeImpl, which gets this node at construction.
 * clone and createUSEInstance build a field-by-field copy through the two-argument constructor.
 * The copy therefore gets its own delegate with null touch-sensor events and inops, and none of
 * this node's GUI state.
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

public class FontStyle extends X3DDefaultNode implements GUINode{

	/**
	 * Slot indices into the fields array passed to the constructor, running from family at 0 to
	 * topToBottom at 8.
	 */
	public final static int family		= 0;
	public final static int horizontal	= 1;
	public final static int justify		= 2;
	public final static int language	= 3;
	public final static int leftToRight	= 4;
	public final static int size		= 5;
	public final static int spacing		= 6;
	public final static int style		= 7;
	public final static int topToBottom	= 8;
	/**
	 * Count of the slots above, one more than the highest index 8, so an array holding every slot
	 * needs this length.
	 */
	public final static int nrOfFields	= 9;
	
	/**
	 * Target of every GUINode method below; it is set once in the constructor and never reassigned
	 * in this class.
	 */
	private GUINode nodeImpl;

	/**
	 * Diese Methode generiert eine neue FontStyle-Node 
	 * und deren Felder. Diese new-Instanz enthält 
	 * eine \clonebare GUINodeImpl als Implementierung.
	 *
	 * @param basename	der Name des zu erzeugenden Knotens
	 * @param fields	ein Array von Feldern
	 */
	public FontStyle(String basename, X3DField[] fields, Hash touchSensorEvents, Hash inops) {
		// 18 = Knotentyp FontStyle
		super(basename, 18, fields);
		// Runs after super so that the delegate receives a node whose fields are already set; it
		// keeps this node as owner together with the two hashes, which are null when the short
		// constructor is used.
		nodeImpl = new GUINodeImpl(this, touchSensorEvents, inops);
	}
	
	public FontStyle(String basename, X3DField[] fields) {
		// Passes null for both hashes; the copies made by clone and createUSEInstance are built
		// through here.
		this(basename, fields, null, null);
	}
	
	public Object clone() {
		// Sized from getFieldsCount and not from nrOfFields, so every field the node actually
		// holds is copied, whatever the array length was.
		GUIField[] fields = new GUIField[getFieldsCount()];
		
		for (int i=0; i<getFieldsCount(); i++) {
			// Each field is cloned on its own, and the cast requires every clone to be a GUIField,
			// or a ClassCastException aborts the copy.
			fields[i] = (GUIField) getField(i).clone();
		}
		
		// Only the name and the cloned fields carry over, because the new node builds a fresh
		// delegate instead of sharing nodeImpl.
		return new FontStyle(getName(), fields);
	}
	
	public X3DNode createUSEInstance() {
		// The array is created as GUIField[] although it is typed X3DField[], so a USE instance
		// that is not a GUIField throws ArrayStoreException when stored.
		X3DField[] fields = new GUIField[getFieldsCount()];
		for (int i=0; i<fields.length; i++) {
			fields[i] = getField(i).createUSEInstance();
		}
		// As with clone, the result has its own new delegate; only the per-field USE instances
		// link it to this node.
		return new FontStyle(getName(), fields);
	}
	
	/**
	 * Text comes from the delegate rather than from X3DDefaultNode.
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
