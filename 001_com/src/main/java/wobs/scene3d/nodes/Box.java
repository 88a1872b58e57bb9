/*
 * Box is a scene node with node type id 5. X3DDefaultNode holds its field objects, and a
 * GUINodeImpl built around it in the constructor supplies its GUI and port behaviour. Apart from
 * clone and createUSEInstance, each public method only forwards to that delegate. So GUI name,
 * marking, port listings, exported ports and the binary GUI data are kept in the delegate, not in
 * this class. Both copy methods rebuild a Box from per-field copies through the two-argument
 * constructor.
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

public class Box
  extends X3DDefaultNode
  implements GUINode
{
  private GUINode guiNode;

  /**
   * Field index constants count from 0 and nrOfFields is one past the last, so Box has one entry,
   * size.
   */
  public static final int size = 0;
  public static final int nrOfFields = 1;

  public Box(String nodeName, X3DField[] thisNodesFields,
          Hash inportStorage, Hash outportStorage)
  {
     // 5 is the node type id of Box
     super(nodeName, 5, thisNodesFields);
     // The delegate is given this node, so what it prints, lists or writes describes this Box; the
     // storage hashes reach it unchanged, null included.
     guiNode = new GUINodeImpl(this, inportStorage, outportStorage);
  }

  public Box(String nodeName, X3DField[] thisNodesFields) {
     // Both port storages are null on this path, which clone and createUSEInstance use.
     this(nodeName, thisNodesFields, null, null);
  }
  
  public Object clone() {
     GUIField[] fieldsClone = new GUIField[getFieldsCount()];
     // Each field is cloned on its own; the cast throws ClassCastException if a field's clone is
     // not a GUIField.
     for (int i = 0; i < getFieldsCount(); i++)
        fieldsClone[i] = (GUIField)getField(i).clone();
     
     // Only the name and the field copies carry over; the copy gets its own delegate with null
     // storages, so this node's GUI name, marking and port settings are not passed to it here.
     return new Box(this.getName(), fieldsClone);
  }
  
  public X3DNode createUSEInstance() {
     // The array is created as GUIField[], so storing a USE instance that is not a GUIField throws
     // ArrayStoreException.
     X3DField[] fieldsClone = new GUIField[getFieldsCount()];
     for (int i = 0; i < getFieldsCount(); i++)
        fieldsClone[i] = getField(i).createUSEInstance();
     
     return new Box(this.getName(), fieldsClone);  }
  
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

  /**
   * The counter objects are passed on by reference, so the caller sees any change the delegate
   * makes to them.
   */
  public void setPortNumbers(IntWrapper inportCounter, IntWrapper outportCounter) {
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
     return guiNode.hasChildrenField();
  }
}
