package wobs.label;

import com.galnotec.project.OperatorAreaModel;

import java.io.Externalizable;

/**
 * Operator area of the label Wob.
 */
public class LabelOperatorArea extends OperatorAreaModel implements Externalizable {
	static final long serialVersionUID = 46592152068547301L; 


}
