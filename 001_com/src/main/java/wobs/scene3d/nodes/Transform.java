/*
 * Represents a scene node whose field array is held by X3DDefaultNode and whose GUINode behaviour
 * is handed in full to a GUINodeImpl that receives this node as its owner. Construction runs
 * through the four-argument constructor; the two-argument one fills both Hash slots with null.
 * clone and createUSEInstance rebuild a node of this same class from a new field array through the
 * two-argument form. So the result shares no GUINodeImpl or arrival storage with this node.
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

public class Transform extends X3DDefaultNode 
implements GUINode {

   /**
    * Fixed integer positions 0 through 7, one per named field. children sits at 1, and nrOfFields
    * is 8, one past the highest position.
    */
   public static final int center = 0;
   public static final int children = 1;
   public static final int rotation = 2;
   public static final int scale = 3;
   public static final int scaleOrientation = 4;
   public static final int translation = 5;
   public static final int bboxCenter = 6;
   public static final int bboxSize = 7;
   public static final int nrOfFields = 8;

   /**
    * The only place GUI behaviour lives for this class. It is created in the constructor, and each
    * method below only forwards to it.
    */
   private GUINode guiNodeImpl;

  /**
   * New Transform node stuff.
   *
   * @param nodeExportName name that clients may use when exporting
   * @param nodeFields an array of supported fields
   * @param arrivalMyHash network-arrival storage
   * @param arrivalHisHash map network-arrival storage
   */
   public Transform(String nodeExportName,
		    X3DField nodeFields[],
		    Hash arrivalMyHash,
		    Hash arrivalHisHash) {
      
      // The name, the value 50 and the field array go to the superclass. The classes beside this
      // one in the package pass 49, 51, 52 and 53 instead.
      super(nodeExportName,50,nodeFields); // node type code
      this.guiNodeImpl=new GUINodeImpl(this,arrivalMyHash,arrivalHisHash);
   }


  /**
   * New Transform node stuff.
   *
   * @param nodeExportName name that clients may use when exporting
   * @param nodeFields an array of supported fields
   */
   public Transform(String nodeExportName,
		    X3DField nodeFields[]) {
      // Both Hash arguments are passed as null.
      this(nodeExportName,nodeFields,null,null);
   }

  /**
   * Creates deep copy of this.
   *
   * @return the copy
   */
   public Object clone() {
      // Each element must be a GUIField for the cast to succeed; otherwise ClassCastException
      // stops the copy partway. Field order is kept, so the position constants still match.
      GUIField[] fields=new GUIField[getFieldsCount()];
      for(int i=0;i<getFieldsCount();i++)
	 fields[i]=(GUIField)getField(i).clone();
      // The copy keeps the name but gets null arrival storage and a separate GUINodeImpl.
      return new Transform(getName(),fields);
   }

  /**
   * Creates a USE instance of this.
   *
   * @return new node instance
   */
   public X3DNode createUSEInstance() {
      // The runtime array type is GUIField[], so a USE instance that is not a GUIField throws
      // ArrayStoreException even though the declared type is X3DField[].
      X3DField fields[]=new GUIField[getFieldsCount()];
      for(int i=0;i<getFieldsCount();i++)
	 fields[i]=getField(i).createUSEInstance();

      return new Transform(getName(),fields);
   }

   //--- GUI stuff ---

   public String toString() {return guiNodeImpl.toString();}
   /**
    * Pure forwarding from here down, including getTouchSensor and hasChildrenField. The results
    * come from guiNodeImpl and are not changed here.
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
