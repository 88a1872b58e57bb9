/*
 * Defines a five-field light node that extends X3DLightNode rather than X3DDefaultNode, while an
 * owned GUINodeImpl serves its GUINode side. The constructors pass the name, the literal 14 and
 * the fields up, then attach the helper with this node and any port maps. clone and
 * createUSEInstance each build a field array from the existing fields and construct a new
 * DirectionalLight with the same name.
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

public class DirectionalLight extends X3DLightNode implements GUINode{

    /**
     * ambientIntensity through on take slots 0 to 4, and nrOfFields (5) counts them.
     */
    public static final int ambientIntensity = 0;
    public static final int color = 1;
    public static final int direction = 2;
    public static final int intensity = 3;
    public static final int on = 4;
    public static final int nrOfFields = 5;
    /**
     * Assigned once in the constructor. All GUINode methods below depend on it being set.
     */
    private GUINode guiNode;


    
    public DirectionalLight(String instanceName, X3DField[] initialFields, Hash inportFieldMap, Hash outportFieldMap){
        // The superclass is built first with the literal 14 and the fields, and the helper second.
        super(instanceName,14,initialFields);
        guiNode = new GUINodeImpl(this,inportFieldMap, outportFieldMap);
    }

    public DirectionalLight(String instanceName, X3DField[] initialFields){
        // Leaves both port maps null.
        this(instanceName, initialFields, null, null);        
    }

    public Object clone(){
        GUIField fields[] = new GUIField[getFieldsCount()];
        for ( int i = 0; i < getFieldsCount(); i++ ){
            fields[i] = (GUIField)getField(i).clone();       
        }
        // For example, five fields produce a five-element GUIField array of clones, passed to a
        // new light with the same name and null port maps.
        return new DirectionalLight(getName(),fields);
    }

    public X3DNode createUSEInstance(){
        X3DField fields[] = new GUIField[getFieldsCount()];
        for ( int i = 0; i < getFieldsCount(); i++ ){
            fields[i] = getField(i).createUSEInstance();       
        }
        return new DirectionalLight(getName(),fields);
    }


    public String toString(){
        return guiNode.toString();
    }
    public void print(PrintStream ps){
        // The output format is entirely the helper's, and nothing is added for the light.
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
        // Reading and writing both go through the helper, so the layout of GUI data in the stream
        // is decided there, not here.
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
        // Both wrapper objects go to the helper unchanged.
        guiNode.setPortNumbers(inp, outp);
    }
    public void createPlayerPortFieldMap(int portNumberOffset, PortFieldMap inMap, PortFieldMap outMap){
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
        return guiNode.getTouchSensor();
    }
    public boolean hasChildrenField(){
        // The answer comes from the helper. No children slot appears among this class's constants.
        return guiNode.hasChildrenField();
    }
}
