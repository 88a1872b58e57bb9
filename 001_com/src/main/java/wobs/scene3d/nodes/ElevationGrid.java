/*
 * Describes a thirteen-field grid node that is kept in X3DDefaultNode and exposed to the GUI
 * through a wrapped GUINodeImpl, which receives each GUI call made on it here. Field slots are
 * fixed by the constants, from color at 0 to zSpacing at 12. Construction order matters: the
 * superclass is built with the literal 15 and the fields, and then the helper is created around
 * this node. clone and createUSEInstance produce new grids of the same name from per-field copies,
 * without the original port maps.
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

public class ElevationGrid extends X3DDefaultNode implements GUINode{

    /**
     * Thirteen consecutive slots. nrOfFields is 13, so valid slots are 0 to 12.
     */
    public static final int color = 0;
    public static final int normal = 1;
    public static final int texCoord = 2;
    public static final int height = 3;
    public static final int ccw = 4;
    public static final int colorPerVertex = 5;
    public static final int creaseAngle = 6;
    public static final int normalPerVertex = 7;
    public static final int solid = 8;
    public static final int xDimension = 9;
    public static final int xSpacing = 10;
    public static final int zDimension = 11;
    public static final int zSpacing = 12;
    public static final int nrOfFields = 13;
    private GUINode guiNode;


    
    public ElevationGrid(String instanceName, X3DField[] initialFields, Hash inportFieldMap, Hash outportFieldMap){
        // The superclass call must come first, so the helper is created only after the fields are
        // handed over.
        super(instanceName,15,initialFields);
        guiNode = new GUINodeImpl(this,inportFieldMap, outportFieldMap);
    }

    public ElevationGrid(String instanceName, X3DField[] initialFields){
        // Used by both copy methods, so copies carry null inport and outport maps.
        this(instanceName, initialFields, null, null);        
    }

    public Object clone(){
        // The array length follows getFieldsCount(), not nrOfFields, so clone copies however many
        // fields the node actually holds.
        GUIField fields[] = new GUIField[getFieldsCount()];
        for ( int i = 0; i < getFieldsCount(); i++ ){
            fields[i] = (GUIField)getField(i).clone();       
        }
        return new ElevationGrid(getName(),fields);
    }

    public X3DNode createUSEInstance(){
        // Each element must be a GUIField, because the array was allocated as GUIField[] and a
        // mismatched store throws ArrayStoreException.
        X3DField fields[] = new GUIField[getFieldsCount()];
        for ( int i = 0; i < getFieldsCount(); i++ ){
            fields[i] = getField(i).createUSEInstance();       
        }
        // For instance, a grid with 13 fields returns a new ElevationGrid whose 13 slots hold each
        // field's USE instance.
        return new ElevationGrid(getName(),fields);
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
        // props is passed straight to the helper, which creates any exported ports.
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
        // Exceptions from the helper's parsing propagate to the caller unchanged.
        guiNode.readGUIData(in, props, parser);
    }
    public Hash getOutportStorage(){
        return guiNode.getOutportStorage();
    }
    public void replaceGUIData(GUINode source){
        // The GUI data is taken from source by the helper, and this method adds no type check of
        // its own.
        guiNode.replaceGUIData(source);
    }
    public boolean hasConnectedPorts(){
        return guiNode.hasConnectedPorts();
    }
    public void setPortNumbers(IntWrapper inp, IntWrapper outp){
        // The counters are the same IntWrapper objects the caller holds.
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
        // The marking flag lives in the helper, and setVisiblyMarked writes the same flag.
        return guiNode.isVisiblyMarked();
    }

    public void setVisiblyMarked(boolean visiblyMarked) {
        guiNode.setVisiblyMarked(visiblyMarked);
    }

    public NodePortEventSpec[][] getOutportListing(){
        return guiNode.getOutportListing();
    }
    public GUINode getTouchSensor(){
        // Returns the helper's result as is, null included.
        return guiNode.getTouchSensor();
    }
    public boolean hasChildrenField(){
        // Forwarded directly. No slot among this grid's constants is named children.
        return guiNode.hasChildrenField();
    }
}
