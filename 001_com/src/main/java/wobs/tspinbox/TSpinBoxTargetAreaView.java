package wobs.tspinbox;

import wflet.ComponentInterface;

import wobs.tcomponent.TComponentTargetAreaView;

public class TSpinBoxTargetAreaView extends TComponentTargetAreaView implements ComponentInterface {
// there are currently no custom view attributes
	
	
}
