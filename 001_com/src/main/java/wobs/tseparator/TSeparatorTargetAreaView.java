/*
 * Shows a separator in the editor's target area and refreshes it from its properties. update
 * clears the component's children and sets two thinlet choice attributes, and swaps both values
 * when the orientation is 1.
 */
package wobs.tseparator;

import wflet.ComponentInterface;

import wobs.tcomponent.TComponentTargetAreaView;

public class TSeparatorTargetAreaView extends TComponentTargetAreaView implements ComponentInterface {

  @Override
  public void buildComponents() {
    // Both paddings are set to -1 before the base build runs, so any use of them there sees this
    // value.
    verticalPadding = -1;
    horizontalPadding = -1;
    super.buildComponents();
  }

  @Override
  public void update() {
    thinlet.removeAll(component);
    TSeparatorProperties properties = (TSeparatorProperties) getWobProperties();
    String leftTop = decodeString22("");
    String rightBottom = decodeString22("");
    if(properties.getSepOrientationProp()==1) {
      leftTop = decodeString22("");
      rightBottom = decodeString22("");
    }
    thinlet.setChoice(component, decodeString22(""), leftTop);
    thinlet.setChoice(component, decodeString22(""), rightBottom);
  }

  private static String decodeString22(String str) {
    char[] bs = str.toCharArray();
    for (int i = 0, n = bs.length; i < n; i++) {
      int c = i % 5;
      char b = bs[i];
      b ^= (c == 1 ? 19 : (c == 2 ? 96 : (c == 3 ? 44 :  (c == 0 ? 110 : 88))));
      bs[i] = (char) b;
    }
    return new String(bs);
  }
}
