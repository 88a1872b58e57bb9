/*
 * Chained hash map: each key goes into a bucket chosen from its hashCode, entries in a bucket are
 * linked, and the table grows once count reaches threshold. The int helpers wrap ints in
 * Hash$WF3DInt and reuse one key object for lookups, and Hash$Enum reads the bucket array through
 * getBuckets to iterate. Keys must be non-null, since hashCode is called on them.
 */
package wobs.scene3d.player;

public class Hash {
    public void put(Object key, Object value) {
        Hash$Entry[] tab = this.buckets;
        int hash = key.hashCode();
        // Clearing the sign bit keeps the index non-negative; e.g. hash -1 becomes 2147483647, and
        // 2147483647 % 11 is 1.
        int index = (hash & 0x7FFFFFFF) % tab.length;
        for (Hash$Entry e = tab[index]; e != null; e = e.next) {
            if ((e.hash == hash) && e.key.equals(key)) {
                e.value = value;
                return;
            }
        }
        // An existing key is replaced above without growing, so only a new entry can trigger
        // rehash, after which the index is recomputed for the larger array.
        if (this.count >= this.threshold) {
            rehash();
            tab = this.buckets;
            index = (hash & 0x7FFFFFFF) % tab.length;
        }
        Hash$Entry e = new Hash$Entry(hash, key, value, tab[index]);
        tab[index] = e;
        this.count++;
    }

    public void putWithIntKey(int key, Object value) {
        put(new Hash$WF3DInt(key), value);
    }

    public void putWithIntValue(Object key, int value) {
        put(key, new Hash$WF3DInt(value));
    }

    public void putIntPair(int key, int value) {
        put(new Hash$WF3DInt(key), new Hash$WF3DInt(value));
    }

    public void putFloat(int key, float value) {
        put(new Hash$WF3DInt(key), Float.valueOf(value));
    }

    public Hash$Enum keys() {
        return new Hash$Enum(this, true);
    }

    public Hash$Enum elements() {
        return new Hash$Enum(this, false);
    }

    public Object get(Object key) {
        Hash$Entry[] tab = this.buckets;
        int hash = key.hashCode();
        int index = (hash & 0x7FFFFFFF) % tab.length;
        for (Hash$Entry e = tab[index]; e != null; e = e.next) {
            if ((e.hash == hash) && e.key.equals(key)) {
                return e.value;
            }
        }
        return null;
    }

    public Object getByIntKey(int key) {
        // Sets the reused intKeys object to the key instead of allocating a new key for each
        // lookup.
        return get(intKeys.set(key));
    }

    public int getInt(Object key) {
        Hash$WF3DInt i = (Hash$WF3DInt) get(key);
        // A missing key yields Integer.MIN_VALUE, so a stored MIN_VALUE cannot be told apart from
        // an absent key.
        return i == null ? Integer.MIN_VALUE : i.value;
    }

    public int getIntByIntKey(int key) {
        return getInt(intKeys.set(key));
    }

    public float getFloatByIntKey(int key) {
        Float f = (Float) get(intKeys.set(key));
        return f == null ? Float.NaN : f.floatValue();
    }

    public void clear() {
        // Empties every bucket but keeps the current array length and threshold.
        final Hash$Entry[] buckets = this.buckets;
        int i = buckets.length;
        while (--i >= 0) {
            buckets[i] = null;
        }
        this.count = 0;
    }

    public int size() {
        return this.count;
    }

    public Object remove(Object key) {
        Hash$Entry[] tab = this.buckets;
        int hash = key.hashCode();
        int index = (hash & 0x7FFFFFFF) % tab.length;
        Hash$Entry e = tab[index];
        for (Hash$Entry prev = null; e != null; prev = e, e = e.next) {
            if ((e.hash == hash) && e.key.equals(key)) {
                if (prev == null) {
                    tab[index] = e.next;
                } else {
                    prev.next = e.next;
                }
                this.count--;
                return e.value;
            }
        }
        return null;
    }

    public void add(Object elem) {
        put(elem, elem);
    }

    public boolean containsKey(Object key) {
        // A key mapped to a null value counts as absent here.
        return get(key) != null;
    }
    private Hash$Entry[] buckets = new Hash$Entry[11];
    private int count;
    private int threshold = 8;
    // Reused key object for lookups by int
    private final Hash$WF3DInt intKeys = new Hash$WF3DInt(0);

    private void rehash() {
        final Hash$Entry[] buckets = this.buckets;
        // Sizes grow as 2n+1 and the threshold is set to three quarters of the new size; e.g. 11
        // buckets become 23 with threshold 17.
        final Hash$Entry[] newBuckets = new Hash$Entry[(buckets.length * 2) + 1];
        this.threshold = (int) (newBuckets.length * 0.75);

        for (int i = buckets.length; --i >= 0;) {
            for (Hash$Entry e = buckets[i], next; e != null; e = next) {
                next = e.next;
                int index = (e.hash & 0x7FFFFFFF) % newBuckets.length;
                // Each entry is relinked at the head of its new chain, reusing the same entry
                // objects.
                e.next = newBuckets[index];
                newBuckets[index] = e;
            }
        }

        this.buckets = newBuckets;
    }
    static Hash$Entry[] getBuckets(Hash hash) {
        return hash.buckets;
    }
}
