/*
 * A scene node whose four fields are held by X3DDefaultNode, created with the fixed value 57,
 * while a GUINodeImpl delegate answers every GUINode call. Construction sets up the superclass
 * first and then the delegate, which receives this node together with optional inport and outport
 * hashes. clone and createUSEInstance each rebuild the field array element by element and create a
 * new node, and so a new delegate, through the two-argument constructor.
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

public class Interpolator
    extends X3DDefaultNode
    implements GUINode
{
    /**
     * The constants run 0 to 3 in order, and nrOfFields is 4, one more than the last.
     */
    public static final int fraction=0;

    public static final int key=1;
    public static final int keyValue=2;
    public static final int value=3;
    public static final int nrOfFields=4;

    /**
     * The delegate is created in the constructor and never replaced. toString, print and all port
     * and GUI methods read from it.
     */
    private GUINode guiDelegate;

    /**
     * Creating the delegate after super(...) means it sees the node's name and fields. The port
     * hashes may be null.
     */
    public Interpolator(String name, X3DField[] values, Hash inport, Hash outport)
    {
        super(name,57,values);
        guiDelegate=new GUINodeImpl(this,inport,outport);
    }
    
    public Interpolator(String name, X3DField[] values)
    {
	// Both port hashes are null here. The copy methods below build their nodes through this
	// constructor.
	this(name,values,null,null);
    }
    
    /* copies this node with cloned fields */
    public Object clone()
    {
        // Each slot must hold a GUIField, because the array's runtime type is GUIField[]. The cast
        // also needs each field's clone to be a GUIField, or it throws ClassCastException.
        X3DField[] values = new GUIField[getFieldsCount()];
        
        for( int i = 0; i < getFieldsCount(); i++ )
            values[i] = (GUIField)getField( i ).clone();

        // Only the name and the cloned fields reach the copy. Its delegate is new and has null
        // port hashes, so this node's port and GUI state is not copied by this method.
        Interpolator clonedInterpolator=new Interpolator( getName(),
	    values);
        return clonedInterpolator;
    }

    public X3DNode createUSEInstance()
    {
        // As in clone, the count comes from getFieldsCount(). Each entry is the field's own USE
        // instance, so how much the two nodes share is decided field by field.
        X3DField[] values = new GUIField[getFieldsCount()];
        
        for( int i = 0; i < getFieldsCount(); i++ )
            values[i]=getField(i).createUSEInstance();

        return new Interpolator( getName(),values);
    }

    /**
     * The delegate produces the returned text.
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
