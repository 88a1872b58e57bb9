/*
 * Editor form of an ImageTexture that takes its port spec groups from GUIShape's shared arrays.
 * getInportListing returns the group holding GUIShape.nodeAPorts. clone and createUSEInstance both
 * rebuild the node through the two-argument constructor, so the copy gets null port storages and
 * only the fields carry over.
 */
package wobs.scene3d.gui.guinodes;

import wobs.scene3d.PortFieldMap;
import wobs.scene3d.nodes.ImageTexture;
import wobs.scene3d.player.Hash;
import wobs.scene3d.player.X3DField;
import wobs.scene3d.player.X3DNode;

public class GUIImageTexture
  extends ImageTexture
{

  /**
   * One group that refers to GUIShape's array itself, so a change there shows here too.
   */
  private final static PortFieldMap.NodePortEventSpec[][] inportListing =
    { GUIShape.nodeAPorts };

  private final static PortFieldMap.NodePortEventSpec[][] outportListing =
    { GUIShape.texturePorts };

  private final static PortFieldMap.NodePortEventSpec[][] exportListing =
    { GUIShape.nodeBPorts };

  private final static PortFieldMap.NodePortEventSpec[][] extraListing =
    { GUIShape.nodeCPorts };

  public PortFieldMap.NodePortEventSpec[][] getInportListing( )
  {
    return inportListing;
  }

  public GUIImageTexture(
    String name,
    X3DField[] fields,
    Hash inportStorage,
    Hash outportStorage )
  {
    super( name, fields, inportStorage, outportStorage );
  }

  public GUIImageTexture( String name, X3DField[] fields )
  {
    this( name, fields, null, null );
  }

  public Object clone( )
  {
    GUIField[] f = new GUIField[getFieldsCount( )];
    // Every field must be a GUIField, or the cast throws.
    for ( int i = 0; i < getFieldsCount( ); i++ )
      f[i] = (GUIField)getField( i ).clone( );
    return new GUIImageTexture( getName( ), f );
  }

  public X3DNode createUSEInstance( )
  {
    X3DField[] fcpy = new X3DField[getFieldsCount( )];
    for ( int i = 0; i < getFieldsCount( ); i++ )
      fcpy[i] = getField( i ).createUSEInstance( );
    return new GUIImageTexture( getName( ), fcpy );
  }
}
