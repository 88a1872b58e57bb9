/*
 * Growable object list that keeps the same size-and-array layout as the int variant and adds
 * search and removal by equals and a copy into a typed array. Searches call equals on the
 * argument, so a null argument throws.
 */
package wobs.scene3d.player;

import java.lang.reflect.Array;

public class ArrayWrapper$Obj extends ArrayWrapper {
    public ArrayWrapper$Obj(final int initialCapacity) {
        setCapacity(initialCapacity);
    }

    public void setValue(final int index, final Object value) {
        values[index] = value;
        if (size <= index) {
            size = index + 1;
        }
    }

    public final Object getValue(final int index) {
        return values[index];
    }

    public final Object get(final int index) {
        return values[index];
    }

    public void add(final Object object) {
        addElement(object);
    }

    public void addElement(final Object object) {
        final int oldSize = size;
        if (size >= values.length) {
            ensureCapacity(size + 1);
        }
        values[size++] = object;
        // Checks that the append advanced size by exactly one and throws with the old and new
        // sizes otherwise.
        if ((oldSize + 1) != size) {
            throw new RuntimeException(decodeString2("") + oldSize
                + decodeString2("") + size);
        }
    }

    public void deleteAt(final int index) {
        // Shifts the elements after index one slot left, then nulls the freed last slot; e.g. with
        // size 5 and index 1, the three elements at 2..4 move to 1..3.
        arraycopy(values, index + 1, values, index, Math3D.clampNonNegative((size - index) - 1));
        size--;
        values[size] = (Object) null; // prevent memory leak
    }

    public void remove(final Object o) {
        final int i = indexOf(o);
        if (i >= 0) {
            deleteAt(i);
        }
    }

    public int lastIndexOf(final Object o) {
        int i = size;
        // Scans from the end; if nothing matches, the loop stops at -1, which is returned as not
        // found.
        while (--i >= 0) {
            if (o.equals(values[i])) {
                break;
            }
        }
        return i;
    }

    public int indexOf(final Object o) {
        int i = -1;
        while (++i < size) {
            if (o.equals(values[i])) {
                return i;
            }
        }
        return -1;
    }

    public boolean contains(final Object o) {
        return indexOf(o) >= 0;
    }

    public Object toTypedArray(final Class type) {
        // Builds an array of the given component type, sized to the element count, and copies the
        // used prefix into it.
        return arraycopy(values, 0, Array.newInstance(type, getSize()), 0, getSize());
    }

    private static String decodeString2(final String string) {
        final char[] bytes = string.toCharArray();
        for (int i = 0, l = bytes.length; i < l; i++) {
            bytes[i] ^= (i % 5 == 0) ? 56
                : (i % 5 == 1) ? 101
                : (i % 5 == 2) ? 79
                : (i % 5 == 3) ? 1
                : 27;
        }
        return new String(bytes);
    }
    public Object[] values;
}
