package wobs.scene3d.gui.guinodes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PrintStream;

import wobs.scene3d.GUIParser;
import wobs.scene3d.GUIW3FFileWriter;
import wobs.scene3d.PortFieldMap;
import wobs.scene3d.Scene3DProperties;
import wobs.scene3d.player.Hash;
import wobs.scene3d.player.Texture3D;
import wobs.scene3d.player.X3DField;
import wobs.scene3d.player.X3DNode;
import wobs.scene3d.player.X3DScene;
import wobs.scene3d.util.IntWrapper;

/**
 * Adds new methods to the X3DNode for editors GUI.
 */
public interface GUINode
{

  Hash getInportStorage( );

  Hash getOutportStorage( );

  void replaceGUIData( GUINode newNode );

  boolean hasConnectedPorts( );

  void createExportedPorts( Scene3DProperties props );

  void setPortNumbers( IntWrapper idx, IntWrapper side );

  void createPlayerPortFieldMap( int port, PortFieldMap in, PortFieldMap out );

  void writeGUIData( DataOutputStream out, GUIW3FFileWriter w3f )
    throws Exception;

  void readGUIData( DataInputStream in, Scene3DProperties props, GUIParser p )
    throws Exception;

  void setPortsExported( boolean exported );

  boolean isPortsExported( );

  public String toString( );

  public void setGUIName( String guiName );

  public String getGUIName( );

  public boolean isVisiblyMarked( );

  public void setVisiblyMarked( boolean marked );

  public PortFieldMap.NodePortEventSpec[][] getInportListing( );

  public PortFieldMap.NodePortEventSpec[][] getOutportListing( );

  public void print( PrintStream out );

  public GUINode getTouchSensor( );

  public boolean hasChildrenField( );

  public abstract Object clone( );

  /**
   * Creates a copy of this node to be used as a USE instance.
   * 
   *@returns a copy of this Node
   */
  public abstract X3DNode createUSEInstance( );

  public abstract X3DScene getScene( );

  public abstract X3DNode getParent( );

  public abstract X3DNode[] getChildren( );

  public abstract int getChildrenIndex( );

  /**
   * Returns the node's type.
   * 
   *@returns the node's type.
   */
  public abstract int getType( );

  /**
   * Returns the node's name.
   * 
   *@returns the node's name.
   */
  public abstract String getName( );

  /**
   * Retrieves the bool value stored at a certain index in that field.
   * 
   *@param index the index of this field in the the enclosing node
   * 
   *@returns the bool value stored at a certain index in that field.
   */
  public abstract boolean getBoolean( int index );

  /**
   * Retrieves the int value stored at a certain index in that field.
   * 
   *@param index the index of this field in the the enclosing node
   * 
   *@returns the int value stored at a certain index in that field.
   */
  public abstract int getInt( int index );

  /**
   * Retrieves the float value stored at a certain index in that field.
   * 
   *@param index the index of this field in the the enclosing node
   * 
   *@returns the float value stored at a certain index in that field.
   */
  public abstract float getFloat( int index );

  /**
   * Retrieves the double value stored at a certain index in that field.
   * 
   *@param index the index of this field in the the enclosing node
   * 
   *@returns the double value stored at a certain index in that field.
   */
  public abstract double getDouble( int index );

  /**
   * Retrieves the String value stored at a certain index in that field.
   * 
   *@param index the index of this field in the the enclosing node
   * 
   *@returns the String value stored at a certain index in that field.
   */
  public abstract String getString( int index );

  /**
   * Retrieves the X3DNode value stored at a certain index in that field.
   * 
   *@param index the index of this field in the the enclosing node
   * 
   *@returns the X3DNode value stored at a certain index in that field.
   */
  public abstract X3DNode getNode( int index );

  /**
   * Retrieves an X3DNode by name.
   * 
   *@param name the name to look up
   * 
   *@returns the X3DNode found for that name.
   */
  public abstract X3DNode getNode( String name );

  /**
   * Retrieves the array of bool values stored at a certain index in that field.
   * 
   *@param index the index of this field in the the enclosing node
   * 
   *@returns the array of bool values stored at a certain index in that field.
   */
  public abstract boolean[] getBooleanArray( int index );

  /**
   * Retrieves the array of int values stored at a certain index in that field.
   * 
   *@param index the index of this field in the the enclosing node
   * 
   *@returns the array of int values stored at a certain index in that field.
   */
  public abstract int[] getIntArray( int index );

  /**
   * Retrieves the array of float values stored at a certain index in that
   * field.
   * 
   *@param index the index of this field in the the enclosing node
   * 
   *@returns the array of float values stored at a certain index in that field.
   */
  public abstract float[] getFloatArray( int index );

  /**
   * Retrieves the array of double values stored at a certain index in that
   * field.
   * 
   *@param index the index of this field in the the enclosing node
   * 
   *@returns the array of double values stored at a certain index in that field.
   */
  public abstract double[] getDoubleArray( int index );

  /**
   * Retrieves the array of String values stored at a certain index in that
   * field.
   * 
   *@param index the index of this field in the the enclosing node
   * 
   *@returns the array of String values stored at a certain index in that field.
   */
  public abstract String[] getStringArray( int index );

  /**
   * Retrieves the array of X3DNode values stored at a certain index in that
   * field.
   * 
   *@param index the index of this field in the the enclosing node
   * 
   *@returns the array of X3DNode values stored at a certain index in that
   *field.
   */
  public abstract X3DNode[] getNodeArray( int index );

  /**
   * Returns the Texture3D object at that index, if the field is of suitable
   * type.
   * 
   *@param index the `index' of the field
   * 
   *@returns the Texture3D object at that index, if the field is of suitable
   *type.
   */
  public abstract Texture3D getImage( int index );

  /**
   * Returns the number of fields this node has.
   * 
   *@returns the number of fields this node has.
   */
  public abstract int getFieldsCount( );

  /**
   * Retrieves the field at a certain index in this node.
   * 
   *@param index the `index' of the field
   * 
   *@returns the X3DField object at that index.
   */
  public abstract X3DField getField( int index );

  /**
   * Returns the number of values this field has.
   * 
   *@param index the `index' of the field
   * 
   *@returns the number of values this field has.
   */
  public abstract int getValuesCount( int index );

}
