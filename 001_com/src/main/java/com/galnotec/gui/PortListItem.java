/*
 * Wraps a port for list display. It takes the port's name from its owning wob model, its full name
 * from the port, and a per-model icon.
 */
package com.galnotec.gui;

import com.galnotec.WobHandler;
import com.galnotec.project.Port;
import com.galnotec.project.WobModel;

import javax.swing.ImageIcon;

public class PortListItem {
  private ImageIcon icon;
  private WobModel wobModel;
  private Port port;
  final PropertiesDialog2 owner;

  public PortListItem(PropertiesDialog2 owner, Port port) {
    this.owner = owner;
    this.port = port;

    // With a null port, wobModel and icon stay null. getIcon then returns null, and getName,
    // getFullName and getDisplayText throw NullPointerException.
    if (port!=null){
      wobModel = port.getWobModel();
      // Both branches make the same getIcon call, so inports and outports currently get identical
      // icons.
      if (port.isInport()){
        icon = new ImageIcon(
          WobHandler.getIcon(wobModel.getId(),wobModel.getCustomIconFileName(),true,true));
      } else {
        icon = new ImageIcon(
          WobHandler.getIcon(wobModel.getId(),wobModel.getCustomIconFileName(),true,true));
      }
    }
  }

  public String getName() {
    return wobModel.getName();
  }

  public String getFullName() {
    return port.getFullName();
  }

  public ImageIcon getIcon() {
    return icon;
  }

  /**
   * replaceAll treats its first argument as a regular expression and its replacement as a pattern
   * that interprets $ and backslash. The result joins decoded fragments around the cleaned name
   * and full name.
   */
  public String getDisplayText(){
  String text = getName().replaceAll("", decode(""));
  String name = getFullName().replaceAll("", decode("")).replaceAll(decode(""),"");
  return decode("") + decode("") + text + decode("")+name+			decode("");
  }

  /**
   * XORs each character with a five-character key cycled by position modulo 5.
   */
  private static String decode(String str) {
    char[] chars = str.toCharArray();
    int temp;
    int k;
    char key;

    for (k = 0, temp = chars.length; k < temp; k++) {
      switch (k % 5) {
        case 0:
          key = '!';
          break;
        case 1:
          key = '\26';
          break;
        case 2:
          key = 'I';
          break;
        case 3:
          key = '`';
          break;
        default:
          key = 'c';
          break;
      }

      chars[k] ^= key;
    }

    return new String(chars);
  }
}
