/*
 * Represents a switch node with two fields, choice and whichChoice, held by X3DDefaultNode and
 * created with the fixed value 44. GUINode support comes from a GUINodeImpl built in the
 * constructor and reached only through the forwarding methods. The index constants fix which slot
 * of the fields array holds each field. Copies are built by rebuilding the field array and calling
 * the two-argument constructor, which gives them a new delegate with null port storage.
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

public class Switch extends X3DDefaultNode implements GUINode {
    
    /**
     * Delegate holding the GUI and port state; assigned once in the constructor.
     */
    private GUINode guiNode;
    /**
     * choice is slot 0 and whichChoice is slot 1 of the fields array.
     */
    public static final int choice = 0;
    public static final int whichChoice = 1;
    /**
     * Two slots, so the fields array has length 2.
     */
    public static final int nrOfFields = 2;
    
    public Switch(String nodeName, X3DField[] fields, Hash inportStorage, Hash outportStorage) {
        // The name, the value 44 and the fields go to the superclass before the delegate is
        // created around this node.
        super(nodeName, 44, fields);
        guiNode = new GUINodeImpl(this, inportStorage, outportStorage);
    }
    
    public Switch(String nodeName, X3DField[] fields) {
        // Uses null for both port hashes; the copy methods call this.
        this(nodeName, fields, null, null);
    }
        
    public Object clone(){
        // The array has one entry per field. Each cloned field must be a GUIField or the cast
        // throws ClassCastException.
        GUIField[] fields = new GUIField[this.getFieldsCount()];
        for(int i=0; i<this.getFieldsCount(); i++)
            fields[i] = (GUIField)this.getField(i).clone();
        
        return new Switch(this.getName(), fields);
    }
    
    public X3DNode createUSEInstance(){
        // Declared as X3DField[] but created as GUIField[], so a non-GUIField USE instance
        // triggers ArrayStoreException.
        X3DField[] fields = new GUIField[this.getFieldsCount()];
        for(int i=0; i<this.getFieldsCount(); i++)
            fields[i] = this.getField(i).createUSEInstance();
        return new Switch(this.getName(), fields);
    }
    
    public String toString() {
        // The delegate's text replaces the superclass description.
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
        // Exceptions from writing are not caught and reach the caller.
        guiNode.writeGUIData(dataOutputStream, guiw3FFileWriter);
    }

    public void readGUIData(DataInputStream dataInputStream, Scene3DProperties properties, GUIParser guiParser) throws Exception {
        guiNode.readGUIData(dataInputStream, properties, guiParser);
    }

    public Hash getOutportStorage() {
        return guiNode.getOutportStorage();
    }

    public void replaceGUIData(GUINode guiNodeIntf) {
        // The delegate handles the replacement, while this node's delegate reference stays fixed.
        guiNode.replaceGUIData(guiNodeIntf);
    }

    public boolean hasConnectedPorts() {
        return guiNode.hasConnectedPorts();
    }

    public void setPortNumbers(IntWrapper inIntWrapper, IntWrapper outIntWrapper) {
        guiNode.setPortNumbers(inIntWrapper, outIntWrapper);
    }

    public void createPlayerPortFieldMap(int nodeIndex, PortFieldMap inportFieldMap, PortFieldMap outportFieldMap) {
        // The maps and index pass through untouched.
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
        // Returns whatever the delegate reports.
        return guiNode.hasChildrenField();
    }

}
