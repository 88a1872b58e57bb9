/*
 * BooleanSequencer node holding six fields in the X3DDefaultNode base and relying on a
 * GUINodeImpl, built with this node as owner, for all GUINode behaviour. Each GUINode method,
 * together with toString and print, forwards unchanged to that delegate, so port listings, port
 * storage, visible marks and GUI data reading and writing happen there. clone and
 * createUSEInstance rebuild the node from per-field copies through the two-argument constructor.
 */
package wobs.scene3d.nodes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PrintStream;

import wobs.scene3d.GUIParser;
import wobs.scene3d.GUIW3FFileWriter;
import wobs.scene3d.PortFieldMap;
import wobs.scene3d.PortFieldMap.NodePortEventSpec;
import wobs.scene3d.Scene3DProperties;
import wobs.scene3d.gui.guinodes.GUIField;
import wobs.scene3d.gui.guinodes.GUINode;
import wobs.scene3d.gui.guinodes.GUINodeImpl;
import wobs.scene3d.player.Hash;
import wobs.scene3d.player.X3DDefaultNode;
import wobs.scene3d.player.X3DField;
import wobs.scene3d.player.X3DNode;
import wobs.scene3d.util.IntWrapper;

/**
* 6 Fields
*/

public class BooleanSequencer extends X3DDefaultNode implements GUINode {
	/**
	 * Positions 0 through 5; nrOfFields is 6, one above the highest.
	 */
	public static final int next=0;
	public static final int previous=1;
	public static final int fraction=2;
	public static final int key=3;
	public static final int keyValue=4;
	public static final int value=5;
	public static final int nrOfFields=6;
	/**
	 * Made once in the constructor and never reassigned here; replaceGUIData passes its replacer
	 * to this delegate.
	 */
	private GUINode guiNode;

	/**
	 * The base receives name and fields before GUINodeImpl is given this; null storages are
	 * allowed, as the shorter constructor passes them.
	 */
	public BooleanSequencer(String name, X3DField fields[], Hash inportStorage, Hash outportStorage) {
		super(name, 59, fields);
		guiNode=new GUINodeImpl(this, inportStorage, outportStorage);
	}

	public BooleanSequencer(String name, X3DField fields[]) {
		this(name, fields, null, null);
	}

	public Object clone() {
		// Each clone is cast to GUIField, so a field of another type throws ClassCastException.
		GUIField f[]=new GUIField[getFieldsCount()];
		for (int i=0;i<getFieldsCount();i++) {
			f[i]=(GUIField)getField(i).clone();
		}
		// Through the two-argument constructor the copy gets a new delegate with null inport and
		// outport storage; this node's delegate state is not carried across.
		return new BooleanSequencer(getName(), f);
	}

	public X3DNode createUSEInstance() {
		// Declared X3DField[] but created as GUIField[], so a USE instance of another type throws
		// ArrayStoreException on the store.
		X3DField f[]=new GUIField[getFieldsCount()];
		for (int i=0;i<getFieldsCount();i++) {
			f[i]=getField(i).createUSEInstance();
		}
		return new BooleanSequencer(getName(), f);
	}

	public String toString() {
		// Text output is the delegate's, not the base class's.
		return guiNode.toString();
	}

	public void print(PrintStream out) {
		guiNode.print(out);
	}
	
	public NodePortEventSpec[][] getInportListing() {
		return guiNode.getInportListing();
	}
	
	public void setPortsExported(boolean exported) {
		guiNode.setPortsExported(exported);
	}
	
	public void createExportedPorts(Scene3DProperties player) {
		guiNode.createExportedPorts(player);
	}

	public void writeGUIData(DataOutputStream parent, GUIW3FFileWriter writer) throws Exception {
		guiNode.writeGUIData(parent, writer);
	}

	public void readGUIData(DataInputStream input, Scene3DProperties player, GUIParser parser) throws Exception {
		guiNode.readGUIData(input, player, parser);
	}
	
	public boolean hasConnectedPorts() {
		return guiNode.hasConnectedPorts();
	}

	public void setPortNumbers(IntWrapper iNumber, IntWrapper oNumber) {
		guiNode.setPortNumbers(iNumber, oNumber);
	}

	public void createPlayerPortFieldMap(int nodeId, PortFieldMap inportsToFields, PortFieldMap outportsToFields) {
		guiNode.createPlayerPortFieldMap(nodeId, inportsToFields, outportsToFields);
	}

	public void setGUIName(String guiName) {
		guiNode.setGUIName(guiName);
	}

	public String getGUIName() {
		return guiNode.getGUIName();
	}

	public boolean isVisiblyMarked() {
		return guiNode.isVisiblyMarked();
	}

	public void setVisiblyMarked(boolean marked) {
		guiNode.setVisiblyMarked(marked);
	}

	public NodePortEventSpec[][] getOutportListing() {
		return guiNode.getOutportListing();
	}
 
	public boolean isPortsExported() {
		return guiNode.isPortsExported();
	}

	public GUINode getTouchSensor() {
		return guiNode.getTouchSensor();
	}
	
	public Hash getInportStorage() {
		return guiNode.getInportStorage();
	}

	public Hash getOutportStorage() {
		return guiNode.getOutportStorage();
	}
	
	public void replaceGUIData(GUINode replacer) {
		guiNode.replaceGUIData(replacer);
	}
	
	public boolean hasChildrenField() {
		return guiNode.hasChildrenField();
	}
}
