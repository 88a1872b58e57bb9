/*
 * Walks a Hash's buckets from the highest index down, following each bucket's chain, and returns
 * keys or values depending on the keys flag.
 */
package wobs.scene3d.player;

public class Hash$Enum {
    public Hash$Enum(final Hash table, final boolean keys) {
        this.table = table;
        current = null;
        index = Hash.getBuckets(this.table).length;
        this.keys = keys;
    }

    public boolean hasMoreElements() {
        if ((current != null) && (current.next != null)) {
            return true;
        }
        // Skips empty buckets so that index ends one above the next filled bucket, which the
        // pre-decrement in nextElement then lands on.
        while ((index - 1 >= 0) && (Hash.getBuckets(table)[index - 1] == null)) {
            index--;
        }
        return index > 0;
    }

    public Object nextElement() {
        if ((current != null) && (current.next != null)) {
            current = current.next;
        } else {
            while ((--index >= 0) && (Hash.getBuckets(table)[index] == null)) {
            }
            current = Hash.getBuckets(table)[index];
        }
        return keys ? current.key : current.value;
    }

    public int nextInt() {
        // Only valid when the key or value returned is a Hash$WF3DInt.
        return ((Hash$WF3DInt) nextElement()).value;
    }
    Hash$Entry current;
    int index;
    boolean keys;
    private final Hash table;
}
