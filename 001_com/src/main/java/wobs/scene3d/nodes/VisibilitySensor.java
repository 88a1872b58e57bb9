/*
 * Represents a scene node with six named field positions. It stores fields through X3DDefaultNode
 * and satisfies GUINode by forwarding every call to a GUINodeImpl created with this node as owner.
 * The four-argument constructor does the setup, and the two-argument one passes null for both Hash
 * arguments. clone and createUSEInstance produce a node of the same class from a freshly built
 * field array, using that two-argument path.
 */
package wobs.scene3d.nodes;

import java.io.DataInputStream;
import java.io.DataOutputStream;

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

public class VisibilitySensor extends X3DDefaultNode 
implements GUINode {

   /**
    * Fixed integer positions 0 through 5, one per named field. nrOfFields is 6, one past active at
    * 5.
    */
   public static final int center = 0;
   public static final int enabled = 1;
   public static final int size = 2;
   public static final int enterTime = 3;
   public static final int exitTime = 4;
   public static final int active = 5;
   public static final int nrOfFields = 6;

   /**
    * Holds all GUI behaviour for this node. It is set once when constructed, and each method below
    * is a direct call into it.
    */
   private GUINode guiNodeImpl;

  /**
   * New VisibilitySensor node stuff.
   *
   * @param nodeExportName name that clients may use when exporting
   * @param nodeFields an array of supported fields
   * @param arrivalMyHash network-arrival storage
   * @param arrivalHisHash map network-arrival storage
   */
   public VisibilitySensor(String nodeExportName,
		    X3DField nodeFields[],
		    Hash arrivalMyHash,
		    Hash arrivalHisHash) {
      
      // Superclass receives the name, the value 52 and the field array; the other node classes
      // shown use 49 to 51 and 53.
      super(nodeExportName,52,nodeFields); // node type code
      // The arrival Hash arguments go in unchanged, so they are null when this node came from the
      // two-argument constructor.
      this.guiNodeImpl=new GUINodeImpl(this,arrivalMyHash,arrivalHisHash);
   }


  /**
   * New VisibilitySensor node stuff.
   *
   * @param nodeExportName name that clients may use when exporting
   * @param nodeFields an array of supported fields
   */
   public VisibilitySensor(String nodeExportName,
		    X3DField nodeFields[]) {
      // Supplies null for both arrival storage arguments.
      this(nodeExportName,nodeFields,null,null);
   }

  /**
   * Creates deep copy of this.
   *
   * @return the copy
   */
   public Object clone() {
      // Cloned fields are cast to GUIField. Any field whose clone has another type throws
      // ClassCastException. getFieldsCount is called again on each pass of the loop.
      GUIField[] fields=new GUIField[getFieldsCount()];
      for(int i=0;i<getFieldsCount();i++)
	 fields[i]=(GUIField)getField(i).clone();
      // The copy goes through the two-argument constructor, so it has null arrival storage and its
      // own GUINodeImpl.
      return new VisibilitySensor(getName(),fields);
   }

  /**
   * Creates a USE instance of this.
   *
   * @return new node instance
   */
   public X3DNode createUSEInstance() {
      // Runtime type GUIField[] means a USE instance that is not a GUIField fails with
      // ArrayStoreException, not a compile error.
      X3DField fields[]=new GUIField[getFieldsCount()];
      for(int i=0;i<getFieldsCount();i++)
	 fields[i]=getField(i).createUSEInstance();

      // Keeps the node name. The new instance differs from clone only in asking each field for a
      // USE instance.
      return new VisibilitySensor(getName(),fields);
   }

   //--- GUI stuff ---

   public String toString() {return guiNodeImpl.toString();}
   /**
    * All remaining methods pass straight through to guiNodeImpl. Exceptions thrown there by the
    * stream methods are not caught here.
    */
   public void print(java.io.PrintStream p) {guiNodeImpl.print(p);}
   public GUINode getTouchSensor() {return guiNodeImpl.getTouchSensor();}
   public NodePortEventSpec[][] getInportListing() {return guiNodeImpl.getInportListing();}
   public void setPortsExported(boolean val) {guiNodeImpl.setPortsExported(val);}
   public void createExportedPorts(Scene3DProperties sceneProps) {guiNodeImpl.createExportedPorts(sceneProps);}
   public Hash getInportStorage() {return guiNodeImpl.getInportStorage();}
   public boolean isPortsExported() {return guiNodeImpl.isPortsExported();}
   public void writeGUIData(DataOutputStream out, GUIW3FFileWriter writer) throws Exception {guiNodeImpl.writeGUIData(out,writer);}
   public void readGUIData(DataInputStream in, Scene3DProperties sceneProps, GUIParser parser) throws Exception {guiNodeImpl.readGUIData(in,sceneProps,parser);}
   public Hash getOutportStorage() {return guiNodeImpl.getOutportStorage();}
   public void replaceGUIData(GUINode repl) {guiNodeImpl.replaceGUIData(repl);}
   public boolean hasConnectedPorts() {return guiNodeImpl.hasConnectedPorts();}
   public void setPortNumbers(IntWrapper inportCnt, IntWrapper outportCnt) {guiNodeImpl.setPortNumbers(inportCnt,outportCnt);}
   public void createPlayerPortFieldMap(int selectedCursorIndex, PortFieldMap pin, PortFieldMap pout) {guiNodeImpl.createPlayerPortFieldMap(selectedCursorIndex,pin,pout);}
   public void setGUIName(String name) {guiNodeImpl.setGUIName(name);}
   public String getGUIName() {return guiNodeImpl.getGUIName();}
   public boolean isVisiblyMarked() {return guiNodeImpl.isVisiblyMarked();}
   public void setVisiblyMarked(boolean b) {guiNodeImpl.setVisiblyMarked(b);}
   public NodePortEventSpec[][] getOutportListing() {return guiNodeImpl.getOutportListing();}
   public boolean hasChildrenField() {return guiNodeImpl.hasChildrenField();}

}
