/*
 * A runtime panel that fills its bounds with an RGB value. It reads one int from its data stream
 * at load, and that value is replaced whenever a color arrives on in-port 1.
 */
package wobs.panel.player;

import com.galnotec.player.Wob;

import java.awt.Color;
import java.awt.Graphics;
import java.io.DataInputStream;

import wobs.color.player.ColorWob;

/**
 * Panel
 * 
 */
public class PanelWob extends Wob
{
  private int rgb;  //rgb value

  public PanelWob()
  {
  }
  
  public void paint( Graphics g )
  {
    g.setColor( new Color( rgb ));
    g.fillRect( 0,0, getSize().width, getSize().height );
  }
  
  public void readData( DataInputStream in )
  {
    try
    {
      rgb = in.readInt();
    }
    catch( Exception ex )
    {
      ex.printStackTrace();
    }
  }
  
  public void processInportEvent( Wob comingFrom, int comesToHere ) 
  {
    // Only port 1 is handled, and its sender must be a ColorWob or the cast fails. The base class
    // still receives every event.
    if ( comesToHere == 0x01 )
    {
      rgb = ((ColorWob) comingFrom)._color;
      repaint();
    }
    super.processInportEvent( comingFrom, comesToHere );
  }

}
