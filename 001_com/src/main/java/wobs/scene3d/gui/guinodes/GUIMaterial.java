/*
 * Editor form of a Material whose inport listing is GUIShape's innerPorts group. clone gives deep
 * copies of the fields, and createUSEInstance gives USE instances of them. Both rebuild the node
 * through the two-argument constructor, so the copy gets null port storages.
 */
package wobs.scene3d.gui.guinodes;

import wobs.scene3d.PortFieldMap;
import wobs.scene3d.nodes.Material;
import wobs.scene3d.player.Hash;
import wobs.scene3d.player.X3DField;
import wobs.scene3d.player.X3DNode;

public class GUIMaterial
  extends Material
{

  private final static PortFieldMap.NodePortEventSpec[][] inportListing =
    { GUIShape.innerPorts };

  public PortFieldMap.NodePortEventSpec[][] getInportListing( )
  {
    return inportListing;
  }

  public GUIMaterial(
    String name,
    X3DField[] fields,
    Hash inportStorage,
    Hash outportStorage )
  {
    super( name, fields, inportStorage, outportStorage );
  }

  public GUIMaterial( String name, X3DField[] fields )
  {
    this( name, fields, null, null );
  }

  public Object clone( )
  {
    GUIField[] f = new GUIField[getFieldsCount( )];
    // Every field must be a GUIField, or the cast throws ClassCastException.
    for ( int i = 0; i < getFieldsCount( ); i++ )
      f[i] = (GUIField)getField( i ).clone( );
    return new GUIMaterial( getName( ), f );
  }

  public X3DNode createUSEInstance( )
  {
    X3DField[] fcpy = new X3DField[getFieldsCount( )];
    for ( int i = 0; i < getFieldsCount( ); i++ )
      fcpy[i] = getField( i ).createUSEInstance( );
    return new GUIMaterial( getName( ), fcpy );
  }
}
