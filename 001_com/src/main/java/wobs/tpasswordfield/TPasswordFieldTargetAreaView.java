/*
 * Password-field view that adds ComponentInterface and takes all of its behaviour from
 * TComponentTargetAreaView.
 */
package wobs.tpasswordfield;

import wflet.ComponentInterface;

import wobs.tcomponent.TComponentTargetAreaView;

public class TPasswordFieldTargetAreaView extends
TComponentTargetAreaView implements ComponentInterface {

}
