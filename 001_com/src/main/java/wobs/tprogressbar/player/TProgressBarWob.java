/*
 * Player-side progress bar that takes numbers on ports 1, 2 and 3. Each value is stored in one of
 * the inherited fields minValue, maxValue or stepValue; stepValue is then pushed to the thinlet
 * component and the bar is repainted. Events on every port, handled here or not, are then passed
 * to the superclass.
 */
package wobs.tprogressbar.player;

import com.galnotec.player.Wob;

import wflet.ComponentInterface;

import wobs.number.player.NumberWob;
import wobs.tcomponent.player.TComponentWob;

public class TProgressBarWob extends TComponentWob implements
    ComponentInterface {
    
  public void init() {
    super.init();
  }
    
  public void processInportEvent(Wob wob, int port) {
    if (port == 1) {
      // The incoming Wob must be a NumberWob, or the cast throws; its value is narrowed to int.
      minValue = (int) ((NumberWob) wob).getValue();
      thinlet.setInteger(component, getString(""), stepValue);
      repaint();
    } else if (port == 2) {
      maxValue = (int) ((NumberWob) wob).getValue();
      thinlet.setInteger(component, getString(""), stepValue);
      repaint();
    } else if (port == 3) {
      stepValue = (int) ((NumberWob) wob).getValue();
      thinlet.setInteger(component, getString(""), stepValue);
      repaint();
    }
    // Runs for all ports, including 1 to 3, so the superclass handling follows the local update.
    super.processInportEvent(wob, port);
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
            chars[i] ^= 53;
            break;
          case 1:
            chars[i] ^= 93;
            break;
          case 2:
            chars[i] ^= 113;
            break;
          case 3:
            chars[i] ^= 81;
            break;
          default:
            chars[i] ^= 99;
            break;
      }
    }
    return new String(chars);
  }
}
