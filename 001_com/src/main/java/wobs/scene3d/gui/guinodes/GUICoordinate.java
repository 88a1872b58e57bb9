/*
 * Adds an index list to a Coordinate node for the editor, kept in its own int array rather than in
 * a field. The array is first taken from field 0 when the node is built, and it is passed on to
 * clones and USE instances. writeGUIData writes it after the base data and readGUIData reads it
 * back in that same order, so the two must change together.
 */
package wobs.scene3d.gui.guinodes;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import wobs.scene3d.GUIParser;
import wobs.scene3d.GUIW3FFileWriter;
import wobs.scene3d.Scene3DProperties;
import wobs.scene3d.nodes.Coordinate;
import wobs.scene3d.player.ArrayWrapper;
import wobs.scene3d.player.Hash;
import wobs.scene3d.player.X3DField;
import wobs.scene3d.player.X3DNode;

public class GUICoordinate
  extends Coordinate
{

  /**
   * Set from field 0 in the constructor, or by loadIndices or readGUIData; it stays null if the
   * constructor's copyOf call throws.
   */
  protected int[] indices;

  public GUICoordinate(
    String name,
    X3DField[] fields,
    Hash inportStorage,
    Hash outportStorage )
  {
    super( name, fields, inportStorage, outportStorage );
    try { 
      // If this throws, the message is printed and indices stays null, which writeGUIData later
      // writes as a zero-length array.
      indices = (int[])ArrayWrapper.copyOf( getIntArray( 0 ) ); 
    } catch ( Exception e ) { System.out.println( decodeText("") ); }
  }

  public GUICoordinate( String name, X3DField[] fields )
  {
    this( name, fields, null, null );
  }

  public Object clone( )
  {
    GUIField[] f = new GUIField[getFieldsCount( )];
    // Every field must be a GUIField, or the cast throws ClassCastException.
    for ( int i = 0; i < getFieldsCount( ); i++ )
      f[i] = (GUIField)getField( i ).clone( );
    GUICoordinate cpy = new GUICoordinate( getName( ), f );
    // The copy gets the same array reference, so a change made in place to one node's indices
    // shows in the other.
    cpy.indices = indices;
    return cpy;
  }

  public X3DNode createUSEInstance( )
  {
    X3DField[] fcpy = new X3DField[getFieldsCount( )];
    for ( int i = 0; i < getFieldsCount( ); i++ )
      fcpy[i] = getField( i ).createUSEInstance( );
    GUICoordinate cpy = new GUICoordinate( getName( ), fcpy );
    cpy.indices = indices;
    return cpy;
  }

  public void writeGUIData( DataOutputStream out, GUIW3FFileWriter w3f )
    throws Exception
  {
    super.writeGUIData( out, w3f );
    // The wrapper exists only to hand the array to writeIntArray3D; a null array becomes new
    // int[0].
    GUIField fgui = new GUIField( 20, 3, 
      (indices == null ? new int[0] : indices) );
    w3f.writeIntArray3D( fgui, out, 24 );
  }

  public void readGUIData( DataInputStream in, Scene3DProperties props, 
    GUIParser p )
      throws Exception
  {
    super.readGUIData( in, props, p );
    // The 24 must match the one passed to writeIntArray3D, or the read falls out of step with what
    // was written.
    indices = (int[])p.readDeltaTriples( 24 );
  }

  public void loadIndices( GUINode node )
  {
    // Unlike the constructor, an exception here is not caught and goes to the caller.
    indices = (int[])ArrayWrapper.copyOf( node.getIntArray( 0 ) );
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
          a = 5;
          break;
        case 1:
          a = 30;
          break;
        case 2:
          a = 11;
          break;
        case 3:
          a = 69;
          break;
        default:
          a = 12;
          break;
      }
      txt[i] ^= a;
    }
    return new String( txt );
  }
}
