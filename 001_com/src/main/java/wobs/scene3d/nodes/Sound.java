/*
 * Represents a sound node. Field storage comes from X3DDefaultNode, built with the fixed value 40,
 * and GUINode support comes from a wrapped GUINodeImpl. Each GUINode method forwards directly to
 * that delegate, so names, markings and port data are held there rather than in this class. The
 * index constants tell callers which slot of the fields array holds which property. clone and
 * createUSEInstance rebuild the array field by field and go through the short constructor, which
 * passes null port storage to the new delegate.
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

public class Sound extends X3DDefaultNode implements GUINode {
    
    /**
     * GUI delegate, set once in the constructor; every method below that deals with ports or GUI
     * data depends on it.
     */
    private GUINode guiNode;
    /**
     * Positions in the fields array, from direction at 0 through spatialize at 9; the array passed
     * in must follow this order.
     */
    public static final int direction = 0;
    public static final int intensity = 1;
    public static final int location = 2;
    public static final int maxBack = 3;
    public static final int maxFront = 4;
    public static final int minBack = 5;
    public static final int minFront = 6;
    public static final int priority = 7;
    public static final int source = 8;
    public static final int spatialize = 9;
    /**
     * Total number of slots: the highest index plus one, 9 + 1 = 10.
     */
    public static final int nrOfFields = 10;
    
    public Sound(String nodeName, X3DField[] fields, Hash inportStorage, Hash outportStorage){
        // The superclass gets the name, the value 40 and the fields before the delegate exists, so
        // the delegate is created around an already initialised node.
        super(nodeName, 40, fields);
        guiNode = new GUINodeImpl(this, inportStorage, outportStorage);
    }
    
    public Sound(String nodeName, X3DField[] fields) {
        // Null inport and outport hashes are passed on to the delegate; both copy methods use this
        // form.
        this(nodeName, fields, null, null);
    }
        
    public Object clone(){
        // The copy array has exactly getFieldsCount() entries. Each cloned field is cast to
        // GUIField, which throws ClassCastException for any other type.
        GUIField[] fields = new GUIField[this.getFieldsCount()];
        for(int i=0; i<this.getFieldsCount(); i++)
            fields[i] = (GUIField)this.getField(i).clone();
        
        return new Sound(this.getName(), fields);
    }
    
    public X3DNode createUSEInstance(){
        // The runtime type is GUIField[], so a USE instance that is not a GUIField raises
        // ArrayStoreException when stored.
        X3DField[] fields = new GUIField[this.getFieldsCount()];
        for(int i=0; i<this.getFieldsCount(); i++)
            fields[i] = this.getField(i).createUSEInstance();
        return new Sound(this.getName(), fields);
    }
    
    public String toString() {
        // Returns the delegate's text, not a superclass description.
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
        // Checked exceptions from the delegate are not caught here.
        guiNode.writeGUIData(dataOutputStream, guiw3FFileWriter);
    }

    public void readGUIData(DataInputStream dataInputStream, Scene3DProperties properties, GUIParser guiParser) throws Exception {
        guiNode.readGUIData(dataInputStream, properties, guiParser);
    }

    public Hash getOutportStorage() {
        return guiNode.getOutportStorage();
    }

    public void replaceGUIData(GUINode guiNodeIntf) {
        // Only the delegate's contents are affected; this node keeps its own delegate reference.
        guiNode.replaceGUIData(guiNodeIntf);
    }

    public boolean hasConnectedPorts() {
        return guiNode.hasConnectedPorts();
    }

    public void setPortNumbers(IntWrapper inIntWrapper, IntWrapper outIntWrapper) {
        guiNode.setPortNumbers(inIntWrapper, outIntWrapper);
    }

    public void createPlayerPortFieldMap(int nodeIndex, PortFieldMap inportFieldMap, PortFieldMap outportFieldMap) {
        // Both port maps and the index go through untouched, so filling them is the delegate's
        // job.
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
