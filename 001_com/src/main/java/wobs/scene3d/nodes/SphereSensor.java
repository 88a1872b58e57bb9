/*
 * Represents a sphere sensor node whose six fields are stored by X3DDefaultNode, created with the
 * fixed value 42. A GUINodeImpl wrapped by this class supplies every GUINode method, each of which
 * forwards straight through. The integer constants map field names to slots in the array given to
 * the constructor. clone and createUSEInstance copy that array field by field into a new node
 * built with null port storage.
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

public class SphereSensor extends X3DDefaultNode implements GUINode {
    
    /**
     * The GUI delegate created in the constructor; no other code here assigns it.
     */
    private GUINode guiNode;

    /**
     * Slots in the fields array, from autoOffset at 0 through trackPoint at 5; callers must keep
     * this order when building the array.
     */
    public static final int autoOffset = 0;
    public static final int enabled = 1;
    public static final int offset = 2;
    public static final int active = 3;
    public static final int rotation = 4;
    public static final int trackPoint = 5;
    /**
     * Six slots in all, one more than the highest index 5.
     */
    public static final int nrOfFields = 6;
    
    public SphereSensor(String nodeName, X3DField[] fields, Hash inportStorage, Hash outportStorage) {
        // Fields go to the superclass along with the value 42 before the delegate is built around
        // this node and the port hashes.
        super(nodeName, 42, fields);
        guiNode = new GUINodeImpl(this, inportStorage, outportStorage);
    }
    
    public SphereSensor(String nodeName, X3DField[] fields) {
        // Null inport and outport storage; used when copying.
        this(nodeName, fields, null, null);
    }

    public Object clone(){
        // One entry per field, from 0 to getFieldsCount() - 1. Each clone is cast to GUIField, so
        // a clone of another type fails with ClassCastException.
        GUIField[] fields = new GUIField[this.getFieldsCount()];
        for(int i=0; i<this.getFieldsCount(); i++)
            fields[i] = (GUIField)this.getField(i).clone();
        
        return new SphereSensor(this.getName(), fields);
    }
    
    public X3DNode createUSEInstance(){
        // Declared X3DField[] but holding GUIField[], so storing a USE instance of another type
        // throws ArrayStoreException.
        X3DField[] fields = new GUIField[this.getFieldsCount()];
        for(int i=0; i<this.getFieldsCount(); i++)
            fields[i] = this.getField(i).createUSEInstance();
        return new SphereSensor(this.getName(), fields);
    }
    
    public String toString() {
        // The delegate supplies the string; the superclass version is not used.
        return guiNode.toString();
    }

    public void print(PrintStream printStream) {
        guiNode.print(printStream);
    }

    public NodePortEventSpec[][] getInportListing() {
        return guiNode.getInportListing();
    }

    public void setPortsExported(boolean bool) {
        guiNode.setPortsExported(bool);
    }

    public void createExportedPorts(Scene3DProperties properties) {
        guiNode.createExportedPorts(properties);
    }

    public Hash getInportStorage() {
        return guiNode.getInportStorage();
    }

    public boolean isPortsExported() {
        return guiNode.isPortsExported();
    }

    public void writeGUIData(DataOutputStream dataOutputStream, GUIW3FFileWriter guiw3FFileWriter) throws Exception {
        // Anything the delegate throws on write reaches the caller unchanged.
        guiNode.writeGUIData(dataOutputStream, guiw3FFileWriter);
    }

    public void readGUIData(DataInputStream dataInputStream, Scene3DProperties properties, GUIParser guiParser) throws Exception {
        guiNode.readGUIData(dataInputStream, properties, guiParser);
    }

    public Hash getOutportStorage() {
        return guiNode.getOutportStorage();
    }

    public void replaceGUIData(GUINode guiNodeIntf) {
        // Replacement happens inside the delegate, and this node keeps the same delegate object.
        guiNode.replaceGUIData(guiNodeIntf);
    }

    public boolean hasConnectedPorts() {
        return guiNode.hasConnectedPorts();
    }

    public void setPortNumbers(IntWrapper inIntWrapper, IntWrapper outIntWrapper) {
        guiNode.setPortNumbers(inIntWrapper, outIntWrapper);
    }

    public void createPlayerPortFieldMap(int nodeIndex, PortFieldMap inportFieldMap, PortFieldMap outportFieldMap) {
        // The node index and both maps are passed through unchanged for the delegate to fill.
        guiNode.createPlayerPortFieldMap(nodeIndex, inportFieldMap, outportFieldMap);
    }

    public void setGUIName(String name) {
        guiNode.setGUIName(name);
    }

    public String getGUIName() {
        return guiNode.getGUIName();
    }

    public boolean isVisiblyMarked() {
        return guiNode.isVisiblyMarked();
    }

    public void setVisiblyMarked(boolean visiblyMarked) {
        guiNode.setVisiblyMarked(visiblyMarked);
    }

    public NodePortEventSpec[][] getOutportListing() {
        return guiNode.getOutportListing();
    }

    public GUINode getTouchSensor() {
        return guiNode.getTouchSensor();
    }

    public boolean hasChildrenField() {
        return guiNode.hasChildrenField();
    }

}
