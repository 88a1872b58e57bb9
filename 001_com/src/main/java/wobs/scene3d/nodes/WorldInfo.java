/*
 * Represents a scene node with just two named field positions, using X3DDefaultNode for field
 * storage and a private GUINodeImpl for every GUINode method. The four-argument constructor builds
 * the helper with this node and the given Hash arguments. The two-argument form passes null for
 * both. clone and createUSEInstance rebuild the field array one field at a time and construct a
 * new node through the two-argument form. So each copy gets a separate GUI helper and no arrival
 * storage.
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

public class WorldInfo extends X3DDefaultNode 
implements GUINode {

   /**
    * Fixed integer positions 0 and 1. nrOfFields is 2, one past title.
    */
   public static final int info = 0;
   public static final int title = 1;
   public static final int nrOfFields = 2;

   /**
    * Set only in the main constructor. Every GUINode method below forwards to it, so GUI state is
    * held there.
    */
   private GUINode guiNodeImpl;

  /**
   * New WorldInfo node stuff.
   *
   * @param nodeExportName name that clients may use when exporting
   * @param nodeFields an array of supported fields
   * @param arrivalMyHash network-arrival storage
   * @param arrivalHisHash map network-arrival storage
   */
   public WorldInfo(String nodeExportName,
		    X3DField nodeFields[],
		    Hash arrivalMyHash,
		    Hash arrivalHisHash) {
      
      // The value 53 goes to the superclass with the name and fields; the other node classes shown
      // pass 49 to 52.
      super(nodeExportName,53,nodeFields); // node type code
      // Receives the Hash arguments as given, which are null on the two-argument path.
      this.guiNodeImpl=new GUINodeImpl(this,arrivalMyHash,arrivalHisHash);
   }


  /**
   * New WorldInfo node stuff.
   *
   * @param nodeExportName name that clients may use when exporting
   * @param nodeFields an array of supported fields
   */
   public WorldInfo(String nodeExportName,
		    X3DField nodeFields[]) {
      // Both arrival Hash arguments are null.
      this(nodeExportName,nodeFields,null,null);
   }

  /**
   * Creates deep copy of this.
   *
   * @return the copy
   */
   public Object clone() {
      // A field clone that is not a GUIField makes the cast throw ClassCastException. Fields stay
      // in their original order.
      GUIField[] fields=new GUIField[getFieldsCount()];
      for(int i=0;i<getFieldsCount();i++)
	 fields[i]=(GUIField)getField(i).clone();
      // The copy keeps the name, starts with null arrival storage and has its own GUINodeImpl.
      return new WorldInfo(getName(),fields);
   }

  /**
   * Creates a USE instance of this.
   *
   * @return new node instance
   */
   public X3DNode createUSEInstance() {
      // Although declared X3DField[], the array is a GUIField[], so storing any other field type
      // throws ArrayStoreException.
      X3DField fields[]=new GUIField[getFieldsCount()];
      for(int i=0;i<getFieldsCount();i++)
	 fields[i]=getField(i).createUSEInstance();

      // Same construction as clone, with USE instances in place of clones.
      return new WorldInfo(getName(),fields);
   }

   //--- GUI stuff ---

   public String toString() {return guiNodeImpl.toString();}
   /**
    * From here on each method forwards to guiNodeImpl and returns its result unchanged.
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
