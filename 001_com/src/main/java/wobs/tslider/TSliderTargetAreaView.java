package wobs.tslider;

import wflet.ComponentInterface;

import wobs.tcomponent.TComponentTargetAreaView;

/**
 * The TSlider target area view class
 * 
 */
public class TSliderTargetAreaView extends TComponentTargetAreaView implements ComponentInterface {

  /**
   * Build the slider component
   */
  @Override
  public void buildComponents() {
    horizontalPadding = 15;
    super.buildComponents();
  }
}
