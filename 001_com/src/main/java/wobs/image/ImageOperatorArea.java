/*
 * Adds nothing to OperatorAreaModel; Externalizable needs the public no-argument constructor to
 * recreate instances.
 */
package wobs.image;

import com.galnotec.project.OperatorAreaModel;

import java.io.Externalizable;

public class ImageOperatorArea extends OperatorAreaModel implements Externalizable {

    static final long serialVersionUID = -1455071876770597711L;

    public ImageOperatorArea() {
        super();
    }
}
