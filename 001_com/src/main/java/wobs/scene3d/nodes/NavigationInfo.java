/*
 * Makes one scene node kind act as an X3D node and as a GUI node at once. The base class stores
 * the name, type id and thirteen fields, and a GUINodeImpl built around this instance answers each
 * GUINode call. Copies come from clone, which clones each field, or from createUSEInstance, which
 * takes each field's USE instance. Both rebuild through the two-argument constructor, so a copy
 * gets its own delegate with null port storages instead of sharing this one.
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

public class NavigationInfo extends X3DDefaultNode implements GUINode {
	/**
	 * Built once in the constructor; toString, print and every GUINode method forward to it.
	 */
	private GUINode delegate;	
	
	/**
	 * Field numbers run consecutively from avatarSize = 0 to acceleratedRotate = 12. nrOfFields is
	 * 13, their count, which is one more than the highest number.
	 */
	public static final int avatarSize = 0;
	public static final int headlight = 1;
	public static final int speed = 2;
	public static final int type = 3;
	public static final int visibilityLimit = 4;
	public static final int bound = 5;
	public static final int navConfig = 6;
	public static final int zoomSpeed = 7;
	public static final int panSpeed = 8;
	public static final int rotateSpeed = 9;
	public static final int acceleratedZoom = 10;
	public static final int acceleratedPan = 11;
	public static final int acceleratedRotate = 12;
	public  static final int nrOfFields = 13;

	public NavigationInfo(String nodeName, X3DField[] fields, Hash inportStorage, Hash outportStorage) {
		// 27 is the node type id of NavigationInfo
		super(nodeName, 27, fields);
		// Comes after super so the delegate is handed an initialised base node. The storages are
		// null when the two-argument constructor is used.
		this.delegate = new GUINodeImpl(this, inportStorage, outportStorage);		
	}

	public NavigationInfo(String nodeName, X3DField[] fields) {
		// Both port storages are null; clone and createUSEInstance build copies this way.
		this(nodeName, fields, null, null);
	}

	@Override
	public Object clone() {
		GUIField[] clonedFields = new GUIField[this.getFieldsCount() ];
		for (int i = 0; i < this.getFieldsCount() ; i++) {
			// Every field clone must be a GUIField or the cast throws ClassCastException. With
			// thirteen fields the loop runs thirteen times and keeps the original order, so slot
			// 12 holds the clone of field 12.
			clonedFields[i] = (GUIField) this.getField(i).clone();			  
		}		
		return new NavigationInfo(this.getName(), clonedFields );		
	}
	

	@Override
	public X3DNode createUSEInstance() {
		// The runtime type GUIField[] makes storing a non-GUIField USE instance throw
		// ArrayStoreException, even though the declared type is X3DField[].
		X3DField[] fieldClones = new GUIField[this.getFieldsCount()];
		for (int i = 0; i < this.getFieldsCount(); i++)
			fieldClones[i] = this.getField(i).createUSEInstance();
		return new NavigationInfo(this.getName(), fieldClones);
	}

	@Override
	public String toString() {
		// Returns the delegate's text, not the base node's.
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
		// Parent id and both maps pass through untouched; the delegate decides what goes in.
		this.delegate.createPlayerPortFieldMap(parentId, in, out);
		
	}
}
