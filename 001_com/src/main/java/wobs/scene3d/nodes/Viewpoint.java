/*
 * Represents a scene node with a 22-entry set of named field positions, whose field storage comes
 * from X3DDefaultNode and whose GUINode methods all pass straight through to a private
 * GUINodeImpl. The four-argument constructor builds that helper with this node and the given
 * arrival Hash objects. The two-argument constructor supplies null for both. clone and
 * createUSEInstance each build a new field array one field at a time and hand it to the
 * two-argument constructor. So copies never share this node's GUI helper.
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

public class Viewpoint extends X3DDefaultNode 
implements GUINode {

   /**
    * Fixed integer positions 0 through 21, one per named field, including __zoomFraction at 14.
    * nrOfFields is 22, one past the highest, and so equals the number of named positions.
    */
   public static final int fieldOfView = 0;
   public static final int jump = 1;
   public static final int orientation = 2;
   public static final int position = 3;
   public static final int description = 4;
   public static final int bindTime = 5;
   public static final int bound = 6;
   public static final int worldYrotation = 7;
   public static final int minHeadAngle = 8;
   public static final int maxHeadAngle = 9;
   public static final int minPitchAngle = 10;
   public static final int maxPitchAngle = 11;
   public static final int minDistance = 12;
   public static final int maxDistance = 13;
   public static final int __zoomFraction = 14;
   public static final int animateJump = 15;
   public static final int animationSpeed = 16;
   public static final int rotationCenter = 17;
   public static final int minPanX = 18;
   public static final int maxPanX = 19;
   public static final int minPanY = 20;
   public static final int maxPanY = 21;
   public static final int nrOfFields = 22;

   /**
    * Assigned only in the four-argument constructor. Every GUINode call below goes to it, so this
    * class keeps no GUI state of its own.
    */
   private GUINode guiNodeImpl;

  /**
   * New Viewpoint node stuff.
   *
   * @param nodeExportName name that clients may use when exporting
   * @param nodeFields an array of supported fields
   * @param arrivalMyHash network-arrival storage
   * @param arrivalHisHash map network-arrival storage
   */
   public Viewpoint(String nodeExportName,
		    X3DField nodeFields[],
		    Hash arrivalMyHash,
		    Hash arrivalHisHash) {
      
      // The value 51 goes up with the name and fields; the neighbouring node classes use 49, 50,
      // 52 and 53.
      super(nodeExportName,51,nodeFields); // node type code
      // The helper is built after the superclass part, as Java requires, and receives the Hash
      // arguments unchanged, null included.
      this.guiNodeImpl=new GUINodeImpl(this,arrivalMyHash,arrivalHisHash);
   }


  /**
   * New Viewpoint node stuff.
   *
   * @param nodeExportName name that clients may use when exporting
   * @param nodeFields an array of supported fields
   */
   public Viewpoint(String nodeExportName,
		    X3DField nodeFields[]) {
      // Delegates with null for both arrival Hash parameters.
      this(nodeExportName,nodeFields,null,null);
   }

  /**
   * Creates deep copy of this.
   *
   * @return the copy
   */
   public Object clone() {
      // All 22 positions, or however many fields getFieldsCount reports, are cloned in order. A
      // clone that is not a GUIField throws ClassCastException before any node is built.
      GUIField[] fields=new GUIField[getFieldsCount()];
      for(int i=0;i<getFieldsCount();i++)
	 fields[i]=(GUIField)getField(i).clone();
      // The new node keeps the name, has null arrival storage and gets its own GUINodeImpl.
      return new Viewpoint(getName(),fields);
   }

  /**
   * Creates a USE instance of this.
   *
   * @return new node instance
   */
   public X3DNode createUSEInstance() {
      // Created as GUIField[] although declared X3DField[]. Storing a USE instance of any other
      // type throws ArrayStoreException.
      X3DField fields[]=new GUIField[getFieldsCount()];
      for(int i=0;i<getFieldsCount();i++)
	 fields[i]=getField(i).createUSEInstance();

      // Same path as clone, with each field's USE instance used in place of a clone.
      return new Viewpoint(getName(),fields);
   }

   //--- GUI stuff ---

   public String toString() {return guiNodeImpl.toString();}
   /**
    * Every method from here to the end forwards its arguments and result unchanged to guiNodeImpl,
    * and checked exceptions from the stream methods propagate.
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
