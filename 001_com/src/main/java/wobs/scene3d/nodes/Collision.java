/*
 * Collision is a scene node with type id 6 and six field slots held in X3DDefaultNode. Its only
 * instance field is a GUINodeImpl built around the node in the constructor, and every GUI, port
 * and GUI-file method forwards to it unchanged. clone and createUSEInstance are the only methods
 * with logic of their own. Each rebuilds the node from per-field copies under the same name
 * through the two-argument constructor, so the copy starts with a fresh delegate and null port
 * storages.
 */
package wobs.scene3d.nodes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PrintStream;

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

public class Collision 
  extends X3DDefaultNode
  implements GUINode
{

  private GUINode guiNode;

  /**
   * Index constants run 0 to 5, children through collideTime; nrOfFields is 6, one past the last.
   */
  public static final int children = 0;
  public static final int collide = 1;
  public static final int bboxCenter = 2;
  public static final int bboxSize = 3;
  public static final int proxy = 4;
  public static final int collideTime = 5;
  public static final int nrOfFields = 6;
  
  public Collision(String nodeName, X3DField[] thisNodesFields,
          Hash inportStorage, Hash outportStorage)
  {
    // 6 is the node type id of Collision
    super(nodeName, 6, thisNodesFields);
     // Port storage hashes reach the delegate as given, both null when the short constructor is
     // used.
     guiNode = new GUINodeImpl(this, inportStorage, outportStorage);
  }

  public Collision(String nodeName, X3DField[] thisNodesFields) {
     this(nodeName, thisNodesFields, null, null);
  }
  
  public Object clone() {
     GUIField[] fieldsClone = new GUIField[getFieldsCount()];
     // Every field is copied through its own clone and must come back as a GUIField, or the cast
     // throws ClassCastException.
     for (int i = 0; i < getFieldsCount(); i++)
        fieldsClone[i] = (GUIField)getField(i).clone();
     
     // The copy shares no delegate with this node, so GUI name, marking and exported-port state
     // are not carried over by this code.
     return new Collision(this.getName(), fieldsClone);
  }
  
  public X3DNode createUSEInstance() {
     // Typed X3DField[] but created as GUIField[], so a USE instance of another type makes the
     // store throw ArrayStoreException.
     X3DField[] fieldsClone = new GUIField[getFieldsCount()];
     for (int i = 0; i < getFieldsCount(); i++)
        fieldsClone[i] = getField(i).createUSEInstance();
     
     return new Collision(this.getName(), fieldsClone);  }
  
  public String toString() {
     return guiNode.toString();
  }

  public void print(PrintStream out) {
     guiNode.print(out);
  }

  public NodePortEventSpec[][] getInportListing() {
     return guiNode.getInportListing();
  }

  public void setPortsExported(boolean isPortsExported) {
     guiNode.setPortsExported(isPortsExported);
  }

  public void createExportedPorts(Scene3DProperties scene3DProps) {
     guiNode.createExportedPorts(scene3DProps);
  }

  public Hash getInportStorage() {
     return guiNode.getInportStorage();
  }

  public boolean isPortsExported() {
     return guiNode.isPortsExported();
  }

  public void writeGUIData(DataOutputStream out, GUIW3FFileWriter w3dWriter)
    throws Exception
  {
     guiNode.writeGUIData(out, w3dWriter);
  }

  public void readGUIData(DataInputStream in, Scene3DProperties scene3DProps,
    GUIParser w3fParser)
    throws Exception
  {
     guiNode.readGUIData(in, scene3DProps, w3fParser);
  }

  public Hash getOutportStorage() {
     return guiNode.getOutportStorage();
  }

  public void replaceGUIData(GUINode templateGUINode) {
     guiNode.replaceGUIData(templateGUINode);
  }

  public boolean hasConnectedPorts() {
     return guiNode.hasConnectedPorts();
  }

  public void setPortNumbers(IntWrapper inportCounter, IntWrapper outportCounter) {
     // The counters are passed by reference, so any change the delegate makes to them is seen by
     // the caller.
     guiNode.setPortNumbers(inportCounter, outportCounter);
  }

  public void createPlayerPortFieldMap(int nodeNr, PortFieldMap inportPFMap,
    PortFieldMap outportPFMap)
  {
     guiNode.createPlayerPortFieldMap(nodeNr, inportPFMap, outportPFMap);
  }

  public void setGUIName(String guiName) {
     guiNode.setGUIName(guiName);
  }

  public String getGUIName() {
     return guiNode.getGUIName();
  }

  public boolean isVisiblyMarked() {
     return guiNode.isVisiblyMarked();
  }

  public void setVisiblyMarked(boolean isVisiblyMarked) {
     guiNode.setVisiblyMarked(isVisiblyMarked);
  }

  public NodePortEventSpec[][] getOutportListing() {
     return guiNode.getOutportListing();
  }

  public GUINode getTouchSensor() {
     return guiNode.getTouchSensor();
  }

  public boolean hasChildrenField() {
     // The answer comes from the delegate, not from the children constant declared here.
     return guiNode.hasChildrenField();
  }
}
