/*
 * A scene node whose nine fields are held in X3DDefaultNode under the fixed value 26, with all
 * GUINode work forwarded to a GUINodeImpl delegate that wraps the node. The constructors set up
 * the superclass first and then the delegate with the given or null port hashes. clone and
 * createUSEInstance each copy the field array element by element and create a new node, which
 * builds its own delegate.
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

public class MovieTexture
    extends X3DDefaultNode
    implements GUINode
{
    /**
     * The constants take the values 0 to 8 in order, and nrOfFields is 9, one past the last, so
     * each fits as a position in an array of nrOfFields entries.
     */
    public static final int loop=0;
    public static final int speed=1;
    
    public static final int startTime=2;
    public static final int stopTime=3;
    public static final int url=4;
    
    public static final int repeatS=5;
    public static final int repeatT=6;
    
    public static final int duration=7;
    public static final int active=8;
    public static final int nrOfFields=9;

    /**
     * Assigned only in the constructor. All GUI, port and printing calls are answered by this
     * object.
     */
    private GUINode guiDelegate;

    /**
     * The delegate is constructed after super(...), so it wraps a node whose name and fields are
     * set. Null port hashes are passed on unchanged.
     */
    public MovieTexture(String name, X3DField[] values, Hash inport, Hash outport)
    {
        super(name,26,values);
        guiDelegate=new GUINodeImpl(this,inport,outport);
    }
    
    public MovieTexture(String name, X3DField[] values)
    {
	// Leaves both port hashes null. Copies made by this class start this way.
	this(name,values,null,null);
    }
    
    /* copies this node with cloned fields */
    public Object clone()
    {
        // Every field's clone must be a GUIField. A different type fails with ClassCastException
        // at the cast, and the GUIField[] array would also reject it.
        X3DField[] values = new GUIField[getFieldsCount()];
        
        for( int i = 0; i < getFieldsCount(); i++ )
            values[i] = (GUIField)getField( i ).clone();

        // The clone keeps the name and gets the cloned fields, but its delegate is new. Port and
        // GUI state from this node's delegate is not copied by this method.
        MovieTexture clonedMovieTexture=new MovieTexture( getName(),
	    values);
        return clonedMovieTexture;
    }

    public X3DNode createUSEInstance()
    {
        // Unlike clone, each slot receives the field's USE instance, so sharing with this node is
        // decided by each field.
        X3DField[] values = new GUIField[getFieldsCount()];
        
        for( int i = 0; i < getFieldsCount(); i++ )
            values[i]=getField(i).createUSEInstance();

        // The USE node is built through the two-argument constructor and so starts with null port
        // hashes.
        return new MovieTexture( getName(),values);
    }

    /**
     * The text is produced by the delegate.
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
