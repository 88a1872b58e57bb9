/*
 * Represents a sphere node with a single radius field, stored by X3DDefaultNode and created with
 * the fixed value 41. GUI features come from a GUINodeImpl that the constructor builds around this
 * node and two port hashes. Every GUINode method simply passes its call to that delegate. Copies
 * are made by rebuilding the field array and calling the two-argument constructor, so they start
 * with a new delegate and null port storage.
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

public class Sphere extends X3DDefaultNode implements GUINode {
    
    /**
     * Holds the GUI delegate, assigned once in the constructor; all forwarding below depends on
     * it.
     */
    private GUINode guiNode;

    /**
     * The only field lives in slot 0 of the fields array.
     */
    public static final int radius = 0;
    /**
     * One slot, so a fields array for this node has length 1.
     */
    public static final int nrOfFields = 1;
    
    public Sphere(String nodeName, X3DField[] fields, Hash inportStorage, Hash outportStorage) {
        // The superclass is given the name, the value 41 and the fields before the delegate is
        // created with this node.
        super(nodeName, 41, fields);
        guiNode = new GUINodeImpl(this, inportStorage, outportStorage);
    }
    
    public Sphere(String nodeName, X3DField[] fields) {
        // Passes null for both port hashes; the copy methods rely on this.
        this(nodeName, fields, null, null);
    }
    
    public Object clone(){
        // Sized by getFieldsCount(), so an empty node yields an empty array. Each clone is cast to
        // GUIField, and any other type throws ClassCastException.
        GUIField[] fields = new GUIField[this.getFieldsCount()];
        for(int i=0; i<this.getFieldsCount(); i++)
            fields[i] = (GUIField)this.getField(i).clone();
        
        return new Sphere(this.getName(), fields);
    }
    
    public X3DNode createUSEInstance(){
        // The element type at runtime is GUIField, so any USE instance of another X3DField type
        // causes ArrayStoreException.
        X3DField[] fields = new GUIField[this.getFieldsCount()];
        for(int i=0; i<this.getFieldsCount(); i++)
            fields[i] = this.getField(i).createUSEInstance();
        return new Sphere(this.getName(), fields);
    }
    
    public String toString() {
        // Uses the delegate's text rather than the superclass's.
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
        // Exceptions from the delegate's write propagate unchanged.
        guiNode.writeGUIData(dataOutputStream, guiw3FFileWriter);
    }

    public void readGUIData(DataInputStream dataInputStream, Scene3DProperties properties, GUIParser guiParser) throws Exception {
        guiNode.readGUIData(dataInputStream, properties, guiParser);
    }

    public Hash getOutportStorage() {
        return guiNode.getOutportStorage();
    }

    public void replaceGUIData(GUINode guiNodeIntf) {
        // The delegate applies the replacement, while this node's guiNode reference stays the
        // same.
        guiNode.replaceGUIData(guiNodeIntf);
    }

    public boolean hasConnectedPorts() {
        return guiNode.hasConnectedPorts();
    }

    public void setPortNumbers(IntWrapper inIntWrapper, IntWrapper outIntWrapper) {
        guiNode.setPortNumbers(inIntWrapper, outIntWrapper);
    }

    public void createPlayerPortFieldMap(int nodeIndex, PortFieldMap inportFieldMap, PortFieldMap outportFieldMap) {
        // The index and maps are handed over as given.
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
        // Whatever the delegate returns is passed back as-is, including null if it has none.
        return guiNode.getTouchSensor();
    }

    public boolean hasChildrenField() {
        return guiNode.hasChildrenField();
    }

}
