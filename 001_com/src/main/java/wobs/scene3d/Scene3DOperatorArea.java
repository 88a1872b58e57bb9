/*
 * Gives an operator area model a 300 by 300 default size and routes its serialization through the
 * superclass's stream methods.
 */
package wobs.scene3d;

import com.galnotec.project.OperatorAreaModel;

import java.awt.Dimension;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class Scene3DOperatorArea extends OperatorAreaModel implements Externalizable {

    static final long serialVersionUID = 16309127647423269L;

    @Override
    public Dimension getDefaultDimension() {
        return new Dimension(300, 300);
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // The cast needs a real ObjectOutputStream. Any failure, including a failed cast, is
        // printed and rethrown wrapped in an IOException.
        try {
            super.writeExternal((ObjectOutputStream)out);
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e);
        }

    }

    @Override
    public void readExternal(ObjectInput in) {
        // Unlike writeExternal, failures here are printed and not propagated, so the caller sees
        // the read as completed.
        try {
            super.readExternal((ObjectInputStream)in);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
