/*
 * Defines the Fog scene node: index constants for its four fields and all GUINode behaviour handed
 * to a GUINodeImpl delegate. X3DDefaultNode keeps the name and fields and receives the constant
 * 17. clone and createUSEInstance rebuild the node through the two-argument constructor from
 * copied or USE-derived fields. Every other method forwards unchanged to the delegate.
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

public class Fog extends X3DDefaultNode implements GUINode {
	
	/**
	 * Positions of the four fields in the fields array, numbered 0 to 3; nrOfFields is their
	 * count.
	 */
	public static final int color = 0;
	public static final int fogType = 1;
	public static final int visibilityRange = 2;
	public static final int bound = 3;
	
	public static final int nrOfFields = 4;
	
	/**
	 * One delegate per node, created around this instance; all port, naming and GUI-data calls
	 * pass through it.
	 */
	private GUINode delegate;

	/**
	 * The port storage hashes are owned by the delegate, not by X3DDefaultNode.
	 */
	public Fog(String name, X3DField[] fields, Hash inportStorage, Hash outportStorage) {
		super(name, 17, fields);
		this.delegate = new GUINodeImpl(this, inportStorage, outportStorage);
	}
	
	/**
	 * Leaves both port storages null; clone and createUSEInstance build their nodes this way.
	 */
	public Fog(String name, X3DField[] fields) {
		this(name, fields, null, null);
	}
	
	/**
	 * The copy has a new delegate with null port storage and does not share this node's delegate.
	 * A field clone that is not a GUIField throws ClassCastException.
	 */
	public Object clone() {
		GUIField[] clonedFields = new GUIField[getFieldsCount()];
		for (int i = 0; i < getFieldsCount(); i++) {
			clonedFields[i] = (GUIField)getField(i).clone();
		}
		return new Fog(getName(), clonedFields);
	}
	
	/**
	 * Creates a new node with the same name and type whose fields are created
	 * by calling createUSEInstance() on each field of this node.
	 */
	public X3DNode createUSEInstance() {
		// The GUIField[] runtime type makes storing a non-GUIField throw ArrayStoreException.
		X3DField[] USEFields = new GUIField[getFieldsCount()];
		for (int i = 0; i < getFieldsCount(); i++) {
			USEFields[i] = getField(i).createUSEInstance();
		}
		return new Fog(getName(), USEFields);
	}
	
	public String toString() {
		return delegate.toString();
	}
	
	public void print(PrintStream out) {
		delegate.print(out);
	}
	
	public NodePortEventSpec[][] getInportListing() {
		return delegate.getInportListing();
	}
	
	public void setPortsExported(boolean exported) {
		delegate.setPortsExported(exported);
	}
	
	public void createExportedPorts(Scene3DProperties sp) {
		delegate.createExportedPorts(sp);
	}
	
	public Hash getInportStorage() {
		return delegate.getInportStorage();
	}
	
	public boolean isPortsExported() {
		return delegate.isPortsExported();
	}
	
	/**
	 * Exceptions from the delegate's write propagate unchanged.
	 */
	public void writeGUIData(DataOutputStream output, GUIW3FFileWriter writer)
			throws Exception {
			delegate.writeGUIData(output, writer);
	}
	
	/**
	 * Exceptions from the delegate's read propagate unchanged.
	 */
	public void readGUIData(DataInputStream input, Scene3DProperties sp, GUIParser parser)
			throws Exception {
			delegate.readGUIData(input, sp, parser);
	}
	
	public Hash getOutportStorage() {
		return delegate.getOutportStorage();
	}
	
	public void replaceGUIData(GUINode node) {
		delegate.replaceGUIData(node);
	}
	
	public boolean hasConnectedPorts() {
		return delegate.hasConnectedPorts();
	}
	
	public void setPortNumbers(IntWrapper inportCount, IntWrapper outportCount) {
		delegate.setPortNumbers(inportCount, outportCount);
	}
	
	/**
	 * All three arguments pass straight to the delegate.
	 */
	public void createPlayerPortFieldMap(int time, PortFieldMap pfmIn,
			PortFieldMap pfmOut) {
		delegate.createPlayerPortFieldMap(time, pfmIn, pfmOut);
	}
	
	public void setGUIName(String guiName) {
		delegate.setGUIName(guiName);
	}
	
	public String getGUIName() {
		return delegate.getGUIName();
	}
	
	public boolean isVisiblyMarked() {
		return delegate.isVisiblyMarked();
	}
	
	public void setVisiblyMarked(boolean visiblyMarked) {
		delegate.setVisiblyMarked(visiblyMarked);
	}
	
	public NodePortEventSpec[][] getOutportListing() {
		return delegate.getOutportListing();
	}
	
	public GUINode getTouchSensor() {
		return delegate.getTouchSensor();
	}
	
	/**
	 * The answer comes from the delegate, not from Fog's own field list.
	 */
	public boolean hasChildrenField() {
		return delegate.hasChildrenField();
	}
	
}
