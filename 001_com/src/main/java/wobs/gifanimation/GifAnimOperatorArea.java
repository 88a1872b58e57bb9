/*
 * Externalizable operator-area model that adds only a fixed serialVersionUID.
 */
package wobs.gifanimation;

import com.galnotec.project.OperatorAreaModel;

import java.io.Externalizable;

public class GifAnimOperatorArea extends OperatorAreaModel implements
	Externalizable
{
    static final long serialVersionUID = 224848132910458352L;
}
