/*
 * Stores a node field's value, always as an array object: the constructor rejects null and
 * non-arrays, and the scalar getters and setters use element 0. Every write goes through set(),
 * which marks the field modified, lets the parent node react through propagateChange and then
 * sends an X3DFieldEvent to the registered listeners. set(Object) turns scalars and other fields
 * into arrays, and converts floats to 15-bit fixed point when the field is stored as int[]. Routes
 * form a duplicate-free list, while listeners may be registered more than once.
 */
package wobs.scene3d.player;

import java.lang.reflect.Array;

public class X3DField {

    private Object values;
    /**
     * set() sets this to true and nothing in this class clears it.
     */
    protected boolean modified = false;

    /**
     * The constructor casts type and direction from int to byte, so values above 127 wrap. A type
     * of 7 makes set(double) store into a float[].
     */
    public final byte type;
    public final byte direction;

    public X3DNode parent;

    private ArrayWrapper$Obj routes, listeners;

    public X3DField(int type, int direction, Object values) {
        if (values == null) {
            throw new RuntimeException(decode(""));
        }

        if (!values.getClass().isArray()) {
            throw new RuntimeException(decode(""));
        }

        this.values = values;
        this.type = (byte) type;
        this.direction = (byte) direction;
    }

    public X3DNode getParent() {
        return this.parent;
    }

    /**
     * Searches the parent's fields with equals and returns -1 when there is no parent or no match.
     */
    public int getIndexInNode() {

        if (this.parent != null) {
            for (int i = 0; i < this.parent.getFieldsCount(); i++) {
                if (this.parent.getField(i).equals(this)) {
                    return i;
                }
            }
        }

        return -1;
    }

    public int getType() {
        return type;
    }

    /**
     * Node arrays are copied deeply: each non-null node is cloned and nulls stay null. Other
     * element types are copied through ArrayWrapper.copyInto. The new field has no parent, routes
     * or listeners.
     */
    public Object clone() {

        Object newValues = Array.newInstance(values.getClass().getComponentType(), getValuesCount());

        if (values instanceof X3DNode[]) {
            for (int i = 0; i < getValuesCount(); i++) {
                if (this.getNodeArray()[i] != null) {
                    ((X3DNode[]) newValues)[i] = (X3DNode) this.getNodeArray()[i].clone();
                }
            }
        }
        else {
            ArrayWrapper.copyInto(this.values, newValues);
        }

        return new X3DField(type, direction, newValues);
    }

    /**
     * For node arrays, returns a new field whose elements are the nodes' USE instances. Any other
     * field is returned as is, so its value array is shared.
     */
    public X3DField createUSEInstance() {
        if (this.values instanceof X3DNode[]) {
            Object newValues = Array.newInstance(values.getClass().getComponentType(), getValuesCount());

            for (int i = 0; i < getValuesCount(); i++) {
                if (this.getNodeArray()[i] != null) {
                    ((X3DNode[]) newValues)[i] = this.getNodeArray()[i].createUSEInstance();
                }
            }
            return new X3DField(type, direction, newValues);
        }
        return this;
    }

    protected final void addRoute(X3DField route) {
        if (routes == null) {
            // Both lists are created lazily. The contains check keeps a route from being added
            // twice.
            routes = new ArrayWrapper$Obj(2);
        }
        if (!routes.contains(route)) {
            routes.addElement(route);
        }
    }

    protected final void removeRoute(X3DField route) {
        if (routes != null) {
            routes.remove(route);
        }
    }

    public int getRoutesCount() {
        return routes == null ? 0 : routes.getSize();
    }

    public X3DField getRouteAt(int index) {
        // A high index returns null. A negative index goes straight to getValue.
        return getRoutesCount() <= index ? null : (X3DField) routes.getValue(index);
    }

    public void addFieldEventListener(X3DFieldEventListener listener) {
        if (listeners == null) {
            listeners = new ArrayWrapper$Obj(4);
        }
        // There is no duplicate check, so a listener added twice is notified twice per change.
        listeners.add(listener);
    }

    public void removeFieldEventListener(X3DFieldEventListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public int getValuesCount() {
        try {
            return Array.getLength(values);
        }
        catch (IllegalArgumentException e) {
            // Array.getLength throws IllegalArgumentException for a non-array, and that case is
            // reported as 0.
            return 0;
        }
    }

    public boolean isModified() {
        return modified;
    }

    public void set() {
        modified = true;

        if (parent != null) {
            // The parent is told first, and listeners run only when both a parent and its scene
            // exist. The event carries the scene's current time and a reference to the live value
            // array.
            parent.propagateChange(this);
            if (listeners != null && parent.getScene() != null) {
                X3DFieldEvent event = new X3DFieldEvent(this, parent.getScene().currentTime, values);

                for (int i = 0; i < this.listeners.getSize(); i++) {
                    ((X3DFieldEventListener) listeners.getValue(i)).readableFieldChanged(event);


                }
            }
        }
    }

    public void set(Object v) {
        if (values == null || v == null) {
            throw new RuntimeException(decode(""));
        }

        // Scalar objects are wrapped in one-element arrays and passed back into this method, so
        // they end in the array branch below.
        if (v instanceof Texture3D) {
            set(new Texture3D[] {(Texture3D) v});
        }
        else if (v instanceof String) {
            set(new String[] {(String) v});
        }
        else if (v instanceof X3DNode) {
            set(new X3DNode[] {(X3DNode) v});
        }
        else if (v instanceof X3DField) {
            Object vls = ((X3DField) v).values;
            // Nodes from another field are cloned so that the two fields never share node objects.
            // Other arrays pass through and are copied into this field's own array below.
            if (vls instanceof X3DNode[]) {
                X3DNode[] src = (X3DNode[]) vls;
                vls = new X3DNode[src.length];
                for (int i = 0; i < src.length; i++) {
                    if (src[i] != null) {
                        ((X3DNode[]) vls)[i] = (X3DNode) src[i].clone();
                    }
                }
            }
            set(vls);
        }
        else if (!v.getClass().isArray()) {
            // A non-array value is only reported. The field stays unchanged and no event fires.
            System.err.println(decode("") + v.getClass());
        }
        else {
            if (v instanceof X3DNode[]) {
                // A node array is adopted by reference rather than copied.
                this.values = v;
            }
            else {
                if (Array.getLength(v) != Array.getLength(values)) {
                    // A length mismatch replaces the storage with a new array of this field's own
                    // component type, so the element type never changes.
                    values = Array.newInstance(values.getClass().getComponentType(), Array.getLength(v));
                }

                if (values instanceof int[] && v instanceof float[]) {
                    for (int i = 0; i < Array.getLength(v); i++) {
                        ((int[]) values)[i] = (int) (32768.0F * ((float[]) v)[i]);
                    }
                }
                else {
                    ArrayWrapper.arraycopy(v, 0, values, 0, Array.getLength(v));
                }
            }
            set();
        }
    }

    public void set(boolean b) {
        ((boolean[]) values)[0] = b;
        set();
    }

    public void set(int i) {
        ((int[]) values)[0] = i;
        set();
    }

    public void set(float f) {
        ((float[]) values)[0] = f;
        set();
    }

    public void set(double d) {
        if (type == 7) {
            ((float[]) values)[0] = (float) d;
        }
        else {
            ((double[]) values)[0] = d;
        }
        set();
    }

    public boolean getBoolean() {
        return ((boolean[]) values)[0];
    }

    public int getInt() {
        return ((int[]) values)[0];
    }

    public float getFloat() {
        return ((float[]) values)[0];
    }

    public double getDouble() {
        return ((double[]) values)[0];
    }

    /**
     * An empty string array returns "" instead of throwing.
     */
    public String getString() {
        return ((String[]) values).length <= 0 ? "" : ((String[]) values)[0];
    }

    public X3DNode getNode() {
        return ((X3DNode[]) values)[0];
    }

    public boolean[] getBooleanArray() {
        return (boolean[]) values;
    }

    public int[] getIntArray() {
        return (int[]) values;
    }

    public float[] getFloatArray() {
        // Int storage is converted into a new float array, so 16384 becomes 0.5. Float storage is
        // returned live, so writes through it skip set() and its events.
        if (values instanceof int[]) {
            float[] result = new float[((int[]) values).length];
            int i = result.length;
            while (--i >= 0) {
                result[i] = ((int[]) values)[i] * 0.000030517578125f;
            }
            return result;
        }

        return (float[]) values;
    }

    public double[] getDoubleArray() {
        return (double[]) values;
    }

    public String[] getStringArray() {
        return (String[]) values;
    }

    public X3DNode[] getNodeArray() {
        return (X3DNode[]) values;
    }

    public Texture3D getImage() {
        return ((Texture3D[]) values)[0];
    }

    public Texture3D[] getImageArray() {
        return (Texture3D[]) values;
    }

    public Object getValue() {
        return values;
    }

    private static String decode(String input) {
        int i;
        // XORs each character with one of five constants chosen by its index modulo 5. Applying
        // the function twice returns the input.
        char[] chars = input.toCharArray();
        
        int len = chars.length;
        for (i = 0; i < len; i++) {
            chars[i] ^= (i % 5) == 0 ? 0x50 : 
                        (i % 5) == 1 ? 0x20 : 
                        (i % 5) == 2 ? 0x08 : 
                        (i % 5) == 3 ? 0x03 : 0x3A;
        }
        return new String(chars);
    }
}
