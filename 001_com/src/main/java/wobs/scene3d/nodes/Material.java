/*
 * A scene node with twelve field slots kept in X3DDefaultNode, created with the fixed value 25,
 * and a GUINodeImpl delegate that handles printing, port listing, port export, GUI naming and
 * marking, and reading and writing GUI data. The constructor must set up the superclass before it
 * builds the delegate around this node. The two copy methods differ only in how each field is
 * copied, cloned or turned into a USE instance. Both then build a new node whose delegate starts
 * with null port hashes.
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

public class Material
    extends X3DDefaultNode
    implements GUINode
{
    /**
     * The constants run 0 to 11 in declaration order, and nrOfFields is 12, one past the last, so
     * each fits as a position in an array of nrOfFields entries.
     */
    public static final int ambientIntensity=0;

    public static final int diffuseColor=1;
    public static final int specularColor=2;
    public static final int emissiveColor=3;
    public static final int shininess=4;
    public static final int transparency=5;
    public static final int reflectionMap=6;
    public static final int textureOpacity=7;
    public static final int renderMethod=8;
    public static final int opacityMapAmount=9;
    public static final int bumpMapAmount=10;
    public static final int shininessMapAmount=11;
    public static final int nrOfFields=12;

    /**
     * Created once in the constructor and then only read. Every GUINode method and toString go
     * through it.
     */
    private GUINode guiDelegate;

    /**
     * super(name,25,values) runs first, so the delegate sees the stored name and fields. inport
     * and outport may be null.
     */
    public Material(String name, X3DField[] values, Hash inport, Hash outport)
    {
        super(name,25,values);
        guiDelegate=new GUINodeImpl(this,inport,outport);
    }
    
    public Material(String name, X3DField[] values)
    {
	// Passes null for both port hashes. This is the constructor the copy methods use.
	this(name,values,null,null);
    }
    
    /* copies this node with cloned fields */
    public Object clone()
    {
        // The array length follows getFieldsCount(), not nrOfFields. Each clone must be a
        // GUIField: the cast throws ClassCastException otherwise, and the GUIField[] array rejects
        // any other element type with ArrayStoreException.
        X3DField[] values = new GUIField[getFieldsCount()];
        
        for( int i = 0; i < getFieldsCount(); i++ )
            values[i] = (GUIField)getField( i ).clone();

        // The copy receives the cloned fields and its own new delegate with null ports. This
        // node's GUI name, marking and exported ports are not copied by this method.
        Material clonedMaterial=new Material( getName(),
	    values);
        return clonedMaterial;
    }

    public X3DNode createUSEInstance()
    {
        // Each field decides what its USE instance shares with the original, so the new node
        // shares exactly what those instances share.
        X3DField[] values = new GUIField[getFieldsCount()];
        
        for( int i = 0; i < getFieldsCount(); i++ )
            values[i]=getField(i).createUSEInstance();

        // A separate delegate is made for the USE node, so GUI state set on it later does not pass
        // through this node's delegate.
        return new Material( getName(),values);
    }

    /**
     * The text comes from the delegate.
     */
    public String toString(){ return guiDelegate.toString();}
    public void print(PrintStream os){guiDelegate.print(os);}
    
    public NodePortEventSpec[][] getInportListing(){return guiDelegate.getInportListing();}
    public void setPortsExported(boolean yes) {guiDelegate.setPortsExported(yes);}
    public void createExportedPorts(Scene3DProperties props) {guiDelegate.createExportedPorts(props);}
    public Hash getInportStorage() {return guiDelegate.getInportStorage();}
    public boolean isPortsExported() { return guiDelegate.isPortsExported();}
    
    /**
     * Writes the GUI data through the GUI delegate.
     */
    public void writeGUIData(DataOutputStream os, GUIW3FFileWriter wr) throws Exception 
    {guiDelegate.writeGUIData(os,wr);}
    
    /**
     * Reads the GUI data through the GUI delegate.
     */
    public void readGUIData(DataInputStream is, Scene3DProperties props, GUIParser pd) throws Exception 
    {guiDelegate.readGUIData(is,props,pd);}
    
    public Hash getOutportStorage(){return guiDelegate.getOutportStorage();}

    public void replaceGUIData(GUINode guiTargetNode){guiDelegate.replaceGUIData(guiTargetNode);}
    
    
    public boolean hasConnectedPorts() {return guiDelegate.hasConnectedPorts();}

    /**
     * sets the inport and outport numbers
     */
    public void setPortNumbers(IntWrapper nrOfInports, IntWrapper nrOfOutports){guiDelegate.setPortNumbers(nrOfInports,nrOfOutports);}

    /**
     * fills the player inport and outport maps
     */
    public void createPlayerPortFieldMap(
	int playerNodeIndex,
	PortFieldMap inportMap, PortFieldMap outportMap)
    {guiDelegate.createPlayerPortFieldMap(playerNodeIndex,inportMap,outportMap);}

    public void setGUIName(String name) {guiDelegate.setGUIName(name);}
    public String getGUIName() {return guiDelegate.getGUIName();}
    public boolean isVisiblyMarked() {return guiDelegate.isVisiblyMarked();}
    public void setVisiblyMarked(boolean yes) {guiDelegate.setVisiblyMarked(yes);}
    
    public NodePortEventSpec[][] getOutportListing(){return guiDelegate.getOutportListing();}

    public GUINode getTouchSensor() {return guiDelegate.getTouchSensor();}    
    public boolean hasChildrenField() {return guiDelegate.hasChildrenField();}
}
