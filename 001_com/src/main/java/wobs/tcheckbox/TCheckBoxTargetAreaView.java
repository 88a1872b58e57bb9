package wobs.tcheckbox;

import wflet.ComponentInterface;

import wobs.tcomponent.TComponentTargetAreaView;

/**
 * The component targetarea
 */

public class TCheckBoxTargetAreaView extends TComponentTargetAreaView implements ComponentInterface {

}
