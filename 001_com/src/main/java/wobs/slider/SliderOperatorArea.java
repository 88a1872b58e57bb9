/*
 * Adds nothing to OperatorAreaModel, so its externalized form comes from the base class.
 */
package wobs.slider;

import com.galnotec.project.OperatorAreaModel;

import java.io.Externalizable;

public class SliderOperatorArea extends OperatorAreaModel implements Externalizable {

    static final long serialVersionUID = 2176605390211640852L;

}
