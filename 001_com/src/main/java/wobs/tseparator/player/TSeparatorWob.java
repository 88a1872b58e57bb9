/*
 * Player-side separator: readData reads the base component data and then one int orientation, the
 * same order in which TSeparatorProperties.writeData writes them. init applies that orientation as
 * two thinlet choice attributes after the base initialization.
 */
package wobs.tseparator.player;

import java.io.DataInputStream;

import wflet.ComponentInterface;

import wobs.tcomponent.player.TComponentWob;

public class TSeparatorWob extends TComponentWob implements ComponentInterface {
  private int sepOrientation;

  public void init() {
    super.init();
    String leftTop = decodeString("");
    String rightBottom = decodeString("");
    // Orientation 1 replaces both defaults, and any other value keeps them.
    if(sepOrientation==1) {
      leftTop = decodeString("");
      rightBottom = decodeString("");
    }
    thinlet.setChoice(component, decodeString(""), leftTop);
    thinlet.setChoice(component, decodeString(""), rightBottom);
  }


  public void readData(DataInputStream in) {
    try {
      super.readData(in);
      sepOrientation = in.readInt();
    } catch (Exception ex) {
      // A read failure is only printed, and the orientation keeps its default of 0.
      ex.printStackTrace();
    }
  }

  private static String decodeString(String str) {
    char[] bs = str.toCharArray();
    for (int i = 0, n = bs.length; i < n; i++) {
      int c = i % 5;
      char b = bs[i];
      b ^= (c == 1 ? 24 : (c == 2 ? 50 : (c == 3 ? 52 :  (c == 0 ? 60 : 122))));
      bs[i] = (char) b;
    }
    return new String(bs);
  }
}
