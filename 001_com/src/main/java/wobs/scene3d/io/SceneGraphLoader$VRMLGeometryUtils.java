package wobs.scene3d.io;

import wobs.scene3d.player.X3DNode;
import wobs.scene3d.util.IntWrapper;

/*
 * Extra methods for indexed face sets
 */
/* package */class SceneGraphLoader$VRMLGeometryUtils {

    /* Private dummy constructor to prevent instantiation */
    private SceneGraphLoader$VRMLGeometryUtils() {
    }

    /**
     * Counts the faces and triangles in a list of index values.
     *
     * @param indices list of -1 separated index values
     * @param triCount out parameter with the number of faces with at least three vertices
     * @param triIndicesCount out parameter with the number of triangles those faces split into
     * @return triCount
     */
    public static IntWrapper countTrianglesPerFace(int[] indices,
            IntWrapper triCount,
            IntWrapper triIndicesCount) {

        triCount.setValue(0);
        triIndicesCount.setValue(0);
        int faceStart = 0; // the first index belonging to a face

        for (int i = 0; i < indices.length; i++) {
            if (indices[i] == -1) {
                int vertsCount = i - faceStart;

                int triCountPerFace = vertsCount - 2;

                if (vertsCount >= 3) {
                    triCount.increment();
                    triIndicesCount.add(triCountPerFace);
                }

                faceStart = i+1;
            }
        }

        if (faceStart < indices.length) {
            // Didn't encounter a -1 on the last vertex, so deal with it now
            int vertsCount = indices.length - faceStart;
            
            int triCountPerFace = vertsCount - 2; 

            if (vertsCount >= 3) {
                triCount.increment();
                triIndicesCount.add(triCountPerFace);
            }
        }        

        return triCount;
    }
    
    /**
     * @param indices index list to check
     * @return true if all faces have exactly three vertices and the list ends with -1
     */
    public static boolean isAllTriangles(int[] indices) {
            boolean rval = true;
            int faceStart = 0; // the first index belonging to a face
            for (int i = 0; i < indices.length; i++) {
                if (indices[i] == -1) {
                    if (i - faceStart != 3) // -1 is not included in the count
                        rval = false;
                    faceStart = i+1;
                } else if (i == indices.length - 1) { // Didn't encounter a -1 on the last vertex, so fail
                    rval = false;
                }
            }

            return rval;
        }
    
    /**
     * @param indices index list to check
     * @param value lower bound to search for
     * @return true if an index other than -1 is at least the value
     */
    public static boolean hasIndexAtLeast(int[] indices, int value) {
        boolean contains = false;
        for (int i = 0; i < indices.length; i++) {
            if (indices[i] != -1 && indices[i] >= value)
                contains = true;
        }
        return contains;
    }

    /**
     * Returns the node held in field 6 of a type 21 node, or the first node
     * inside it when it is a type 66 node.
     * @param aShape
     * @return the node, or null.
     */
    public static X3DNode getShapeGeometry(X3DNode aShape) {
        X3DNode node = null;
        if (aShape.getType() == 21) {
            node = aShape.getValuesCount(6) > 0 ? aShape.getNode(6) : null;
            if (node != null && node.getType() == 66) {
                X3DNode[] subnodes = node.getNodeArray(0);
                node = subnodes.length > 0 ? subnodes[0] : null;
            }
        }
        
        return node;
    }
}
