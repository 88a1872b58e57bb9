/*
 * A scene node that keeps its field values in X3DDefaultNode and passes all GUI-editor work to a
 * GUINodeImpl delegate. The constructors hand the name, the fixed value 62 and the field array to
 * the superclass, then wrap this node and the given inport and outport hashes in the delegate.
 * clone and createUSEInstance build a new field array one field at a time and construct a fresh
 * node through the two-argument constructor. Every GUINode method, and toString, simply forwards
 * to the delegate.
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

public class IntegerSequencer
    extends X3DDefaultNode
    implements GUINode
{
    /**
     * These constants run 0 to 5 in order and nrOfFields is 6, one past the last, so each value
     * fits as a position in an array of nrOfFields entries.
     */
    public static final int next=0;
    public static final int previous=1;
    
    public static final int fraction=2;

    public static final int key=3;
    public static final int keyValue=4;
    public static final int value=5;
    public static final int nrOfFields=6;

    /**
     * Assigned only in the constructor. Every GUINode call on this node goes through it, so each
     * node has its own delegate.
     */
    private GUINode guiDelegate;

    /**
     * The delegate is built after super(...), so it wraps a node whose name and fields are already
     * set. inport and outport may be null, which is what the two-argument constructor passes.
     */
    public IntegerSequencer(String name, X3DField[] values, Hash inport, Hash outport)
    {
        super(name,62,values);
        guiDelegate=new GUINodeImpl(this,inport,outport);
    }
    
    public IntegerSequencer(String name, X3DField[] values)
    {
	// clone and createUSEInstance use this form, so their copies start with null port hashes.
	this(name,values,null,null);
    }
    
    /* copies this node with cloned fields */
    public Object clone()
    {
        // The array is typed GUIField[], so each element stored must be a GUIField at runtime or
        // Java throws ArrayStoreException. The cast below throws ClassCastException if a field's
        // clone is not a GUIField.
        X3DField[] values = new GUIField[getFieldsCount()];
        
        for( int i = 0; i < getFieldsCount(); i++ )
            values[i] = (GUIField)getField( i ).clone();

        // The copy keeps the name but gets a new delegate built with null port hashes. This method
        // does not copy this node's GUI name, marking or port state.
        IntegerSequencer clonedIntegerSequencer=new IntegerSequencer( getName(),
	    values);
        return clonedIntegerSequencer;
    }

    public X3DNode createUSEInstance()
    {
        // Here each field supplies its own USE instance instead of a clone, so what the new node
        // shares with this one depends on each field's createUSEInstance. The GUIField
        // element-type rule from clone still applies.
        X3DField[] values = new GUIField[getFieldsCount()];
        
        for( int i = 0; i < getFieldsCount(); i++ )
            values[i]=getField(i).createUSEInstance();

        return new IntegerSequencer( getName(),values);
    }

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
