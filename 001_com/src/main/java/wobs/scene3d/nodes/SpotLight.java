/*
 * Represents a spot light node. X3DLightNode, built with the fixed value 43, stores its ten
 * fields, and a wrapped GUINodeImpl provides the GUINode behaviour. The constructor creates the
 * delegate after the superclass is set up, and every interface method below forwards to it, so the
 * GUI and port state belongs to that object. The constants name each field's slot in the fields
 * array. Copies rebuild the array and use the short constructor, so they get fresh delegates with
 * null port storage.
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
import wobs.scene3d.player.X3DLightNode;
import wobs.scene3d.player.X3DNode;
import wobs.scene3d.util.IntWrapper;

public class SpotLight extends X3DLightNode implements GUINode {

    /**
     * GUI delegate, set once during construction and used by every GUINode method below.
     */
    private GUINode guiNode;
    /**
     * Array positions of the fields, from ambientIntensity at 0 through radius at 9; the fields
     * array must follow this order.
     */
    public static final int ambientIntensity = 0;
    public static final int attenuation = 1;
    public static final int beamWidth = 2;
    public static final int color = 3;
    public static final int cutOffAngle = 4;
    public static final int direction = 5;
    public static final int intensity = 6;
    public static final int location = 7;
    public static final int on = 8;
    public static final int radius = 9;
    /**
     * Ten slots: the highest index 9 plus one.
     */
    public static final int nrOfFields = 10;
    
    public SpotLight(String nodeName, X3DField[] fields, Hash inportStorage, Hash outportStorage) {
        // The superclass receives the name, the value 43 and the fields. The delegate is then made
        // with this node and the two hashes, which may be null.
        super(nodeName, 43, fields);
        guiNode = new GUINodeImpl(this, inportStorage, outportStorage);
    }
    
    public SpotLight(String nodeName, X3DField[] fields) {
        // Passes null port storage to the delegate; clone and createUSEInstance build through
        // here.
        this(nodeName, fields, null, null);
    }
       
    public Object clone(){
        // Clones each of the getFieldsCount() fields and casts it to GUIField. A clone of any
        // other type throws ClassCastException before the new node is built.
        GUIField[] fields = new GUIField[this.getFieldsCount()];
        for(int i=0; i<this.getFieldsCount(); i++)
            fields[i] = (GUIField)this.getField(i).clone();
        
        return new SpotLight(this.getName(), fields);
    }
    
    public X3DNode createUSEInstance(){
        // Because the array is really GUIField[], a USE instance that is not a GUIField fails with
        // ArrayStoreException.
        X3DField[] fields = new GUIField[this.getFieldsCount()];
        for(int i=0; i<this.getFieldsCount(); i++)
            fields[i] = this.getField(i).createUSEInstance();
        return new SpotLight(this.getName(), fields);
    }
    
    public String toString() {
        // Text comes from the delegate instead of the superclass.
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
        // The delegate's exceptions are passed on without handling.
        guiNode.writeGUIData(dataOutputStream, guiw3FFileWriter);
    }

    public void readGUIData(DataInputStream dataInputStream, Scene3DProperties properties, GUIParser guiParser) throws Exception {
        guiNode.readGUIData(dataInputStream, properties, guiParser);
    }

    public Hash getOutportStorage() {
        return guiNode.getOutportStorage();
    }

    public void replaceGUIData(GUINode guiNodeIntf) {
        // The guiNode reference is kept; only the delegate's own data changes.
        guiNode.replaceGUIData(guiNodeIntf);
    }

    public boolean hasConnectedPorts() {
        return guiNode.hasConnectedPorts();
    }

    public void setPortNumbers(IntWrapper inIntWrapper, IntWrapper outIntWrapper) {
        guiNode.setPortNumbers(inIntWrapper, outIntWrapper);
    }

    public void createPlayerPortFieldMap(int nodeIndex, PortFieldMap inportFieldMap, PortFieldMap outportFieldMap) {
        // The index and both maps are forwarded as given, and the delegate fills them.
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
        // Returns the delegate's result directly.
        return guiNode.getTouchSensor();
    }

    public boolean hasChildrenField() {
        return guiNode.hasChildrenField();
    }

}
