/*
 * Editor form of a DirectionalLight whose ports are exported by default. One instance is treated
 * specially: the node the scene holds at index 4 gets a fixed display text, cannot be renamed and
 * never gets exported ports. For any other light, createExportedPorts either syncs the five port
 * specs into its inport storage or deletes them there, depending on the exported flag, and labels
 * them with the light's name or its parent's name.
 */
package wobs.scene3d.gui.guinodes;

import wobs.scene3d.Messages;
import wobs.scene3d.PortFieldMap;
import wobs.scene3d.Scene3DProperties;
import wobs.scene3d.nodes.DirectionalLight;
import wobs.scene3d.player.Hash;
import wobs.scene3d.player.X3DField;
import wobs.scene3d.player.X3DNode;

public class GUIDirectionalLight
  extends DirectionalLight
{

  /**
   * Public, so the same five specs serve both as the inport listing and as the set handed to
   * syncPorts.
   */
  public final static PortFieldMap.NodePortEventSpec[] portSpecs =
    { new PortFieldMap.NodePortEventSpec( decodeText(""), 1, 255 ),
      new PortFieldMap.NodePortEventSpec( decodeText(""), 3, 255 ),
      new PortFieldMap.NodePortEventSpec( decodeText(""), 0, 255 ),
      new PortFieldMap.NodePortEventSpec( decodeText(""), 4, 
        1 ),
      new PortFieldMap.NodePortEventSpec( decodeText(""), 4, 0 ) };


  /**
   * One group, returned as the same array on every call, so callers must not change it.
   */
  private final static PortFieldMap.NodePortEventSpec[][] portListing =
    {
      portSpecs
    };

  public PortFieldMap.NodePortEventSpec[][] getInportListing( )
  {
    return portListing;
  }

  public GUIDirectionalLight(
    String name,
    X3DField[] fields,
    Hash inportStorage,
    Hash outportStorage )
  {
    super( name, fields, inportStorage, outportStorage );
    setPortsExported( true );
  }

  public GUIDirectionalLight( String name, X3DField[] fields )
  {
    this( name, fields, null, null );
  }

  public Object clone( )
  {
    GUIField[] f = new GUIField[getFieldsCount( )];
    for ( int i = 0; i < getFieldsCount( ); i++ )
      f[i] = (GUIField)getField( i ).clone( );
    return new GUIDirectionalLight( getName( ), f );
  }

  public X3DNode createUSEInstance( )
  {
    X3DField[] fcpy = new X3DField[getFieldsCount( )];
    for ( int i = 0; i < getFieldsCount( ); i++ )
      fcpy[i] = getField( i ).createUSEInstance( );
    return new GUIDirectionalLight( getName( ), fcpy );
  }

  public void createExportedPorts( Scene3DProperties props )
  {
    // The node at scene index 4 returns here, so its ports are neither synced nor deleted.
    if ( equals( getScene( ).getNode( 4 ) ) )
      return;
    String[] str = new String[1];
    // With both names empty the label is message text; for example, an unnamed light under a
    // parent named "Lamp" is labelled "Lamp". getParent() must not be null on this path.
    if ( getName( ).equals( "" ) )
    {
      // unnamed light: fall back to the parent's name
      str[0] = getParent( ).getName( ).equals( "" )
        ? Messages.getString( decodeText("") ) : getParent( ).getName( );
    }
    else
      str[0] = getName( );

    // Both syncing and deleting work on the inport storage, not the outport storage.
    Hash exportStorage = getInportStorage( );

    if ( isPortsExported( ) )
    {
      // Each spec is synced under the single label in str.
      props.syncPorts( exportStorage, portSpecs, str );
    }
    else
    {
      props.deletePorts( exportStorage );
    }
  }

  public void setGUIName( String guiName )
  {
    // For the scene's index-4 node a rename is ignored silently.
    if ( !equals( getScene( ).getNode( 4 ) ) )
      super.setGUIName( guiName );
  }

  public String getGUIName( )
  {
    if ( equals( getScene( ).getNode( 4 ) ) )
      return Messages.getString( decodeText("") );
    else
      return super.getGUIName( );
  }

  public String toString( )
  {
    String str = null;
    if ( equals( getScene( ).getNode( 4 ) ) )
      str = Messages.getString( decodeText("") );
    else
    {
      // Every other light's text is formatted with its GUI name as the only argument.
      str = Messages.formatKey( decodeText("") , 
                                new String[] {getGUIName( )} );
    }
    return str;
  }

  // XOR-decodes an obfuscated string literal with a five-value key.
  private static String decodeText( String s
    ) {
    char[] txt = s.toCharArray( );
    int a;
    int sz = txt.length;
    for( int i = 0; i < sz; i++ ) {
      switch( i % 5 ) {
        case 0:
          a = 104;
          break;
        case 1:
          a = 41;
          break;
        case 2:
          a = 115;
          break;
        case 3:
          a = 116;
          break;
        default:
          a = 85;
          break;
      }
      txt[i] ^= a;
    }
    return new String( txt );
  }
}
