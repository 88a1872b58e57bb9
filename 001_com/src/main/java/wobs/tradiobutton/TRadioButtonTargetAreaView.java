/*
 * Radio-button view that adds ComponentInterface and takes all of its behaviour from
 * TComponentTargetAreaView.
 */
package wobs.tradiobutton;

import wflet.ComponentInterface;

import wobs.tcomponent.TComponentTargetAreaView;

public class TRadioButtonTargetAreaView extends
TComponentTargetAreaView implements ComponentInterface {

}
