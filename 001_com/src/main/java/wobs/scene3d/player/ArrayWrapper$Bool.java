/*
 * Growable boolean array. setLength enlarges values through ensureCapacity only when the new
 * length exceeds the array, then records it in size; length() reports the array's capacity, not
 * size.
 */
package wobs.scene3d.player;

public class ArrayWrapper$Bool extends ArrayWrapper {
    public ArrayWrapper$Bool(final int initialCapacity) {
        setCapacity(initialCapacity);
    }

    public void setLength(final int length) {
        if (length > values.length) {
            ensureCapacity(length);
        }
        size = length;
    }

    public void fill(final boolean value) {
        fillBooleans(values, size, value);
    }

    public int length() {
        return values.length;
    }
    public boolean[] values = new boolean[0];
}
