/*
 * Button-specific operator area model that adds only Externalizable and a fixed serial version
 * identifier to its base class.
 */
package wobs.button;

import com.galnotec.project.OperatorAreaModel;

import java.io.Externalizable;

public class ButtonOperatorArea extends OperatorAreaModel implements Externalizable {

    static final long serialVersionUID = 73467432521076547L;

}
