package wobs.scene3d.io;

import wobs.scene3d.player.X3DNode;

/**
 * Extra methods for VRML Shapes nodes
 */
/* package */class SceneGraphLoader$VRMLShapeUtils {

    /**
     * Private dummy constructor to prevent instantiation
     */
    private SceneGraphLoader$VRMLShapeUtils() {
    }

    /**
     * Returns node 1 of node 0 of the given node. If it is a type 65 node,
     * the first node of its field 5 is returned instead.
     *
     * @param x
     * @return the node found
     */
    public static X3DNode getGeometryNode(X3DNode x) {
        X3DNode retval = x.getNode(0).getNode(1);
        if (retval.getType() == 65)
            retval = retval.getNodeArray(5)[0];

        return retval;
    }
}
