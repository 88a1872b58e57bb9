/*
 * Defines the TextureCoordinate scene node, a one-field node with type id 46 that forwards all
 * GUI, port and printing work to a GUINodeImpl owning a reference to it. The single index constant
 * names the only slot of the fields array. clone copies each field, createUSEInstance takes each
 * field's USE instance. Each copy goes through the two-argument constructor and so gets a new
 * delegate with null port storages.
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

public class TextureCoordinate extends X3DDefaultNode implements GUINode {

    // ----------------< the fields >--------------------
    public static final int point			=0;

    /**
     * One slot, index 0; the copy loops use getFieldsCount() instead of this value.
     */
    public static final int nrOfFields=1;
    
    /**
     * Built in the constructor with this node as owner and never reassigned; every GUINode call
     * goes through it.
     */
    private GUINode guiNode;
    
    public TextureCoordinate(String name, X3DField[] fields, Hash inportStorage, Hash outportStorage) {
        // The base constructor gets type id 46 before the delegate exists; the delegate then
        // receives this node and the given storages.
        super(name, 46, fields); // node type id
        this.guiNode=new GUINodeImpl(this, inportStorage, outportStorage);
    }

    /**
     * Leaves both port storages null; the copy methods build their nodes through this form.
     */
    public TextureCoordinate(String name, X3DField[] fields) { this(name, fields, null, null); };

    /**
     * Each field is cloned and cast to GUIField, so a non-GUIField clone throws
     * ClassCastException; with one field the loop runs once.
     */
    public Object clone() {
	GUIField[] fields=new GUIField[getFieldsCount()];
	for (int i=0; i<getFieldsCount(); i++)
	    fields[i]=(GUIField)getField(i).clone();
	return new TextureCoordinate(getName(), fields);
    }

    /**
     * Same name, fields swapped for their USE instances; the GUIField[] runtime type makes any
     * other field type throw ArrayStoreException on store.
     */
    public X3DNode createUSEInstance() {
        X3DField[] fields=new GUIField[getFieldsCount()];
	for (int i=0; i<getFieldsCount(); i++)
	    fields[i]=getField(i).createUSEInstance();
	return new TextureCoordinate(getName(), fields);
    }
    
    /**
     * String form and printed output are produced by the delegate.
     */
    public String toString() { return guiNode.toString(); }
    public void print(PrintStream os) { guiNode.print(os); }
    public PortFieldMap.NodePortEventSpec[][] getInportListing() { return guiNode.getInportListing(); }

// wobs extensions for the gui
    
    public void setPortsExported(boolean exported) { guiNode.setPortsExported(exported); }
    /**
     * Pure forwards: port export, storage access and GUI-data reading and writing all happen in
     * the delegate, whose exceptions pass through.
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
     * Passes the caller's IntWrapper holders on unchanged rather than copying them.
     */
    public void setPortNumbers(IntWrapper baseNodeNr, IntWrapper enumeratedNodes) { guiNode.setPortNumbers(baseNodeNr, enumeratedNodes); }
    public void createPlayerPortFieldMap(int baseNodeNr, PortFieldMap inportMap, PortFieldMap outportMap) { guiNode.createPlayerPortFieldMap(baseNodeNr, inportMap, outportMap); }

    public void setGUIName(String s) { guiNode.setGUIName(s); }
    public String getGUIName() { return guiNode.getGUIName(); }

    public boolean isVisiblyMarked() { return guiNode.isVisiblyMarked(); }
    public void setVisiblyMarked(boolean b) { guiNode.setVisiblyMarked(b); }

    public PortFieldMap.NodePortEventSpec[][] getOutportListing() { return guiNode.getOutportListing(); }
    /**
     * The delegate decides these answers; this node adds no logic of its own.
     */
    public GUINode getTouchSensor() { return guiNode.getTouchSensor(); }
    public boolean hasChildrenField() { return guiNode.hasChildrenField(); }
}
