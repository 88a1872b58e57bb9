/*
 * Color is a scene node with type id 7 and one field slot, color. Its GUI and port behaviour lives
 * in a GUINodeImpl that the constructor builds around the node. Every method except clone and
 * createUSEInstance forwards straight to that delegate, so the delegate's state alone answers
 * questions about names, markings, ports and exported storage. The two copy methods copy the
 * fields one by one and pass them to the two-argument constructor under the same name.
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

public class Color 
  extends X3DDefaultNode
  implements GUINode
{

  private GUINode guiNode;
  
  /**
   * Index 0 is the only field constant; nrOfFields is one past it.
   */
  public static final int color = 0;
  public static final int nrOfFields = 1;
  
  public Color(String nodeName, X3DField[] thisNodesFields,
          Hash inportStorage, Hash outportStorage)
  {
    // 7 is the node type id of Color
    super(nodeName, 7, thisNodesFields);
     // Created after super has run, so the delegate is handed a node that already holds its fields
     // and type id.
     guiNode = new GUINodeImpl(this, inportStorage, outportStorage);
  }

  public Color(String nodeName, X3DField[] thisNodesFields) {
     // Shortcut for nodes without port storages; both hashes reach the delegate as null.
     this(nodeName, thisNodesFields, null, null);
  }
    
  public Object clone() {
     GUIField[] fieldsClone = new GUIField[getFieldsCount()];
     // Each field is cloned through its own clone method; a result that is not a GUIField fails
     // the cast with ClassCastException.
     for (int i = 0; i < getFieldsCount(); i++)
        fieldsClone[i] = (GUIField)getField(i).clone();
     
     // Nothing from this node's delegate is copied: the new Color starts with null storages and
     // its own GUINodeImpl.
     return new Color(this.getName(), fieldsClone);
  }
  
  public X3DNode createUSEInstance() {
     // The GUIField[] runtime type means a USE instance of another X3DField type throws
     // ArrayStoreException when stored.
     X3DField[] fieldsClone = new GUIField[getFieldsCount()];
     for (int i = 0; i < getFieldsCount(); i++)
        fieldsClone[i] = getField(i).createUSEInstance();
     
     return new Color(this.getName(), fieldsClone);  }
  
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
     // Counters travel by reference, so the caller sees any change the delegate makes.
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
