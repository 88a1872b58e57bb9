package wobs.scene3d.playertests;

import wobs.scene3d.nodes.NodeUtils;
import wobs.scene3d.nodes.NodeUtils$Fields;
import wobs.scene3d.player.X3DDefaultNode;
import wobs.scene3d.player.X3DField;
import wobs.scene3d.player.X3DNode;

public class X3DNodeTests$TestX3DNode extends X3DDefaultNode {
    
    // exposes the inherited transform matrix to the tests
    public float[] matrix = transformMatrix;

    
    public X3DNodeTests$TestX3DNode(String n, int type) {
        this(n, type, NodeUtils$Fields.getFieldsCount(type));
    }
    
    public X3DNodeTests$TestX3DNode(String n, int type, int fieldsCount) {
        super(
            n,
            type,
            // create simple fields array
            copyFields((X3DNode)
                NodeUtils.newGUINode(n, type)
            )
        );
    }
    
    public X3DNodeTests$TestX3DNode(String n, int type, X3DField[] fields) {
        super(
            n,
            type,
            fields
        );
    }
    
    /** Collects the node's fields into a new array. */
    public static final X3DField[] copyFields(X3DNode n) {
        // create simple fields array
        X3DField[] fields = new X3DField[n.getFieldsCount()];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = n.getField(i);
        }
        
        return fields;
    }

    //make visible for testing
    @Override
    public void propagateChange(Object bitsMask) {
        super.propagateChange(bitsMask);
    }
    //make visible for testing
    @Override
    public X3DNode createUSEInstance() {
        X3DNode use = super.createUSEInstance();
        //replace with this class
        return new X3DNodeTests$TestX3DNode(
            use.getName(),
            use.getType(),
            X3DNodeTests$TestX3DNode.copyFields(use)
        );
    }

}
