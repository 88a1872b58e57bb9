/*
 * Makes one scene node kind act as an X3D node and as a GUI node together. X3DDefaultNode keeps
 * the name, type id and fields, and a GUINodeImpl created around this instance answers every
 * GUINode call. clone and createUSEInstance copy the fields one at a time and rebuild through the
 * two-argument constructor. The resulting node therefore has a new delegate with null port
 * storages, not this node's delegate.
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

public class Normal extends X3DDefaultNode implements GUINode {
	/**
	 * Set only in the constructor; all GUINode methods, toString and print forward to it.
	 */
	private GUINode delegate;		
	
	/**
	 * vector is field number 0, and nrOfFields is 1, the count of field numbers.
	 */
	public static final int vector = 0;
	public  static final int nrOfFields = 1;

	public Normal(String nodeName, X3DField[] fields, Hash inportStorage, Hash outportStorage) {
		// 28 is the node type id of Normal
		super(nodeName, 28, fields);
		// Placed after super so the delegate receives a node with its base part ready. Storages
		// are null when called through the shorter constructor.
		this.delegate = new GUINodeImpl(this, inportStorage, outportStorage);		
	}

	public Normal(String nodeName, X3DField[] fields) {
		// Supplies null for both storages; used when making copies.
		this(nodeName, fields, null, null);
	}

	@Override
	public Object clone() {
		GUIField[] clonedFields = new GUIField[this.getFieldsCount() ];
		for (int i = 0; i < this.getFieldsCount() ; i++) {
			// The cast requires each field clone to be a GUIField, else ClassCastException. With
			// the one vector field, a one-element array is filled.
			clonedFields[i] = (GUIField) this.getField(i).clone();			  
		}		
		return new Normal(this.getName(), clonedFields );		
	}
	
	
	@Override
	public X3DNode createUSEInstance() {
		// A GUIField[] at runtime, so a USE instance that is not a GUIField throws
		// ArrayStoreException when stored.
		X3DField[] fieldClones = new GUIField[this.getFieldsCount()];
		for (int i = 0; i < this.getFieldsCount(); i++)
			fieldClones[i] = this.getField(i).createUSEInstance();
		return new Normal(this.getName(), fieldClones);
	}

	@Override
	public String toString() {
		// Uses the delegate's text rather than the base node's.
		return delegate.toString();
	}

	@Override
	public void print(PrintStream ps) {
		this.delegate.print(ps);
	}


	@Override
	public Hash getInportStorage() {
		return this.delegate.getInportStorage();
	}
	
	@Override
	public NodePortEventSpec[][] getInportListing() {

		return this.delegate.getInportListing();
	}
	
	@Override
	public boolean isPortsExported() {
		return this.delegate.isPortsExported();
	}
	
	@Override
	public void setPortsExported(boolean portsExported) {
		this.delegate.setPortsExported(portsExported);
	}
	
	@Override
	public void setPortNumbers(IntWrapper inportNumber,
			IntWrapper outportNumber) {
		this.delegate.setPortNumbers(inportNumber, outportNumber);		
	}
	
	@Override
	public void createExportedPorts(Scene3DProperties wobsProps) {
		this.delegate.createExportedPorts(wobsProps);		
	}

	@Override
	public void  writeGUIData(DataOutputStream dos, GUIW3FFileWriter fileWriter) throws Exception {
		this.delegate.writeGUIData(dos, fileWriter);		
	}

	@Override
	public void readGUIData(DataInputStream dis, Scene3DProperties wobsProps, GUIParser guiParser) throws Exception {
		this.delegate.readGUIData(dis, wobsProps, guiParser);
	}
	
	@Override
	public Hash getOutportStorage() {
		return this.delegate.getOutportStorage();
	}

	@Override
	public void replaceGUIData(GUINode replaceNode) {
		this.delegate.replaceGUIData(replaceNode);
	}

	@Override
	public NodePortEventSpec[][] getOutportListing() {
		return this.delegate.getOutportListing();
	}
	
	@Override
	public GUINode getTouchSensor() {
		return this.delegate.getTouchSensor();
	}

	@Override
	public boolean hasChildrenField() {
		return this.delegate.hasChildrenField() ;
	}

	@Override
	public boolean isVisiblyMarked() {
		return this.delegate.isVisiblyMarked();
	}

	@Override
	public void setVisiblyMarked(boolean visiblyMarked) {
		this.delegate.setVisiblyMarked(visiblyMarked);
	}

	@Override
	public String getGUIName() {
		return this.delegate.getGUIName();
	}

	@Override
	public void setGUIName(String guiName) {
		this.delegate.setGUIName(guiName);
	}

	@Override
	public boolean hasConnectedPorts() {
		return this.delegate.hasConnectedPorts();
	}

	@Override
	public void createPlayerPortFieldMap(int parentId, PortFieldMap in, PortFieldMap out) {
		// Forwards the parent id and both maps unchanged to the delegate.
		this.delegate.createPlayerPortFieldMap(parentId, in, out);
		
	}
	
}
