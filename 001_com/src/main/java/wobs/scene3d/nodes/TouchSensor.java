/*
 * Represents a scene node that keeps its field array in X3DDefaultNode and passes every GUINode
 * call on to a GUINodeImpl built around itself. The four-argument constructor does the work. The
 * two-argument form gives it null for both Hash arguments, and clone and createUSEInstance both
 * use that shorter form. So a copy gets its own new GUINodeImpl, not this node's, and its fields
 * are per-field clones or USE instances.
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

public class TouchSensor extends X3DDefaultNode 
implements GUINode {

   /**
    * Fixed integer positions 0 through 7, one per named field. nrOfFields is 8, one past the
    * highest, so it equals the number of named positions.
    */
   public static final int enabled = 0;
   public static final int hitNormal = 1;
   public static final int hitPoint = 2;
   public static final int hitTexCoord = 3;
   public static final int active = 4;
   public static final int over = 5;
   public static final int touchTime = 6;
   public static final int cursorType = 7;
   public static final int nrOfFields = 8;

   /**
    * Set once in the main constructor and never reassigned here. Every GUINode method below
    * forwards to it unchanged, so the GUI state lives there, not in this class.
    */
   private GUINode guiNodeImpl;

  /**
   * New TouchSensor node stuff.
   *
   * @param nodeExportName name that clients may use when exporting
   * @param nodeFields an array of supported fields
   * @param arrivalMyHash network-arrival storage
   * @param arrivalHisHash map network-arrival storage
   */
   public TouchSensor(String nodeExportName,
		      X3DField nodeFields[],
		      Hash arrivalMyHash,
		      Hash arrivalHisHash) {
      
      super(nodeExportName,49,nodeFields); // node type code
      // GUINodeImpl gets this node and both Hash arguments exactly as passed in, which means both
      // are null when the two-argument constructor is used.
      this.guiNodeImpl=new GUINodeImpl(this,arrivalMyHash,arrivalHisHash);
   }


  /**
   * New TouchSensor node stuff.
   *
   * @param nodeExportName name that clients may use when exporting
   * @param nodeFields an array of supported fields
   */
   public TouchSensor(String nodeExportName,
		     X3DField nodeFields[]) {
      // Shortcut for callers that have no arrival storage: both Hash arguments become null.
      this(nodeExportName,nodeFields,null,null);
   }

  /**
   * Creates deep copy of this.
   *
   * @return the copy
   */
   public Object clone() {
      // The array's runtime type is GUIField[], so each clone must be cast. A field whose clone is
      // not a GUIField makes this throw ClassCastException. The loop reads getFieldsCount again on
      // each pass.
      GUIField[] fields=new GUIField[getFieldsCount()];
      for(int i=0;i<getFieldsCount();i++)
	 fields[i]=(GUIField)getField(i).clone();
      // Built through the two-argument constructor, so the copy starts with null arrival storage
      // and a new GUINodeImpl, not this node's GUI state.
      return new TouchSensor(getName(),fields);
   }

  /**
   * Creates a USE instance of this.
   *
   * @return new node instance
   */
   public X3DNode createUSEInstance() {
      // Declared as X3DField[] but created as GUIField[]. If a field's createUSEInstance returns
      // anything that is not a GUIField, storing it throws ArrayStoreException at run time.
      X3DField fields[]=new GUIField[getFieldsCount()];
      for(int i=0;i<getFieldsCount();i++)
	 fields[i]=getField(i).createUSEInstance();

      return new TouchSensor(getName(),fields);
   }

   //--- GUI stuff ---

   public String toString() {return guiNodeImpl.toString();}
   /**
    * Each method from here on is a one-line pass-through to guiNodeImpl. Any exception from
    * writeGUIData or readGUIData reaches the caller unchanged.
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
