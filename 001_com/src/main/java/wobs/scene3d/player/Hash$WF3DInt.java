/*
 * Mutable int key whose hash is its own value; set returns this for chaining. Changing value while
 * the object is stored as a map key breaks its lookup.
 */
package wobs.scene3d.player;

public class Hash$WF3DInt {
    public Hash$WF3DInt(final int value) {
        this.value = value;
    }

    public Hash$WF3DInt set(final int value) {
        this.value = value;
        return this;
    }

    public int hashCode() {
        return value;
    }

    public boolean equals(final Object o) {
        return (o instanceof Hash$WF3DInt) && (((Hash$WF3DInt) o).value == value);
    }
    public int value;
}
