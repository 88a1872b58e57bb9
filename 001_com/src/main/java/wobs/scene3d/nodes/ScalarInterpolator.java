/*
 * Wraps a scalar-interpolator node so it can act as a GUINode in the GUI. X3DDefaultNode keeps the
 * fields and the name, and four int constants name the field positions. Each method after
 * createUSEInstance forwards to a GUINodeImpl built in the constructor around this node. Copying
 * rebuilds the node from per-field copies through the two-argument constructor, which gives the
 * copy its own helper.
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

//--------------------------------------------------------------------

public class ScalarInterpolator extends X3DDefaultNode implements GUINode {

    /**
     * Named field positions from 0 to 3. They are literals, so a new position needs its own number
     * and a matching rise in nrOfFields.
     */
    public static final int fraction = 0;
    public static final int key = 1;
    public static final int keyValue = 2;
    public static final int value = 3;
    /**
     * Count of the named positions, one past the last: positions 0 to 3 give 4.
     */
    public static final int nrOfFields = 4;

    /**
     * The GUI helper. It is assigned once in the constructor, and every forwarding method below
     * reads it.
     */
    private GUINode guiNode;

//--------------------------------------------------------------------

    public ScalarInterpolator(String name, X3DField[] fields, Hash in, Hash out) {
        // X3DDefaultNode receives the name, a fixed integer for this class and the fields. The
        // copy methods reach this line again through the short constructor, so copies pass the
        // same integer.
        super(name, 37, fields);
        // Created after super() because Java makes the superclass call come first. The helper gets
        // this node and both hashes, which are null on the short path.
        guiNode = new GUINodeImpl(this, in, out);
    }

//--------------------------------------------------------------------

    public ScalarInterpolator(String name, X3DField[] fields) {
        // Passes null for the in and out hashes. The two copy methods use this constructor.
        this(name, fields, null, null);
    }

//--------------------------------------------------------------------

    public Object clone() {
        // Array length follows getFieldsCount(): four fields give four slots, and zero fields give
        // an empty array and a copy with no fields. Each clone is cast to GUIField, so a clone of
        // another type throws ClassCastException.
        GUIField[] fields = new GUIField[getFieldsCount()];
        for (int i = 0; i < getFieldsCount(); i++)
            fields[i] = (GUIField)getField(i).clone();
        // Same name, new helper with null hashes.
        return new ScalarInterpolator(getName(), fields);
    }

//--------------------------------------------------------------------

    public X3DNode createUSEInstance() {
        // Created as GUIField[] behind an X3DField[] variable. Java therefore rejects, with
        // ArrayStoreException, any createUSEInstance result that is not a GUIField.
        X3DField[] fields = new GUIField[getFieldsCount()];
        for (int i = 0; i < getFieldsCount(); i++)
            fields[i] = getField(i).createUSEInstance();
        // Built like clone, but from each field's createUSEInstance.
        return new ScalarInterpolator(getName(), fields);
    }

//--------------------------------------------------------------------

    public String toString() {
	// Both the text form and printing come from the helper.
	return guiNode.toString();
    }

//--------------------------------------------------------------------

    public void print(PrintStream str) {
        guiNode.print(str);
    }

//--------------------------------------------------------------------
//  Methoden fuer die eigentliche Funktionionalitaet der Node
//--------------------------------------------------------------------

    public NodePortEventSpec[][] getInportListing() {
        // Port listing, export and storage calls forward unchanged, so their results are whatever
        // the helper gives for this node.
        return guiNode.getInportListing();
    }

//--------------------------------------------------------------------

    public void setPortsExported(boolean ep) {
        guiNode.setPortsExported(ep);
    }

//--------------------------------------------------------------------

    public void createExportedPorts(Scene3DProperties scene3DProperties) {
        guiNode.createExportedPorts(scene3DProperties);
    }

//--------------------------------------------------------------------

    public Hash getInportStorage() {
	return guiNode.getInportStorage();
    }

//--------------------------------------------------------------------

    public boolean isPortsExported() {
	return guiNode.isPortsExported();
    }

//--------------------------------------------------------------------
//  Persistence
//--------------------------------------------------------------------

    public void writeGUIData(DataOutputStream os, GUIW3FFileWriter writer)
      throws Exception {
	// Persistence is done by the helper. Its exceptions pass to the caller under the declared
	// throws Exception.
	guiNode.writeGUIData(os, writer);
    }

//--------------------------------------------------------------------

    public void readGUIData(DataInputStream is, Scene3DProperties p,
      GUIParser parser) throws Exception {
	guiNode.readGUIData(is, p, parser);
    }

//--------------------------------------------------------------------

    public Hash getOutportStorage() {
	return guiNode.getOutportStorage();
    }

//--------------------------------------------------------------------

    public void replaceGUIData(GUINode node) {
	guiNode.replaceGUIData(node);
    }

//--------------------------------------------------------------------

    public boolean hasConnectedPorts() {
	return guiNode.hasConnectedPorts();
    }

//--------------------------------------------------------------------

    public void setPortNumbers(IntWrapper i, IntWrapper j) {
        guiNode.setPortNumbers(i, j);
    }

//--------------------------------------------------------------------

    public void createPlayerPortFieldMap(int level, PortFieldMap s,
      PortFieldMap o) {
        guiNode.createPlayerPortFieldMap(level, s, o);
    }

//--------------------------------------------------------------------

    public void setGUIName(String name) {
	// The GUI name and mark state live in the helper.
	guiNode.setGUIName(name);
    }

//--------------------------------------------------------------------

    public String getGUIName() {
	return guiNode.getGUIName();
    }

//--------------------------------------------------------------------

    public boolean isVisiblyMarked() {
	return guiNode.isVisiblyMarked();
    }

//--------------------------------------------------------------------

    public void setVisiblyMarked(boolean mark) {
	guiNode.setVisiblyMarked(mark);
    }

//--------------------------------------------------------------------

    public NodePortEventSpec[][] getOutportListing() {
        return guiNode.getOutportListing();
    }

//--------------------------------------------------------------------

    public GUINode getTouchSensor() {
	return guiNode.getTouchSensor();
    }

//--------------------------------------------------------------------

    public boolean hasChildrenField() {
	return guiNode.hasChildrenField();
    }

//--------------------------------------------------------------------
}
//--------------------------------------------------------------------
