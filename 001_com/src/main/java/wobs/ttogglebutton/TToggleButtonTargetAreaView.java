/*
 * Editor view for the toggle button that adds nothing to its superclass.
 */
package wobs.ttogglebutton;

import wflet.ComponentInterface;

import wobs.tcomponent.TComponentTargetAreaView;

public class TToggleButtonTargetAreaView extends TComponentTargetAreaView implements
        ComponentInterface {

}
