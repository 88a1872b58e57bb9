/*
 * Progress-bar view that sets its vertical padding to 15 and leaves all other building to
 * TComponentTargetAreaView.
 */
package wobs.tprogressbar;

import wflet.ComponentInterface;

import wobs.tcomponent.TComponentTargetAreaView;

public class TProgressBarTargetAreaView extends
TComponentTargetAreaView implements ComponentInterface {
  @Override
  public void buildComponents() {
    // Assigned before super.buildComponents so the superclass build sees the new padding.
    verticalPadding = 15;
    super.buildComponents();
  }
}
