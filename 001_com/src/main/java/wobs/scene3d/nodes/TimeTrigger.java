/*
 * Defines the TimeTrigger scene node, a two-field node with type id 64 whose GUI, port and
 * printing behaviour is all forwarded to a GUINodeImpl created around it. The two index constants
 * name the set_boolean and triggerTime slots of the fields array. clone and createUSEInstance each
 * make a same-named node from per-field results and, through the two-argument constructor, give it
 * a fresh delegate with null port storages.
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

public class TimeTrigger extends X3DDefaultNode implements GUINode {

    // ----------------< the fields >--------------------
    public static final int set_boolean                   =0;
    /**
     * Index 1 follows set_boolean at 0; the constants must keep matching the order of the fields
     * array.
     */
    public static final int triggerTime                   =1;

    /**
     * Two slots, 0 and 1; the copy loops go by getFieldsCount() instead.
     */
    public static final int nrOfFields                    =2;
    
    /**
     * Created in the constructor with this node as owner and never replaced; each GUINode call
     * goes through it.
     */
    private GUINode guiNode;
    
    public TimeTrigger(String name, X3DField[] fields, Hash inportStorage, Hash outportStorage) {
        // Type id 64 reaches the base constructor first, then the delegate is built with this node
        // and the given storages.
        super(name, 64, fields); // node type id
        this.guiNode=new GUINodeImpl(this, inportStorage, outportStorage);
    }
    
    /**
     * Passes null for both storages, which is how the copy methods construct their nodes.
     */
    public TimeTrigger(String name, X3DField[] fields) { this(name, fields, null, null); };


    /**
     * Clones both fields and casts each clone to GUIField; another field type throws
     * ClassCastException.
     */
    public Object clone() {
	GUIField[] fields=new GUIField[getFieldsCount()];
	for (int i=0; i<getFieldsCount(); i++)
            fields[i]=(GUIField)getField(i).clone();
	return new TimeTrigger(getName(), fields);
    }


    /**
     * Same name, fields replaced by their USE instances; storing a non-GUIField into the
     * GUIField[] throws ArrayStoreException.
     */
    public X3DNode createUSEInstance() {
        X3DField[] fields=new GUIField[getFieldsCount()];
	for (int i=0; i<getFieldsCount(); i++)
	    fields[i]=getField(i).createUSEInstance();
	return new TimeTrigger(getName(), fields);
    }
    
    /**
     * Output is produced by the delegate, not the base node.
     */
    public String toString() { return guiNode.toString(); }
    public void print(PrintStream os) { guiNode.print(os); }
    public PortFieldMap.NodePortEventSpec[][] getInportListing() { return guiNode.getInportListing(); }

// wobs extensions for the gui
    
    public void setPortsExported(boolean exported) { guiNode.setPortsExported(exported); }
    /**
     * Direct forwards to the delegate; GUI-data read and write errors propagate unchanged.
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
     * The delegate receives the caller's own IntWrapper holders.
     */
    public void setPortNumbers(IntWrapper baseNodeNr, IntWrapper enumeratedNodes) { guiNode.setPortNumbers(baseNodeNr, enumeratedNodes); }
    public void createPlayerPortFieldMap(int baseNodeNr, PortFieldMap inportMap, PortFieldMap outportMap) { guiNode.createPlayerPortFieldMap(baseNodeNr, inportMap, outportMap); }

    public void setGUIName(String s) { guiNode.setGUIName(s); }
    public String getGUIName() { return guiNode.getGUIName(); }

    public boolean isVisiblyMarked() { return guiNode.isVisiblyMarked(); }
    public void setVisiblyMarked(boolean b) { guiNode.setVisiblyMarked(b); }

    public PortFieldMap.NodePortEventSpec[][] getOutportListing() { return guiNode.getOutportListing(); }
    /**
     * Whatever the delegate returns is passed back without change.
     */
    public GUINode getTouchSensor() { return guiNode.getTouchSensor(); }
    public boolean hasChildrenField() { return guiNode.hasChildrenField(); }
}
