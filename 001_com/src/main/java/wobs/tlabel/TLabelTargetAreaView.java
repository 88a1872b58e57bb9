/*
 * Uses the component target-area view as it is, adding only the ComponentInterface type.
 */
package wobs.tlabel;

import wflet.ComponentInterface;

import wobs.tcomponent.TComponentTargetAreaView;

public class TLabelTargetAreaView extends TComponentTargetAreaView implements ComponentInterface {
}
