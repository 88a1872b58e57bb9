/*
 * Background node that keeps its scene fields in the X3DDefaultNode base and takes all of its
 * editor behaviour from a GUINodeImpl built with this node as its owner. Every GUINode method,
 * plus toString and print, forwards unchanged to that one delegate, so port listings, GUI names,
 * marks and GUI data input and output live there. clone and createUSEInstance rebuild a Background
 * from per-field copies through the two-argument constructor.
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
 *11 Fields
 */
public class Background extends X3DDefaultNode implements GUINode {
	/**
	 * Set once in the constructor and never reassigned here; replaceGUIData passes the replacer to
	 * this delegate instead of swapping the reference.
	 */
	private GUINode guiNode;
	/**
	 * Consecutive positions 0 through 10; nrOfFields is 11, one above the highest.
	 */
	public static final int groundAngle=0;
	public static final int groundColor=1;
	public static final int backUrl=2;
	public static final int bottomUrl=3;
	public static final int frontUrl=4;
	public static final int leftUrl=5;
	public static final int rightUrl=6;
	public static final int topUrl=7;
	public static final int skyAngle=8;
	public static final int skyColor=9;
	public static final int bound=10;
	public static final int nrOfFields=11;

	/**
	 * super must run first, so X3DDefaultNode already holds the name and fields when GUINodeImpl
	 * receives this; the storages may be null.
	 */
	public Background(String name, X3DField fields[], Hash inportStorage, Hash outportStorage) {
		super(name, 3, fields);
		guiNode=new GUINodeImpl(this, inportStorage, outportStorage);
	}

	public Background(String name, X3DField fields[]) {
		this(name, fields, null, null);
	}

	public Object clone() {
		// Each copied field is cast to GUIField, so a field of any other type throws
		// ClassCastException here.
		GUIField f[]=new GUIField[getFieldsCount()];
		for (int i=0;i<getFieldsCount();i++) {
			f[i]=(GUIField)getField(i).clone();
		}
		// Built through the two-argument constructor, so the copy gets a new delegate with null
		// inport and outport storage; nothing from this node's delegate is carried over.
		return new Background(getName(), f);
	}

	public X3DNode createUSEInstance() {
		// The runtime array type is GUIField[], so each USE instance must be a GUIField or the
		// store throws ArrayStoreException.
		X3DField f[]=new GUIField[getFieldsCount()];
		for (int i=0;i<getFieldsCount();i++) {
			f[i]=getField(i).createUSEInstance();
		}
		return new Background(getName(), f);
	}
	
	public String toString() {
		// The text comes from the delegate, not from X3DDefaultNode.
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
