package wobs.scene3d.io;

import wobs.scene3d.player.ArrayWrapper$Int;

/**
 * Conversions between -1 separated index lists and the strip layout used by Java3D's GeometryInfo.
 */
/* package */class SceneGraphLoader$Java3DConversionUtils {

    private SceneGraphLoader$Java3DConversionUtils() {
    }

    /**
     * Counts the vertices of each -1 separated face in the index list.
     *
     * @param coordIndex
     * @return The number of vertices in each face.
     */
    public int[] computeStripCounts(int[] coordIndex) {
        ArrayWrapper$Int stripCounts = new ArrayWrapper$Int(1);
        int stripLength = 0;
        int pointCount = 0;
        int stripCount = 0;

        for (int i = 0; i < coordIndex.length; i++) {
            if ((coordIndex[i] < 0) || i == coordIndex.length) {
                // A separator closes the current face
                stripCounts.addValue(stripLength);
                stripCount++;
                stripLength = 0;
            } else {
                stripLength++;
                pointCount++;
            }
        }

        // Close a last face that has no trailing separator
        if (stripLength > 0) {
            stripCounts.addValue(stripLength);
            stripCount++;
        }

        return (int[]) stripCounts.toArray();
    }

    /**
     * Removes the -1 separators from an index list.
     *
     * @param indices
     * @param stripCounts
     * @return The compacted indices.
     */
    public int[] compactIndices(int[] indices, int[] stripCounts) {
        int[] compactIndices = new int[sumCounts(stripCounts)];
        int pos = 0;

        for (int i = 0; i < indices.length; i++) {
            if (indices[i] >= 0) {
                compactIndices[pos++] = indices[i];
            }
        }

        return compactIndices;
    }

    /**
     * Insert a -1 separator after each triangle and return the result array.
     *
     * @param a the triangle indices
     * @return The modified index list.
     */
    public int[] insertTriangleSeparators(int[] a) {
        int[] b = new int[a.length * 4 / 3];

        int j = 0;
        for (int i = 0; i < b.length;) {
            b[i++] = a[j++];
            b[i++] = a[j++];
            b[i++] = a[j++];
            b[i++] = -1;
        }

        return b;
    }

    public int sumCounts(int[] stripCounts) {
        int sum = 0;
        for (int i = 0; i < stripCounts.length; i++) {
            sum += stripCounts[i];
        }
        return sum;
    }

    SceneGraphLoader$Java3DConversionUtils(SceneGraphLoader$1 unused) {
        this();
    }

}
