/*
 * Represents an image texture node as five indexed fields joined to a GUINodeImpl delegate. The
 * constructor hands the fields and type code 20 to X3DDefaultNode and then wraps this node in the
 * delegate. All port, naming, marking and GUI stream methods are one-line forwards to that
 * delegate. Copies made by clone or createUSEInstance get new per-field objects and a fresh
 * delegate built without touch-sensor events or inops.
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

public class ImageTexture extends X3DDefaultNode implements GUINode {

	/**
	 * Array slots for the texture fields, from image at 0 to alphaurl at 4.
	 */
	public final static int image		= 0;
	public final static int repeatS		= 1;
	public final static int repeatT		= 2;
	public final static int url			= 3;
	public final static int alphaurl	= 4;
	/**
	 * Slot count, one above alphaurl at index 4.
	 */
	public final static int nrOfFields	= 5;
	
	/**
	 * All GUINode behaviour of this node lives in this object.
	 */
	private GUINode nodeImpl;

	/**
	 * Diese Methode generiert eine neue ImageTexture-Node 
	 * und deren Felder. Diese new-Instanz enthält 
	 * eine \clonebare GUINodeImpl als Implementierung.
	 *
	 * @param basename	der Name des zu erzeugenden Knotens
	 * @param fields	ein Array von Feldern
	 */
	public ImageTexture(String basename, X3DField[] fields, Hash touchSensorEvents, Hash inops) {
		// 20 = Knotentyp ImageTexture
		super(basename, 20, fields);
		// The delegate is built only once super has stored the fields, and it receives this node
		// plus both hashes, which may be null.
		nodeImpl = new GUINodeImpl(this, touchSensorEvents, inops);
	}
	
	public ImageTexture(String basename, X3DField[] fields) {
		// Convenience form with no event or inop tables, used by both copy methods.
		this(basename, fields, null, null);
	}
	
	public Object clone() {
		// The copy array is sized by the node's own field count, not by nrOfFields.
		GUIField[] fields = new GUIField[getFieldsCount()];
		
		for (int i=0; i<getFieldsCount(); i++) {
			// A clone that is not a GUIField makes the cast fail with ClassCastException.
			fields[i] = (GUIField) getField(i).clone();
		}
		
		// Only the node name and the cloned fields reach the new node; nodeImpl is not copied.
		return new ImageTexture(getName(), fields);
	}
	
	public X3DNode createUSEInstance() {
		// Because the array object is a GUIField[], a stored USE instance of any other X3DField
		// type raises ArrayStoreException.
		X3DField[] fields = new GUIField[getFieldsCount()];
		for (int i=0; i<fields.length; i++) {
			fields[i] = getField(i).createUSEInstance();
		}
		// The new node wraps the USE instances and builds its own delegate with null hashes.
		return new ImageTexture(getName(), fields);
	}
	
	/**
	 * Delegates to nodeImpl, so the text reflects the GUI wrapper's view of the node.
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
        // The stream format is defined entirely by GUINodeImpl; this class writes nothing of its
        // own.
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
