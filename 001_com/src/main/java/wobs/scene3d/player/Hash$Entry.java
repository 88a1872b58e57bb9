/*
 * Link of a chained hash structure; each entry keeps its key, its value, the key's hash and the
 * next entry of the chain.
 */
package wobs.scene3d.player;

public class Hash$Entry {
    public Hash$Entry(final int hash, final Object key, final Object value, final Hash$Entry next) {
        this.hash = hash;
        this.key = key;
        this.value = value;
        this.next = next;
    }
    int hash;
    Object key;
    Object value;
    Hash$Entry next;
}
