/*
 * Models a five-field scene node whose field storage lives in X3DDefaultNode. Its editor-facing
 * behaviour (port listings, export flags, naming, marking and binary GUI data) is handled by a
 * GUINodeImpl it owns. Construction runs the superclass first and then wraps this node in the
 * helper, and each GUI method here only forwards to that helper. Copies come from clone, which
 * calls clone on every field, and from createUSEInstance, which asks each field for its own USE
 * form.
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

public class Cylinder extends X3DDefaultNode implements GUINode{

    /**
     * Five consecutive slots from 0 to 4. nrOfFields is 5, one past top.
     */
    public static final int bottom = 0;
    public static final int height = 1;
    public static final int radius = 2;
    public static final int side = 3;
    public static final int top = 4;
    public static final int nrOfFields = 5;
    private GUINode guiNode;


    
    public Cylinder(String instanceName, X3DField[] initialFields, Hash inportFieldMap, Hash outportFieldMap){
        // Hands the literal 12 to the superclass together with the field array before the helper
        // exists.
        super(instanceName,12,initialFields);
        guiNode = new GUINodeImpl(this,inportFieldMap, outportFieldMap);
    }

    public Cylinder(String instanceName, X3DField[] initialFields){
        // clone and createUSEInstance use this shorthand, so both port maps become null.
        this(instanceName, initialFields, null, null);        
    }

    public Object clone(){
        GUIField fields[] = new GUIField[getFieldsCount()];
        for ( int i = 0; i < getFieldsCount(); i++ ){
            fields[i] = (GUIField)getField(i).clone();       
        }
        // Nothing held by guiNode is passed to the copy. Only the name and freshly cloned fields
        // carry over.
        return new Cylinder(getName(),fields);
    }

    public X3DNode createUSEInstance(){
        X3DField fields[] = new GUIField[getFieldsCount()];
        for ( int i = 0; i < getFieldsCount(); i++ ){
            fields[i] = getField(i).createUSEInstance();       
        }
        // For example, a Cylinder holding five fields yields a new Cylinder under the same name
        // whose five slots hold each field's USE instance.
        return new Cylinder(getName(),fields);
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
        // Any exception the helper throws while writing propagates unchanged, and nothing is
        // written here before or after.
        guiNode.writeGUIData(out, writer);
    }
    public void readGUIData(DataInputStream in, Scene3DProperties props, GUIParser parser) throws Exception{
        guiNode.readGUIData(in, props, parser);
    }
    public Hash getOutportStorage(){
        return guiNode.getOutportStorage();
    }
    public void replaceGUIData(GUINode source){
        // source is forwarded as is, with no check here that it is a Cylinder.
        guiNode.replaceGUIData(source);
    }
    public boolean hasConnectedPorts(){
        return guiNode.hasConnectedPorts();
    }
    public void setPortNumbers(IntWrapper inp, IntWrapper outp){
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
        return guiNode.hasChildrenField();
    }
}
