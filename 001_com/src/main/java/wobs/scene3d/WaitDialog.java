package wobs.scene3d;

import java.awt.BorderLayout;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 * A non-modal dialog that shows a single message.
 */
public class WaitDialog extends JDialog 
{
  /**
   * Creates a new dialog and shows it at once.
   *
   *@param parent the dialog's parent
   *@param msg the message to display
   */
  public WaitDialog( JDialog parent, String msg )
  {
    super( parent, false );
    getContentPane().removeAll();

    getContentPane().setLayout( new BorderLayout() );
    JPanel pnl = new JPanel();
    pnl.setLayout( new BoxLayout( pnl, BoxLayout.Y_AXIS ) );
    pnl.setBorder( new CompoundBorder( new BevelBorder( BevelBorder.RAISED ), new EmptyBorder( 10, 30, 10, 30 ) ) );
    pnl.add( new JLabel( msg ) );
    getContentPane().add( decodeText(""), pnl );
    pack( );
    setVisible( true );
    paint( getGraphics() );
  }

  /**
   * Close the dialog's window and dispose the dialog.
   */
  public void close( )
  {
    setVisible( false );
    dispose( );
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
          a = 'p';
          break;
        case 1:
          a = 29;
          break;
        case 2:
          a = 39;
          break;
        case 3:
          a = 51;
          break;
        default:
          a = 44;
          break;
      }
      txt[i] ^= a;
    }
    return new String( txt );
  }
}
