/*
 * Anchor is a scene node with eight fields, addressed by the index constants, that forwards all
 * GUI and port behaviour to a GUINodeImpl built in its constructor. The constructor passes type
 * code 0 to X3DDefaultNode. clone and createUSEInstance each build a new Anchor from a fresh field
 * array, differing only in how each field is copied. Neither passes port storage, so a copy gets
 * null storages and a delegate of its own.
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

public class Anchor extends X3DDefaultNode implements GUINode {
	/**
	 * Field indices run from 0 to 7; nrOfFields is their count, one past the last index.
	 */
	public static final int children = 0;

	public static final int description = 1;

	public static final int parameter = 2;

	public static final int url = 3;

	public static final int bboxCenter = 4;

	public static final int bboxSize = 5;

	public static final int over = 6;

	public static final int cursorType = 7;

	public static final int nrOfFields = 8;

	/**
	 * Each GUINode method forwards here; the delegate is built with this node and so holds a
	 * reference back to it.
	 */
	private GUINode delegate;

	public Anchor(String nodeName, X3DField[] specifiedFields,
			Hash inportStorage, Hash outportStorage) {
		super(nodeName, 0, specifiedFields);
		delegate = new GUINodeImpl(this, inportStorage, outportStorage);
	}

	public Anchor(String nodeName, X3DField[] fields) {
		// Convenience form: port storages are null.
		this(nodeName, fields, null, null);
	}

	public Object clone() {
		// The array's element type is GUIField, so the cast fails with ClassCastException if any
		// field is not a GUIField.
		GUIField[] fieldsCopy = new GUIField[getFieldsCount()];
		for (int i = 0; i < getFieldsCount(); i++) {
			fieldsCopy[i] = (GUIField) (getField(i)).clone();
		}
		// The name stays the same, so the copy and the original share a name.
		return new Anchor(getName(), (X3DField[]) fieldsCopy);
	}

	public X3DNode createUSEInstance() {
		// Each field makes its own USE copy; storing into the GUIField array throws
		// ArrayStoreException if a result is not a GUIField.
		X3DField[] fieldsCopy = new GUIField[getFieldsCount()];
		for (int i = 0; i < getFieldsCount(); i++) {
			fieldsCopy[i] = (getField(i)).createUSEInstance();
		}
		return new Anchor(getName(), fieldsCopy);
	}

	/**
	 * Text and printed output come from the delegate, not from X3DDefaultNode.
	 */
	public String toString() {
		return delegate.toString();
	}

	public void print(PrintStream out) {
		delegate.print(out);
	}

	public NodePortEventSpec[][] getInportListing() {
		return delegate.getInportListing();
	}

	public void setPortsExported(boolean ports) {
		delegate.setPortsExported(ports);
	}

	public void createExportedPorts(Scene3DProperties props) {
		delegate.createExportedPorts(props);
	}

	public Hash getInportStorage() {
		return delegate.getInportStorage();
	}

	public boolean isPortsExported() {
		return delegate.isPortsExported();
	}

	/**
	 * GUI data is written and read in whatever format GUINodeImpl uses, so the two must stay
	 * matched there.
	 */
	public void writeGUIData(DataOutputStream out, GUIW3FFileWriter writer)
			throws Exception {
		delegate.writeGUIData(out, writer);
	}

	public void readGUIData(DataInputStream in, Scene3DProperties props,
			GUIParser headerData) throws Exception {
		delegate.readGUIData(in, props, headerData);
	}

	public Hash getOutportStorage() {
		return delegate.getOutportStorage();
	}

	public void replaceGUIData(GUINode n) {
		delegate.replaceGUIData(n);
	}

	public boolean hasConnectedPorts() {
		return delegate.hasConnectedPorts();
	}

	/**
	 * The counters are passed on so the delegate can number this node's ports in sequence with
	 * other nodes.
	 */
	public void setPortNumbers(IntWrapper inCounter, IntWrapper outCounter) {
		delegate.setPortNumbers(inCounter, outCounter);
	}

	public void createPlayerPortFieldMap(int internalObjMode,
			PortFieldMap portFieldMapIn, PortFieldMap portFieldMapOut) {
		delegate.createPlayerPortFieldMap(internalObjMode, portFieldMapIn,
				portFieldMapOut);
	}

	public void setGUIName(String name) {
		delegate.setGUIName(name);
	}

	public String getGUIName() {
		return delegate.getGUIName();
	}

	public boolean isVisiblyMarked() {
		return delegate.isVisiblyMarked();
	}

	public void setVisiblyMarked(boolean flag) {
		delegate.setVisiblyMarked(flag);
	}

	public NodePortEventSpec[][] getOutportListing() {
		return delegate.getOutportListing();
	}

	public GUINode getTouchSensor() {
		return delegate.getTouchSensor();
	}

	public boolean hasChildrenField() {
		return delegate.hasChildrenField();
	}
}
