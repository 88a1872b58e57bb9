/*
 * Float array holder whose constructor sizes values through ArrayWrapper's setCapacity.
 */
package wobs.scene3d.player;

public class ArrayWrapper$Float extends ArrayWrapper {
    public ArrayWrapper$Float(final int initialCapacity) {
        setCapacity(initialCapacity);
    }
    public float[] values = new float[0];
}
