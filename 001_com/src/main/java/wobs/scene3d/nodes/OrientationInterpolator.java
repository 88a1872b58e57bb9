/*
 * A scene node whose field values live in the X3DDefaultNode superclass, while its GUI and port
 * behaviour is handed to a GUINodeImpl bound to this instance. Both constructors end in the
 * four-argument one, which creates that helper. clone and createUSEInstance build a new node from
 * per-field copies, and every other method forwards one-to-one to the helper.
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

public class OrientationInterpolator extends X3DDefaultNode implements GUINode {


    /**
     * Assigned once in the constructor, and each forwarding method below dereferences it.
     */
    private GUINode guiNode;

    public static final int fraction = 0;
    public static final int key = 1;
    public static final int keyValue = 2;
    public static final int value = 3;

    /**
     * Matches the four index constants above; the constructors do not check it against the length
     * of the fields array.
     */
    public static final int nrOfFields = 4;

    /**
     * super runs first, so the helper is created last and receives this node together with the
     * given inport and outport storage.
     */
    public OrientationInterpolator(String nGUIName, X3DField[] fields,
                             Hash inportStorage, Hash outportStorage) {
        super(nGUIName, 30, fields);
        guiNode = new GUINodeImpl(this, inportStorage, outportStorage);

    }
/**
 * Supplies null for both storages; clone and createUSEInstance both go through here.
 */
public OrientationInterpolator(String nGUIName, X3DField[] fields) {
        this(nGUIName,fields,null,null);
    }

    /**
     * Each field's clone is cast to GUIField, so a clone of any other type throws
     * ClassCastException. The copy gets a fresh helper with null port storage instead of sharing
     * this node's storage.
     */
    public Object clone() {
        GUIField[] fs = new GUIField[getFieldsCount()];
        for (int i = 0; i < getFieldsCount(); i++) {
            fs[i] = (GUIField)getField(i).clone();
        }
        return new OrientationInterpolator(getName(),fs);
    }

    /**
     * The array's runtime type is GUIField[], so a field whose USE instance is not a GUIField
     * causes an ArrayStoreException even though the variable is declared X3DField[].
     */
    public X3DNode createUSEInstance() {
        X3DField[] retFields = new GUIField[getFieldsCount()];
        for (int i = 0; i < getFieldsCount(); i++) {
            retFields[i] = getField(i).createUSEInstance();
        }
        return new OrientationInterpolator(getName(), retFields);
    }


    /**
     * The text comes from the helper, not from the superclass.
     */
    public String toString() {
        return guiNode.toString();
    }

    public void print(PrintStream out) {
        guiNode.print(out);
    }

    public Hash getInportStorage() {
        return guiNode.getInportStorage();
    }

    public PortFieldMap.NodePortEventSpec[][] getInportListing() {
        return guiNode.getInportListing();
    }

    public Hash getOutportStorage() {
        return guiNode.getOutportStorage();
    }

    public PortFieldMap.NodePortEventSpec[][] getOutportListing() {
        return guiNode.getOutportListing();
    }
    public void setPortsExported(boolean b) {
        guiNode.setPortsExported(b);
    }

    public boolean isPortsExported() {
        return guiNode.isPortsExported();
    }

    public GUINode getTouchSensor() {
        return guiNode.getTouchSensor();
    }

    public void replaceGUIData(GUINode newNode) {
        guiNode.replaceGUIData(newNode);
    }

    public boolean hasChildrenField() {
        return guiNode.hasChildrenField();
    }

    public boolean hasConnectedPorts() {
        return guiNode.hasConnectedPorts();
    }

    public void writeGUIData(DataOutputStream dos, GUIW3FFileWriter writer)

            throws Exception {
        guiNode.writeGUIData(dos, writer);
    }

    public void readGUIData(DataInputStream i, Scene3DProperties props,
                            GUIParser parser) throws Exception {
        guiNode.readGUIData(i, props, parser);
    }

    /**
     * The same counter objects are passed to the helper, so any change it makes to them is visible
     * to the caller.
     */
    public void setPortNumbers(IntWrapper inCount, IntWrapper outCount) {
        guiNode.setPortNumbers(inCount, outCount);
    }

    public void createPlayerPortFieldMap(int portCount, PortFieldMap inPortFieldMap, PortFieldMap outPortFieldMap) {
        guiNode.createPlayerPortFieldMap(portCount, inPortFieldMap, outPortFieldMap);
    }

    public void createExportedPorts(Scene3DProperties props) {
        guiNode.createExportedPorts(props);
    }

    public void setGUIName(String s) {
        guiNode.setGUIName(s);
    }

    public String getGUIName() {
        return guiNode.getGUIName();
    }

    public boolean isVisiblyMarked() {
        return guiNode.isVisiblyMarked();
    }

    public void setVisiblyMarked(boolean b) {
        guiNode.setVisiblyMarked(b);
    }

}
