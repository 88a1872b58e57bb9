/*
 * A panel-specific operator area model that adds nothing but a fixed serialization version to its
 * base.
 */
package wobs.panel;

import com.galnotec.project.OperatorAreaModel;

import java.io.Externalizable;

public class PanelOperatorArea extends OperatorAreaModel implements Externalizable {
	static final long serialVersionUID = 52740924124383L;
}
