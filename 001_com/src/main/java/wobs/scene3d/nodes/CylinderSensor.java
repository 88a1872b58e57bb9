/*
 * Provides a nine-field scene node that inherits field handling from X3DDefaultNode. It satisfies
 * GUINode by delegating its GUI methods to one GUINodeImpl created in the constructor. The helper
 * is given this node together with the inport and outport hashes, so port listings, exported-port
 * creation and player port-field maps are all worked out there against the same node. Copies made
 * by clone or createUSEInstance get a helper built without those hashes.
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

public class CylinderSensor extends X3DDefaultNode implements GUINode{

    /**
     * Indices run from 0 to 8 and nrOfFields is 9, so the constants stay consecutive with
     * nrOfFields as their count.
     */
    public static final int autoOffset = 0;
    public static final int diskAngle = 1;
    public static final int enabled = 2;
    public static final int maxAngle = 3;
    public static final int minAngle = 4;
    public static final int offset = 5;
    public static final int active = 6;
    public static final int rotation = 7;
    public static final int trackPoint = 8;
    public static final int nrOfFields = 9;
    /**
     * The only per-instance state declared here. Everything GUI-related is reached through it.
     */
    private GUINode guiNode;


    
    public CylinderSensor(String instanceName, X3DField[] initialFields, Hash inportFieldMap, Hash outportFieldMap){
        // guiNode stays null until the next line, so none of the forwarding methods can be used
        // while the superclass constructor runs.
        super(instanceName,13,initialFields);
        guiNode = new GUINodeImpl(this,inportFieldMap, outportFieldMap);
    }

    public CylinderSensor(String instanceName, X3DField[] initialFields){
        this(instanceName, initialFields, null, null);        
    }

    public Object clone(){
        // getFieldsCount() sizes the array. With zero fields the loop is skipped and the copy gets
        // an empty array.
        GUIField fields[] = new GUIField[getFieldsCount()];
        for ( int i = 0; i < getFieldsCount(); i++ ){
            fields[i] = (GUIField)getField(i).clone();       
        }
        return new CylinderSensor(getName(),fields);
    }

    public X3DNode createUSEInstance(){
        // The array is declared as X3DField[] but allocated as GUIField[], and Java checks that
        // element type on every store.
        X3DField fields[] = new GUIField[getFieldsCount()];
        for ( int i = 0; i < getFieldsCount(); i++ ){
            fields[i] = getField(i).createUSEInstance();       
        }
        return new CylinderSensor(getName(),fields);
    }


    public String toString(){
        return guiNode.toString();
    }
    public void print(PrintStream ps){
        guiNode.print(ps);
    }
    public NodePortEventSpec[][] getInportListing(){
        return guiNode.getInportListing();
    }
    public void setPortsExported(boolean b){
        guiNode.setPortsExported(b);
    }
    public void createExportedPorts(Scene3DProperties props){
        guiNode.createExportedPorts(props);
    }
    public Hash getInportStorage(){
        return guiNode.getInportStorage();
    }
    public boolean isPortsExported(){
        return guiNode.isPortsExported();
    }
    public void writeGUIData(DataOutputStream out, GUIW3FFileWriter writer) throws Exception{
        guiNode.writeGUIData(out, writer);
    }
    public void readGUIData(DataInputStream in, Scene3DProperties props, GUIParser parser) throws Exception{
        guiNode.readGUIData(in, props, parser);
    }
    public Hash getOutportStorage(){
        return guiNode.getOutportStorage();
    }
    public void replaceGUIData(GUINode source){
        guiNode.replaceGUIData(source);
    }
    public boolean hasConnectedPorts(){
        return guiNode.hasConnectedPorts();
    }
    public void setPortNumbers(IntWrapper inp, IntWrapper outp){
        // The same two IntWrapper objects are handed on to the helper.
        guiNode.setPortNumbers(inp, outp);
    }
    public void createPlayerPortFieldMap(int portNumberOffset, PortFieldMap inMap, PortFieldMap outMap){
        // portNumberOffset and both maps pass through unchanged, so any offsetting happens in the
        // helper.
        guiNode.createPlayerPortFieldMap(portNumberOffset, inMap, outMap);
    }
    public void setGUIName(String name){
        guiNode.setGUIName(name);
    }
    public String getGUIName(){
        return guiNode.getGUIName();
    }
    public boolean isVisiblyMarked() {
        return guiNode.isVisiblyMarked();
    }

    public void setVisiblyMarked(boolean visiblyMarked) {
        guiNode.setVisiblyMarked(visiblyMarked);
    }

    public NodePortEventSpec[][] getOutportListing(){
        return guiNode.getOutportListing();
    }
    public GUINode getTouchSensor(){
        // Whatever the helper returns is passed back, null included.
        return guiNode.getTouchSensor();
    }
    public boolean hasChildrenField(){
        return guiNode.hasChildrenField();
    }
}
