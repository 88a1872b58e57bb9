/*
 * Defines the Text scene node, a field-array node with the fixed type id 45 whose editor and port
 * behaviour is handed entirely to a GUINodeImpl built around it. The index constants name slots of
 * the fields array given to the constructor. clone and createUSEInstance rebuild a node of the
 * same name from per-field copies. Every GUINode method, toString and print forward to the one
 * delegate, so GUI behaviour is changed in GUINodeImpl rather than here.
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

public class Text extends X3DDefaultNode implements GUINode {

    
    // ----------------< the fields >--------------------
    public static final int string                            =0;
    public static final int fontStyle                         =1;
    public static final int length                            =2;
    public static final int maxExtent                         =3;


    /**
     * Count of the index constants above (0 through 3); clone and createUSEInstance size their
     * arrays from getFieldsCount() instead, and this class never checks the two against each
     * other.
     */
    public static final int nrOfFields                        =4;
    
    /**
     * Created once in the constructor with this node as owner and not reassigned anywhere in the
     * class; every delegating method below goes through it.
     */
    private GUINode guiNode;
    
    /**
     * Hands the fixed type id 45 to the base node, then builds the delegate, so the delegate is
     * created only after the base constructor has received name and fields.
     */
    public Text(String name, X3DField[] fields, Hash inportStorage, Hash outportStorage) {
        super(name, 45, fields); // node type id
        this.guiNode=new GUINodeImpl(this, inportStorage, outportStorage);
    }
    
    /**
     * Form for nodes without port storage: both inport and outport storage reach the delegate as
     * null.
     */
    public Text(String name, X3DField[] fields) { this(name, fields, null, null); }
    

    /**
     * Copies each field through its own clone and casts it to GUIField, so a field whose clone is
     * not a GUIField throws ClassCastException. The copy uses the two-argument constructor, so its
     * delegate starts with null port storages instead of sharing this node's.
     */
    public Object clone() {
        GUIField[] fields=new GUIField[getFieldsCount()];
	for (int i=0; i<getFieldsCount(); i++)
            fields[i]=(GUIField)getField(i).clone();
	return new Text(getName(), fields);
    }


    /**
     * Node for a USE reference: same name, each field replaced by that field's createUSEInstance
     * result. The array is really a GUIField[], so a result that is not a GUIField throws
     * ArrayStoreException; the new node also gets null port storages.
     */
    public X3DNode createUSEInstance() {
        X3DField[] fields=new GUIField[getFieldsCount()];
	for (int i=0; i<getFieldsCount(); i++)
            fields[i]=getField(i).createUSEInstance();
	return new Text(getName(), fields);
    }
    
    /**
     * Text output comes from the delegate, not from any base-class version.
     */
    public String toString() { return guiNode.toString(); }
    public void print(PrintStream os) { guiNode.print(os); }
    public PortFieldMap.NodePortEventSpec[][] getInportListing() { return guiNode.getInportListing(); }

// wobs extensions for the gui
    
    public void setPortsExported(boolean exported) { guiNode.setPortsExported(exported); }
    /**
     * From here down, calls pass unchanged to the delegate; writeGUIData and readGUIData let its
     * exceptions reach the caller.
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
     * The caller's IntWrapper objects are handed on, not copies, so the delegate works on the same
     * holders.
     */
    public void setPortNumbers(IntWrapper baseNodeNr, IntWrapper enumeratedNodes) { guiNode.setPortNumbers(baseNodeNr, enumeratedNodes); }
    /**
     * Takes the base node number as a plain int, unlike setPortNumbers, and passes both
     * caller-owned maps to the delegate.
     */
    public void createPlayerPortFieldMap(int baseNodeNr, PortFieldMap inportMap, PortFieldMap outportMap) { guiNode.createPlayerPortFieldMap(baseNodeNr, inportMap, outportMap); }

    public void setGUIName(String s) { guiNode.setGUIName(s); }
    public String getGUIName() { return guiNode.getGUIName(); }

    public boolean isVisiblyMarked() { return guiNode.isVisiblyMarked(); }
    public void setVisiblyMarked(boolean b) { guiNode.setVisiblyMarked(b); }

    public PortFieldMap.NodePortEventSpec[][] getOutportListing() { return guiNode.getOutportListing(); }
    /**
     * Both answers come from the delegate; this node computes neither a touch sensor nor a
     * children field itself.
     */
    public GUINode getTouchSensor() { return guiNode.getTouchSensor(); }
    public boolean hasChildrenField() { return guiNode.hasChildrenField(); }
}
