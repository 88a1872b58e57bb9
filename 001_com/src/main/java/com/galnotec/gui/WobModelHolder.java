/*
 * Holds one wob model together with the project view it was created for.
 */
package com.galnotec.gui;

import com.galnotec.project.WobModel;

class WobModelHolder {
private WobModel wobModel;
final ProjectView view;
  WobModelHolder(ProjectView view, WobModel wobModel){
    this.view = view;
    this.wobModel=wobModel;
  }
  public WobModel getWobModel(){
    return wobModel;
  }
}
