/*
 * Wraps a wob model for list display, with its name and its icon.
 */
package com.galnotec.gui;

import com.galnotec.WobHandler;
import com.galnotec.project.WobModel;

import javax.swing.ImageIcon;

public class WobListItem {
  private ImageIcon icon;
  private WobModel wobModel;
  final PropertiesDialog2 owner;

  public WobListItem(PropertiesDialog2 owner, WobModel wobModel) {
    this.owner = owner;
    this.wobModel = wobModel;
    // A null model leaves the icon null, and getName then throws NullPointerException.
    if (wobModel!=null){
      icon = new ImageIcon(
        WobHandler.getIcon(wobModel.getId(),wobModel.getCustomIconFileName(),true,true));
    }
  }

  public String getName() {
    return wobModel.getName();
  }

  public ImageIcon getIcon() {
    return icon;
  }
}
