/*
 * ColorInterpolator is a scene node with type id 8 and four field slots: fraction, key, keyValue
 * and value. Its one instance field is a GUINodeImpl made around the node in the constructor.
 * Every GUI, port-listing, port-numbering and GUI-file call is forwarded to that delegate
 * unchanged. clone copies each field with clone, and createUSEInstance uses each field's USE
 * instance. Both then rebuild through the two-argument constructor, so the result keeps the name
 * but not the port storages.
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

public class ColorInterpolator 
  extends X3DDefaultNode
  implements GUINode
{

  private GUINode guiNode;

  /**
   * Field index constants run 0 to 3; nrOfFields is 4, one past value.
   */
  public static final int fraction = 0;
  public static final int key = 1;
  public static final int keyValue = 2;
  public static final int value = 3;
  public static final int nrOfFields = 4;
  
  
  public ColorInterpolator(String nodeName, X3DField[] thisNodesFields,
          Hash inportStorage, Hash outportStorage)
  {
    // 8 is the node type id of ColorInterpolator
    super(nodeName, 8, thisNodesFields);
     // Inport and outport storage are handed to the delegate unchanged; the short constructor
     // passes null for both.
     guiNode = new GUINodeImpl(this, inportStorage, outportStorage);
  }

  public ColorInterpolator(String nodeName, X3DField[] thisNodesFields) {
     this(nodeName, thisNodesFields, null, null);
  }
  
  public Object clone() {
     GUIField[] fieldsClone = new GUIField[getFieldsCount()];
     for (int i = 0; i < getFieldsCount(); i++)
        fieldsClone[i] = (GUIField)getField(i).clone();
     
     // The copy gets a fresh delegate, so GUI name, marking and exported-port state held by this
     // node's delegate are not passed on here.
     return new ColorInterpolator(this.getName(), fieldsClone);
  }
  
  public X3DNode createUSEInstance() {
     // Created as GUIField[] though typed X3DField[], so a USE instance of another type throws
     // ArrayStoreException when stored.
     X3DField[] fieldsClone = new GUIField[getFieldsCount()];
     for (int i = 0; i < getFieldsCount(); i++)
        fieldsClone[i] = getField(i).createUSEInstance();
     
     return new ColorInterpolator(this.getName(), fieldsClone);  }
  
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
     // Any exception from reading the GUI data passes to the caller unchanged.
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
     guiNode.setPortNumbers(inportCounter, outportCounter);
  }

  public void createPlayerPortFieldMap(int nodeNr, PortFieldMap inportPFMap,
    PortFieldMap outportPFMap)
  {
     // nodeNr and both maps go to the delegate as given; this class adds no entries itself.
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
