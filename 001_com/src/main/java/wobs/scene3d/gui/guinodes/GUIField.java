/*
 * Field for editor nodes that checks, on each setter, where a value change comes from. If the
 * current thread has a set name, or the owning scene is not updating, the value goes straight to
 * the base X3DField setter. Otherwise it is posted to the GUIScene as an event: a no-argument set
 * becomes null and a primitive becomes a one-element array. setValueRaw accepts that same form,
 * with null meaning the no-argument set, and calls the base setters with no check. Node-valued
 * fields are copied node by node for clones and USE instances.
 */
package wobs.scene3d.gui.guinodes;

import java.io.PrintStream;
import java.lang.reflect.Array;

import wobs.scene3d.nodes.Field;
import wobs.scene3d.player.ArrayWrapper;
import wobs.scene3d.player.X3DField;
import wobs.scene3d.player.X3DNode;

/**
 * Field whose value changes are handed to the scene while the scene is
 * updating, unless made from the scene's own thread.
 */
public class GUIField
  extends X3DField
{

  private static final int[] typeSizes = {};

  public GUIField( int type, int direction, Object value )
  {
    super( type, direction, value );
  }

  public int getTypeSize( )
  {
    return typeSizes[getType( )];
  }

  public void printDetails( PrintStream out )
  {
    out.println( Field.getName( this ) );
    // Types 3 and 14 hold node arrays, and each non-null node in them is cast to GUINode to print
    // it.
    if ( getType( ) == 3 || getType( ) == 14 )
    {
      X3DNode[] vs = getNodeArray( );
      for ( int i = 0; i < vs.length; i++ )
        if ( vs[i] != null )
          ( (GUINode)vs[i] ).print( out );
    }
    if ( getRoutesCount( ) > 0 )
    {
      out.println( decodeText("") );
      for ( int i = 0; i < getRoutesCount( ); i++ )
      {
        // Each route target must be a GUIField whose parent is a GUINode, or the casts throw.
        GUIField rt = (GUIField)getRouteAt( i );
        out.println( ( (GUINode)rt.getParent( ) ).getGUIName( ) 
          + decodeText("") + Field.getName( rt ) );
      }
    }
  }

  public Object clone( )
  {
    // The new array has the same component type and length as the current value.
    Object cpy = Array.newInstance( getValue( ).getClass( ).getComponentType( ), getValuesCount( ) );
    if ( getValue( ) instanceof X3DNode[] )
      for ( int i = 0; i < getValuesCount( ); i++ )
        if ( getNodeArray( )[i] != null )
          ( (X3DNode[])cpy )[i] = (X3DNode)getNodeArray( )[i].clone( );
    else
      ArrayWrapper.copyInto( getValue( ), cpy );

    return new GUIField( getType( ), direction, cpy );
  }

  public X3DField createUSEInstance( )
  {
    // Only node-valued fields get a new array, filled with USE instances of each node; any other
    // field returns this very object, so the USE instance shares it.
    if ( getValue( ) instanceof X3DNode[] )
    {
      Object cpy = Array.newInstance( getValue( ).getClass( ).getComponentType( ), getValuesCount( ) );
      for ( int i = 0; i < getValuesCount( ); i++ )
        if ( getNodeArray( )[i] != null )
          ( (X3DNode[])cpy )[i] = getNodeArray( )[i].createUSEInstance( );
      return new GUIField( getType( ), direction, cpy );
    }
    else
      return this;
  }

  public void set( )
  {
    // Direct path: either the current thread has the checked name or the scene is not updating.
    if ( ( Thread.currentThread( ).getName( ).equals( decodeText("") ) )
        || !isSceneBusy( ) )
    {
      super.set( );
    }
    else
    {
      // Posted as null, which setValueRaw later maps back to the no-argument set.
      setValueInScene( (Object)null );
    }
  }

  public void set( boolean b )
  {
    if ( ( Thread.currentThread( ).getName( ).equals( decodeText("") ) )
        || !isSceneBusy( ) )
    {
      super.set( b );
    }
    else
    {
      // Wrapped in a one-element array; for example, set(2.5) on the double setter posts new
      // double[]{2.5}.
      setValueInScene( new boolean[] { b } );
    }
  }

  public void set( double d )
  {
    if ( ( Thread.currentThread( ).getName( ).equals( decodeText("") ) )
        || !isSceneBusy( ) )
    {
      super.set( d );
    }
    else
    {
      setValueInScene( new double[] { d } );
    }
  }

  public void set( float fl )
  {
    if ( ( Thread.currentThread( ).getName( ).equals( decodeText("") ) )
        || !isSceneBusy( ) )
    {
      super.set( fl );
    }
    else
    {
      setValueInScene( new float[] { fl } );
    }
  }

  public void set( int i )
  {
    if ( ( Thread.currentThread( ).getName( ).equals( decodeText("") ) )
        || !isSceneBusy( ) )
    {
      super.set( i );
    }
    else
    {
      setValueInScene( new int[] { i } );
    }
  }

  public void set( Object ob )
  {
    if ( ( Thread.currentThread( ).getName( ).equals( decodeText("") ) )
        || !isSceneBusy( ) )
    {
      super.set( ob );
    }
    else
    {
      // An Object is posted as it stands, with no wrapping.
      setValueInScene( ob );
    }
  }

  private boolean isSceneBusy( )
  {
    // A field with no parent, or a parent with no scene, counts as not busy, so its setters always
    // apply directly.
    if ( getParent( ) != null && getParent( ).getScene( ) != null )
    {
      return ( (GUIScene)getParent( ).getScene( ) ).isUpdating( );
    }
    else
      return false;
  }

  private void setValueInScene( Object v )
  { 
    // Without a parent and scene only a message is printed and the value is not applied.
    if ( getParent( ) != null && getParent( ).getScene( ) != null )
    {
      ( (GUIScene)getParent( ).getScene( ) ).postFieldEvent( this, v );
    } 
    else
    {
      System.out.println( decodeText("") );
    }
  }

  public void setValueRaw( Object v )
  {
    // Calls the base setters straight away with no thread or busy check.
    if ( v == null ) 
      super.set( );
    else 
      super.set( v );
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
          a = 75;
          break;
        case 1:
          a = 103;
          break;
        case 2:
          a = 118;
          break;
        case 3:
          a = 27;
          break;
        default:
          a = 120;
          break;
      }
      txt[i] ^= a;
    }
    return new String( txt );
  }
}
