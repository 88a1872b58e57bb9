package wobs.scene3d.player;

/**
 * Node without behaviour of its own: the fields and the transformation
 * handling of X3DNode serve all node types that need nothing more.
 */
public class X3DDefaultNode extends X3DNode {
    /** Local transformation matrix of transforming node types, else null */
    protected float[] transformMatrix = matrix;

    public X3DDefaultNode(String name, int type, X3DField[] fields) {
        super(name, type, fields);
    }

    public X3DNode createUSEInstance() {
        X3DField[] fields = new X3DField[getFieldsCount()];
        for (int i = 0; i < getFieldsCount(); i++) fields[i] = getField(i).createUSEInstance();
        return new X3DDefaultNode(getName(), getType(), fields);
    }

    public Object clone() {
        X3DField[] fields = new X3DField[getFieldsCount()];
        for (int i = 0; i < getFieldsCount(); i++) fields[i] = (X3DField) getField(i).clone();
        return new X3DDefaultNode(getName(), getType(), fields);
    }
}
