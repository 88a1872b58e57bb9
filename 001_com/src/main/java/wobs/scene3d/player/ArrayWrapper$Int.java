/*
 * Growable int list: the public values array holds the elements, and size counts how many are in
 * use.
 */
package wobs.scene3d.player;

public class ArrayWrapper$Int extends ArrayWrapper {
    public ArrayWrapper$Int(final int initialCapacity) {
        setCapacity(initialCapacity);
    }

    public void setValue(final int index, final int value) {
        // Writes straight into values, so index must already be below values.length; size only
        // grows, e.g. size 3 and index 7 give size 8.
        values[index] = value;
        if (size <= index) {
            size = index + 1;
        }
    }

    public int getValue(final int index) {
        return values[index];
    }

    public void addValue(final int value) {
        if (size >= values.length) {
            ensureCapacity(size + 1);
        }
        values[size++] = value;
    }

    public void fill(final int size, final int value) {
        values = fillInts(values, size, value);
        if (this.size < size) {
            this.size = size;
        }
    }
    public int[] values = new int[0];
}
