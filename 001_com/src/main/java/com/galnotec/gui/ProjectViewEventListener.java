package com.galnotec.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ProjectViewEventListener implements ActionListener{
final ProjectView view;

  public ProjectViewEventListener(ProjectView view) {
    this.view=view;
  }

  public void actionPerformed(ActionEvent e) {
    if ( e.getID() == 6 ) {
      view.goUp();
    } else if (e.getID() == 11){
      view.goBack();
    } else if (e.getID() == 12){
      view.goForward();
    }
  }
}
