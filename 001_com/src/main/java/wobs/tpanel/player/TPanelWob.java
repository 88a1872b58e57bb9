/*
 * Player-side panel component that holds a fill flag and a background colour, both read from a
 * data stream in readData and applied to the thinlet component. init applies the stored colour
 * only when the fill flag is false. A colour arriving on port 1 replaces the stored one, is
 * applied to the component and triggers a repaint; the event is then passed on to the superclass.
 */
package wobs.tpanel.player;

import com.galnotec.player.Wob;

import java.awt.Color;
import java.io.DataInputStream;

import wflet.ComponentInterface;

import wobs.color.player.ColorWob;
import wobs.tcomponent.player.TComponentWob;

public class TPanelWob extends TComponentWob implements ComponentInterface{
  private boolean filled;
  private Color backgroundColor;
    
  public TPanelWob() {
  }

  public void init() {
    super.init();
    if (!filled) {
      // backgroundColor is set only by readData or by port 1, so if init runs before either of
      // them this passes null.
      thinlet.setColor(component, getString(""), backgroundColor);
    }
  }

  public void processInportEvent(final Wob wob, int port) {
    if (port == 1) {
      // Port 1 must carry a ColorWob, or this cast throws ClassCastException; new Color(int) reads
      // the red, green and blue bytes from the low 24 bits and ignores the alpha byte.
      backgroundColor = new Color(((ColorWob) wob).getValue());
      thinlet.setColor(component, getString(""), backgroundColor);
      repaint();
    }
    super.processInportEvent(wob, port);
  }

  public void readData(DataInputStream in) {
    try {
      super.readData(in);
      // Reads must follow the writer's order: superclass data first, then the boolean, then the
      // colour int.
      filled = in.readBoolean();
      backgroundColor = new Color(in.readInt());
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * XORs each character with one of five constants chosen by index mod 5, so running the result
   * through again gives back the input.
   */
  static private String getString(String s) {
    char[] chars = s.toCharArray();
    for (int i = 0, len = chars.length; i < len; i++) {
      switch (i % 5) {
          case 0:
            chars[i] ^= 25;
            break;
          case 1:
            chars[i] ^= 36;
            break;
          case 2:
            chars[i] ^= 108;
            break;
          case 3:
            chars[i] ^= 73;
            break;
          default:
            chars[i] ^= 79;
            break;
      }
    }
    return new String(chars);
  }
}
