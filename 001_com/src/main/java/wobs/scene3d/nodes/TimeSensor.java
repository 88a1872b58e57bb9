/*
 * Defines the TimeSensor scene node, a ten-field node with type id 48 that keeps all GUI, port and
 * printing behaviour in a GUINodeImpl wrapped around it. Ten index constants name the slots of the
 * fields array, from cycleInterval at 0 to Ici at 9. clone deep-copies each field,
 * createUSEInstance uses each field's USE instance, and both copies come from the two-argument
 * constructor, so they get null port storages. toString, print and every GUINode method forward to
 * the delegate.
 */
package wobs.scene3d.nodes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PrintStream;

import wobs.scene3d.GUIParser;
import wobs.scene3d.GUIW3FFileWriter;
import wobs.scene3d.PortFieldMap;
import wobs.scene3d.Scene3DProperties;
import wobs.scene3d.gui.guinodes.GUIField;
import wobs.scene3d.gui.guinodes.GUINode;
import wobs.scene3d.gui.guinodes.GUINodeImpl;
import wobs.scene3d.player.Hash;
import wobs.scene3d.player.X3DDefaultNode;
import wobs.scene3d.player.X3DField;
import wobs.scene3d.player.X3DNode;
import wobs.scene3d.util.IntWrapper;

public class TimeSensor extends X3DDefaultNode implements GUINode {

    // ----------------< the fields >--------------------
    public static final int cycleInterval                 =0;
    /**
     * Array indices continue in order; the constants are read by index, so their order must match
     * the fields array built for this node.
     */
    public static final int enabled                       =1;
    public static final int loop                          =2;
    public static final int startTime                     =3;
    public static final int stopTime                      =4;
    public static final int cycleTime                     =5;
    public static final int fraction                      =6;
    public static final int active                        =7;
    public static final int time                          =8;
    public static final int Ici                           =9;

    /**
     * Ten index constants, 0 through 9; clone and createUSEInstance use getFieldsCount() instead,
     * and nothing here checks the passed array against this count.
     */
    public static final int nrOfFields                    =10;
    
    /**
     * Owns the GUI and port behaviour; created in the constructor with this node and never
     * reassigned.
     */
    private GUINode guiNode;
    
    public TimeSensor(String name, X3DField[] fields, Hash inportStorage, Hash outportStorage) {
        // Type id 48 is passed to the base constructor before the delegate is made, so the
        // delegate is built for a node that has already received its name and fields.
        super(name, 48, fields); // node type id
        this.guiNode=new GUINodeImpl(this, inportStorage, outportStorage);
    }
    
    /**
     * No port storages: both are null, the form used for copies.
     */
    public TimeSensor(String name, X3DField[] fields) { this(name, fields, null, null); };


    /**
     * Loops over every field, clones it and casts to GUIField; a clone of another field type
     * throws ClassCastException. The same name is kept.
     */
    public Object clone() {
	GUIField[] fields=new GUIField[getFieldsCount()];
	for (int i=0; i<getFieldsCount(); i++)
            fields[i]=(GUIField)getField(i).clone();
	return new TimeSensor(getName(), fields);
    }


    /**
     * Returns a same-named node holding each field's USE instance; the GUIField[] runtime type
     * makes a non-GUIField result throw ArrayStoreException.
     */
    public X3DNode createUSEInstance() {
        X3DField[] fields=new GUIField[getFieldsCount()];
	for (int i=0; i<getFieldsCount(); i++)
	    fields[i]=getField(i).createUSEInstance();
	return new TimeSensor(getName(), fields);
    }
    
    /**
     * String and print output come from the delegate.
     */
    public String toString() { return guiNode.toString(); }
    public void print(PrintStream os) { guiNode.print(os); }
    public PortFieldMap.NodePortEventSpec[][] getInportListing() { return guiNode.getInportListing(); }

// wobs extensions for the gui
    
    public void setPortsExported(boolean exported) { guiNode.setPortsExported(exported); }
    /**
     * Plain forwards; port export, storage and GUI-data stream handling are done by the delegate,
     * and its exceptions pass through.
     */
    public void createExportedPorts(Scene3DProperties p) { guiNode.createExportedPorts(p); }
    public Hash getInportStorage() { return guiNode.getInportStorage(); }
    public boolean isPortsExported() { return guiNode.isPortsExported(); }
    public void writeGUIData(DataOutputStream dos, GUIW3FFileWriter gfw) throws Exception { guiNode.writeGUIData(dos, gfw); }
    public void readGUIData(DataInputStream dis, Scene3DProperties p, GUIParser gp) throws Exception { guiNode.readGUIData(dis, p, gp); }
    public Hash getOutportStorage() { return guiNode.getOutportStorage(); }
    public void replaceGUIData(GUINode n) { guiNode.replaceGUIData(n); }
    public boolean hasConnectedPorts() { return guiNode.hasConnectedPorts(); }
    /**
     * Hands on the caller's IntWrapper holders, not copies.
     */
    public void setPortNumbers(IntWrapper baseNodeNr, IntWrapper enumeratedNodes) { guiNode.setPortNumbers(baseNodeNr, enumeratedNodes); }
    /**
     * Node number is a plain int here, and both maps are the caller's own.
     */
    public void createPlayerPortFieldMap(int baseNodeNr, PortFieldMap inportMap, PortFieldMap outportMap) { guiNode.createPlayerPortFieldMap(baseNodeNr, inportMap, outportMap); }

    public void setGUIName(String s) { guiNode.setGUIName(s); }
    public String getGUIName() { return guiNode.getGUIName(); }

    public boolean isVisiblyMarked() { return guiNode.isVisiblyMarked(); }
    public void setVisiblyMarked(boolean b) { guiNode.setVisiblyMarked(b); }

    public PortFieldMap.NodePortEventSpec[][] getOutportListing() { return guiNode.getOutportListing(); }
    /**
     * Reported by the delegate; this node does not look at its own fields for these.
     */
    public GUINode getTouchSensor() { return guiNode.getTouchSensor(); }
    public boolean hasChildrenField() { return guiNode.hasChildrenField(); }
}
