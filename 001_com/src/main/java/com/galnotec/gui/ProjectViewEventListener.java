/*
 * Sends the project view's up, back and forward navigation according to the event's numeric ID.
 */
package com.galnotec.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ProjectViewEventListener implements ActionListener{
final ProjectView view;

  public ProjectViewEventListener(ProjectView view) {
    this.view=view;
  }

  public void actionPerformed(ActionEvent e) {
    // It dispatches on getID rather than the action command. An ID that matches none of the three
    // constants is ignored.
    if ( e.getID() == WF.UP ) {
      view.goUp();
    } else if (e.getID() == WF.BACK){
      view.goBack();
    } else if (e.getID() == WF.FORWARD){
      view.goForward();
    }
  }
}
