/*
 * Editor view for the text field that adds nothing to its superclass.
 */
package wobs.ttextfield;

import wflet.ComponentInterface;

import wobs.tcomponent.TComponentTargetAreaView;

public class TTextFieldTargetAreaView extends TComponentTargetAreaView implements
        ComponentInterface {

}
