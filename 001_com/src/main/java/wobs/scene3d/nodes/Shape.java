/*
 * Represents a shape node in the 3D scene: field storage comes from X3DShapeNode, and the GUINode
 * behaviour is supplied by a GUINodeImpl that this class wraps. The constructor builds that
 * delegate around this node and the two port hashes. Every GUINode method then forwards to the
 * delegate, so the GUI state lives there and not in this class. The integer constants give the
 * slot of each field in the array handed to the constructor. The copy methods rebuild that array
 * and call the two-argument constructor, so each copy gets a fresh delegate with null port
 * storage.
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
import wobs.scene3d.player.X3DField;
import wobs.scene3d.player.X3DNode;
import wobs.scene3d.player.X3DShapeNode;
import wobs.scene3d.util.IntWrapper;

public class Shape extends X3DShapeNode implements GUINode {
   
    /**
     * Delegate that holds the GUI-side state. Only the constructor assigns it, and every
     * forwarding method below depends on it being set.
     */
    private GUINode guiNode;
    /**
     * Slot indices into the fields array: appearance is slot 0 and show is slot 5, so callers must
     * build the array in this order.
     */
    public static final int appearance = 0;
    public static final int geometry = 1;
    public static final int bboxCenter = 2;
    public static final int bboxSize = 3;
    public static final int collisionMethod = 4;
    public static final int show = 5;
    /**
     * Count of field slots, one past the highest index (5 + 1 = 6).
     */
    public static final int nrOfFields = 6;
    
    /**
     * The fields go to the superclass first. The delegate is then built with this node and the two
     * hashes, which are null when the short constructor is used.
     */
    public Shape(String nodeName, X3DField[] fields, Hash inportStorage, Hash outportStorage) {
        super(nodeName, fields);
        guiNode = new GUINodeImpl(this,inportStorage, outportStorage);
    }
    
    public Shape(String nodeName, X3DField[] fields) {
        // Shorthand with null inport and outport storage; clone and createUSEInstance both use it.
        this(nodeName, fields, null, null);
    }

    public Object clone(){
        // Each field is cloned and cast to GUIField, so a field whose clone is not a GUIField
        // throws ClassCastException. The copy keeps the name but gets a new delegate.
        GUIField[] fields = new GUIField[this.getFieldsCount()];
        for(int i=0; i<this.getFieldsCount(); i++)
            fields[i] = (GUIField)this.getField(i).clone();
        
        return new Shape(this.getName(), fields);
    }
    
    public X3DNode createUSEInstance(){
        // The array is declared as X3DField but created as GUIField[], so storing a USE instance
        // that is not a GUIField throws ArrayStoreException.
        X3DField[] fields = new GUIField[this.getFieldsCount()];
        for(int i=0; i<this.getFieldsCount(); i++)
            fields[i] = this.getField(i).createUSEInstance();
        return new Shape(this.getName(), fields);
    }

    public String toString() {
        // The text comes from the delegate, so any superclass toString is bypassed.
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
        // Any exception the delegate throws while writing passes straight to the caller.
        guiNode.writeGUIData(dataOutputStream, guiw3FFileWriter);
    }

    public void readGUIData(DataInputStream dataInputStream, Scene3DProperties properties, GUIParser guiParser) throws Exception {
        guiNode.readGUIData(dataInputStream, properties, guiParser);
    }

    public Hash getOutportStorage() {
        return guiNode.getOutportStorage();
    }

    public void replaceGUIData(GUINode guiNodeIntf) {
        // The argument is handed to the delegate; the guiNode field itself keeps pointing at the
        // same delegate.
        guiNode.replaceGUIData(guiNodeIntf);
    }

    public boolean hasConnectedPorts() {
        return guiNode.hasConnectedPorts();
    }

    public void setPortNumbers(IntWrapper inIntWrapper, IntWrapper outIntWrapper) {
        guiNode.setPortNumbers(inIntWrapper, outIntWrapper);
    }

    public void createPlayerPortFieldMap(int nodeIndex, PortFieldMap inportFieldMap, PortFieldMap outportFieldMap) {
        // nodeIndex and both maps are passed on unchanged, so the delegate alone decides what goes
        // into them.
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
