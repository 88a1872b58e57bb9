/*
 * Defines the Texture scene node, a field-array node with type id 55 whose GUI and port handling
 * is forwarded to a GUINodeImpl created around it. Five index constants name the slots of the
 * fields array. clone makes a deep per-field copy, createUSEInstance makes a same-named node from
 * each field's USE instance. Both copies get a fresh delegate with null port storages. All
 * remaining methods, including toString and print, are one-line forwards to that delegate.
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

public class Texture extends X3DDefaultNode implements GUINode {

    // ----------------< the fields >--------------------
    public static final int image			=0;
    public static final int repeatS			=1;
    public static final int repeatT			=2;
    public static final int url                         =3;
    public static final int alphaurl                    =4;

    /**
     * Five slots, indices 0 through 4; the copy methods rely on getFieldsCount() rather than on
     * this constant.
     */
    public static final int nrOfFields=5;
    
    /**
     * Sole holder of GUI and port behaviour for this node; set in the constructor and never
     * replaced.
     */
    private GUINode guiNode;
    
    public Texture(String name, X3DField[] fields, Hash inportStorage, Hash outportStorage) {
        // Type id 55 goes to the base node first; the delegate is then built with this node and
        // the two port storages, which may be null.
        super(name, 55, fields); // node type id
        this.guiNode=new GUINodeImpl(this, inportStorage, outportStorage);
    }

    /**
     * Used by clone and createUSEInstance, so copies never inherit this node's port storages.
     */
    public Texture(String name, X3DField[] fields) { this(name, fields, null, null); };

    /**
     * Clones field by field and casts each result to GUIField; a clone of another X3DField type
     * throws ClassCastException. The name is reused as is.
     */
    public Object clone() {
	GUIField[] fields=new GUIField[getFieldsCount()];
	for (int i=0; i<getFieldsCount(); i++)
            fields[i]=(GUIField)getField(i).clone();
	return new Texture(getName(), fields);
    }

    /**
     * The array's runtime type is GUIField[], so every field's createUSEInstance must return a
     * GUIField or the store throws ArrayStoreException.
     */
    public X3DNode createUSEInstance() {
        X3DField[] fields=new GUIField[getFieldsCount()];
	for (int i=0; i<getFieldsCount(); i++)
            fields[i]=getField(i).createUSEInstance();
	return new Texture(getName(), fields);
    }
    
    /**
     * Printing and string form both come from the delegate.
     */
    public String toString() { return guiNode.toString(); }
    public void print(PrintStream os) { guiNode.print(os); }
    public PortFieldMap.NodePortEventSpec[][] getInportListing() { return guiNode.getInportListing(); }

// wobs extensions for the gui
    
    public void setPortsExported(boolean exported) { guiNode.setPortsExported(exported); }
    /**
     * These methods only forward; any change in port export, storage or GUI data handling belongs
     * in the delegate. Read and write errors propagate unchanged.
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
     * The same IntWrapper instances go to the delegate, so it works on the caller's holders rather
     * than copies.
     */
    public void setPortNumbers(IntWrapper baseNodeNr, IntWrapper enumeratedNodes) { guiNode.setPortNumbers(baseNodeNr, enumeratedNodes); }
    public void createPlayerPortFieldMap(int baseNodeNr, PortFieldMap inportMap, PortFieldMap outportMap) { guiNode.createPlayerPortFieldMap(baseNodeNr, inportMap, outportMap); }

    public void setGUIName(String s) { guiNode.setGUIName(s); }
    public String getGUIName() { return guiNode.getGUIName(); }

    public boolean isVisiblyMarked() { return guiNode.isVisiblyMarked(); }
    public void setVisiblyMarked(boolean b) { guiNode.setVisiblyMarked(b); }

    public PortFieldMap.NodePortEventSpec[][] getOutportListing() { return guiNode.getOutportListing(); }
    /**
     * Returned as the delegate reports it; nothing here inspects the texture fields.
     */
    public GUINode getTouchSensor() { return guiNode.getTouchSensor(); }
    public boolean hasChildrenField() { return guiNode.hasChildrenField(); }
}
