/*
 * Wraps a primitive or Object array together with a fill count, and supplies static helpers that
 * grow, copy, search, fill and shrink arrays through java.lang.reflect.Array. Instance methods
 * test the runtime subclass and reach into its values field, which is an int[], float[], boolean[]
 * or Object[]; size counts the used prefix of that array. Static helpers return a new array
 * whenever the length changes, so callers must store the result. Reallocation runs through
 * grow(Object, Class, int), reached from the typed growX methods, setCapacity, ensureCapacity and
 * append, and copying goes through arraycopy.
 */
package wobs.scene3d.player;

import java.lang.reflect.Array;

public abstract class ArrayWrapper {
	/**
	 * Number of used entries at the front of the values array; entries from size on are spare
	 * capacity.
	 */
	protected int size;
    

    public int getSize() { return size; }

    public int size() { return size; }

    
    /**
     * Truncating by the whole size drops every entry, and in the Object case the references are
     * also set to null.
     */
    public void clear() { truncate(size); }

    
    /**
     * length is how many entries to remove from the end, not the length to keep: with size 10,
     * truncate(3) leaves 7, and removing more than size clamps to 0. Only Object slots are nulled;
     * primitive slots past size keep their old values.
     */
    public void truncate(int length) {
    	
    	if (this instanceof ArrayWrapper$Obj)
    		for (int i = Math.max(0, size - length); i < size; i++)
    			((ArrayWrapper$Obj)this).values[i] = null;    	
    	size = Math.max(0, size - length);
    }

    
    /**
     * Length of the backing array, which may exceed size.
     */
    protected int capacity() {
    	
		if (this instanceof ArrayWrapper$Int) return ((ArrayWrapper$Int)this).values.length;
		if (this instanceof ArrayWrapper$Float) return ((ArrayWrapper$Float)this).values.length;
		if (this instanceof ArrayWrapper$Bool) return ((ArrayWrapper$Bool)this).values.length;
		else return ((ArrayWrapper$Obj)this).values.length;
	}

    
    /**
     * Grows by at least half through grow(Object, int), so repeated single additions rarely
     * reallocate; values must already exist, because that path calls getClass on it.
     */
    protected void ensureCapacity(int capacity) {
    	
		if (this instanceof ArrayWrapper$Int) ((ArrayWrapper$Int)this).values = (int[])grow(((ArrayWrapper$Int)this).values, capacity);
		else if (this instanceof ArrayWrapper$Float) ((ArrayWrapper$Float)this).values = (float[])grow(((ArrayWrapper$Float)this).values, capacity);
		else if (this instanceof ArrayWrapper$Bool) ((ArrayWrapper$Bool)this).values = (boolean[])grow(((ArrayWrapper$Bool)this).values, capacity);
		else ((ArrayWrapper$Obj)this).values = (Object[])grow(((ArrayWrapper$Obj)this).values, capacity);
    }

    
    /**
     * Unlike ensureCapacity, grows to exactly minCapacity when that exceeds the current length,
     * and creates the array when values is null; a smaller value leaves the array as it is.
     */
    public void setCapacity(int minCapacity) {

		// In the Object case the component class is resolved by name once and cached in
		// objectClass; it matters only when values is null, because an existing array keeps its
		// own component type.
		if (this instanceof ArrayWrapper$Int) ((ArrayWrapper$Int)this).values = growInts(((ArrayWrapper$Int)this).values, minCapacity);
		else if (this instanceof ArrayWrapper$Float) ((ArrayWrapper$Float)this).values = growFloats(((ArrayWrapper$Float)this).values, minCapacity);
		else if (this instanceof ArrayWrapper$Bool) ((ArrayWrapper$Bool)this).values = growBooleans(((ArrayWrapper$Bool)this).values, minCapacity);
		else ((ArrayWrapper$Obj)this).values = (Object[])grow(((ArrayWrapper$Obj)this).values, objectClass == null
			? (objectClass = classForName(decodeString(""))) : objectClass, minCapacity);
    }

    
    /**
     * Picks the wrapper by the exact runtime class of array and adopts the array itself as values.
     * An array matching none of the three primitive classes is cast to Object[], so a byte[] or
     * long[] throws ClassCastException, and a null argument throws NullPointerException.
     */
    public final static ArrayWrapper wrap(Object array) {

    	ArrayWrapper arr;
		if (array.getClass().equals(intArrayClass == null
			? (intArrayClass = classForName(decodeString(""))) : intArrayClass)) {
    		arr = new ArrayWrapper$Int(0);
        	((ArrayWrapper$Int)arr).values = (int[])array;
    	} else if (array.getClass().equals(floatArrayClass == null
			? (floatArrayClass = classForName(decodeString(""))) : floatArrayClass)) {
    		arr = new ArrayWrapper$Float(0);
        	((ArrayWrapper$Float)arr).values = (float[])array;
    	} else if (array.getClass().equals(boolArrayClass == null
			? (boolArrayClass = classForName(decodeString(""))) : boolArrayClass)) {
    		arr = new ArrayWrapper$Bool(0);
        	((ArrayWrapper$Bool)arr).values = (boolean[])array;
    	} else {
    		arr = new ArrayWrapper$Obj(0);
    		((ArrayWrapper$Obj)arr).values = (Object[]) array;
		}
    	return arr;
    }

    
    public final static int indexOf(Object array, Object element) {
    	
    	// Linear scan calling element.equals, so element must not be null while entries may be;
    	// when nothing matches, the loop leaves i equal to the length, which is turned into -1.
    	int i = -1; 
		while (++i < Array.getLength(array))
			if (element.equals(Array.get(array, i))) break;    	
    	return i == Array.getLength(array) ? -1 : i;
    }

    
    public final static int lastIndexOf(Object array, Object element) {
        // Scans from the end; when nothing matches the loop stops at i = -1, which is returned
        // directly as not-found.
        int i = Array.getLength(array); 
		while (--i >= 0)
			if (element.equals(Array.get(array, i))) break; 
        return i;
    }

    
    public final static boolean contains(Object array, Object element) {
        return indexOf(array, element) >= 0;
    }
    
    
    public final static Object append(Object array, Object item) {
    	
    	// The new length is always one more than the old, so grow always allocates here and the
    	// original array is left unchanged; item goes into the new last slot.
    	Object newarray = grow(array, array.getClass().getComponentType(), Array.getLength(array) + 1);
 		Array.set(newarray, Array.getLength(array), item);
		return newarray;
    }
    
    
    public final static Object copyOf(Object array) {
    	
    	// The result has the same component type and length; for Object arrays the element
    	// references are shared, not the elements copied.
    	return copyInto(array, Array.newInstance(array.getClass().getComponentType(), Array.getLength(array)));
    }

    
    public final static Object arraycopy(Object array1, int srcPos, Object array2, int dstPos, int lenght) {

    	// within the same int array the elements are copied one by one, front to back
    	if (array1 == array2 && array1 instanceof int[]) { srcPos--; dstPos--;
    		// srcPos and dstPos were moved back by one so that the pre-increments start at the
    		// given positions: srcPos 2, dstPos 0 and lenght 3 copy index 2 to 0, 3 to 1 and 4 to
    		// 2.
    		while (--lenght >= 0) { ((int[])array2)[++dstPos] = ((int[])array2)[++srcPos]; }
    	} else
    		System.arraycopy(array1, srcPos, array2, dstPos, lenght);
		return array2;
    }

    
    public final static Object copyInto(Object src, Object dest) {
    	
 		return arraycopy(src, 0, dest, 0, Array.getLength(src));
    }

    
    /**
     * Returns a new array holding only the first size entries, so later changes to the wrapper
     * don't reach it; the Object case always yields Object[], whatever the backing array's type.
     */
    public Object toArray() {
        
		if (this instanceof ArrayWrapper$Int) return arraycopy(((ArrayWrapper$Int)this).values, 0,
				new int[getSize()], 0, getSize());
		else if (this instanceof ArrayWrapper$Float) return arraycopy(((ArrayWrapper$Float)this).values, 0,
				new float[getSize()], 0, getSize());
		else if (this instanceof ArrayWrapper$Bool) return arraycopy(((ArrayWrapper$Bool)this).values, 0,
				new boolean[getSize()], 0, getSize());
		else return arraycopy(((ArrayWrapper$Obj)this).values, 0, new Object[getSize()], 0, getSize());
    }
    
    
    // grows to at least one and a half times the current length
    public final static Object grow(final Object array, final int capacity) {
    	
    	// Example: length 4 and capacity 5 give max(5, 4*3/2+1 = 7) = 7, and length 0 gives at
    	// least 1. array must be non-null, since its class supplies the component type.
    	return grow(array, array.getClass().getComponentType(), Math.max(capacity, 
    		Array.getLength(array) * 3 / 2 + 1));
    }

    
    // a copy of the first length entries, or of all when the array is shorter
    public final static byte[] resize(byte[] array, int length) {
    	return (byte[])arraycopy(array, 0, new byte[length], 0, Math.min(length, array.length));
    }

    
    /**
     * The class argument in these typed helpers is used only when array is null; otherwise the
     * existing array's type decides.
     */
    public final static int[] growInts(int[] array, int capacity) {
		return (int[])grow(array, int.class, capacity);
    }

    
    public final static byte[] growBytes(byte[] array, int capacity) {
    	return (byte[])grow(array, byte.class, capacity);
    }


    
    public final static boolean[] growBooleans(boolean[] array, int capacity) {
		return (boolean[])grow(array, boolean.class, capacity);
    }

    
    public final static float[] growFloats(float[] array, int capacity) {
		return (float[])grow(array, float.class, capacity);
    }
    
    
    public final static Object grow(Object array, Class componentType, int minCapacity) {
    	
    	// A null array is created at exactly minCapacity. An existing array is replaced only when
    	// minCapacity exceeds its length, keeping its own component type with the old entries
    	// copied to the front; otherwise the same array is returned, even if it is longer than
    	// asked.
    	if (array == null) {
    		array = Array.newInstance(componentType, minCapacity);
    	} else if (minCapacity > Array.getLength(array)) {
    		Object temp = array;
    		array = Array.newInstance(array.getClass().getComponentType(), minCapacity);
    		copyInto(temp, array);
    	}
    	return array;
    }

    
    // fills the first length entries, eight per pass, then the remainder
    public final static int[] fillInts(int[] array, int length, int value) {

    	int ints[] = growInts(array, length);
    	int stop = -1;
    	// stop2 = length - 9 lets the unrolled loop run only while eight more writes still land
    	// below length. Example: length 20 gives stop2 11, the passes end with stop at 7 and 15,
    	// and the tail loop writes 16 to 19; for length 5 the unrolled loop is skipped and the
    	// tail writes 0 to 4.
    	final int stop2 = length - 9;
			while (stop < stop2) { ints[++stop] = value; ints[++stop] = value; ints[++stop] = value;
                ints[++stop] = value; ints[++stop] = value; ints[++stop] = value;
                ints[++stop] = value; ints[++stop] = value; }
     	while (stop < stop2 + 8) { ints[++stop] = value; }    	
    	return ints;
    }

    
    /**
     * Paints height rows of width entries in a row-major buffer lineWidth entries wide, starting
     * at row yStart after offset; dest is not grown, so every row must fit.
     */
    public final static int[] fillRects(int[] dest, int offset, int yStart, int width,
    	int height, int lineWidth, int color) {

    	int y = -1; 
		while (++y < height) {
			int h = offset + (y + yStart) * lineWidth - 1;
			// As in fillInts, four writes per pass and then the rest: width 6 writes four entries,
			// then two.
			final int stop = h + width - 4;
			while (h < stop) { dest[++h] = color; dest[++h] = color; dest[++h] = color; dest[++h] = color; }
			while (h < stop + 4) { dest[++h] = color; }
		}		    	
    	return dest;
    }

    
    public final static boolean[] fillBooleans(boolean[] array, int length, boolean value) {
    	
    	boolean[] booleans = growBooleans(array, length);
        // Fills from index length-1 down to 0; a length of zero or less writes nothing.
        while (--length >= 0)
        	booleans[length] = value;
        return booleans;
    }

    
    public final static float[] fillFloats(float[] array, int length, float value) {
    	
    	float[] floats = growFloats(array, length);
        while (--length >= 0)
        	floats[length] = value;
        return floats;
    }

    
    public final static byte[] fillBytes(byte[] array, int length, byte value) {
    	
    	byte[] bytes = growBytes(array, length);
        while (--length >= 0)
        	bytes[length] = value;
        return bytes;
    }

    
    /**
     * Removes only the first entry equal to item and returns a new, shorter array, or the same
     * array when none matches. equals is called on each entry, so a null entry met before a match
     * throws NullPointerException.
     */
    public final static Object remove(Object array, Object item) {
    	
    	for (int i = 0; i < Array.getLength(array); i++)
 			if (Array.get(array, i).equals(item))
    			return removeAt(array, i);    	
 		return array;
    }

    
    public final static Object removeAt(Object array, int i) {
    	
    	// Example: length 5 and i 2 give a length-4 result; entries 0 and 1 are copied as they
    	// are, then entries 3 and 4 move to 2 and 3. i must lie within the array.
    	Object arr2 = Array.newInstance(array.getClass().getComponentType(), Array.getLength(array) - 1);   
    	arraycopy(array, 0, arr2, 0, i);
    	arraycopy(array, i + 1, arr2, i, Array.getLength(arr2) - i);
    	return arr2;
    }

    
    public final static int lengthOf(Object array) {
    	
    	return array == null ? 0 : Array.getLength(array);
    }

    
	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError, so the lazy lookups need
	 * no throws clause.
	 */
	static Class classForName(String name) {
		try { return Class.forName(name); }
		catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
	}
	
    // lazily resolved classes
    static Class objectClass;
    static Class intArrayClass;
    static Class floatArrayClass;
    static Class boolArrayClass;

    // XOR-decodes an obfuscated string with a five-character key
    private static String decodeString(String a_sStr) {
		// XOR with the same key character undoes itself, so running the routine again restores the
		// input; position i uses key i mod 5.
		final char aKeys[] = new char[] { '.', 'A', 'T', 'e', '$' };
		char aChars[] = a_sStr.toCharArray();
		for (int i = 0, n = aChars.length; i < n; i++) {
			char cKey = aKeys[i % aKeys.length];
			aChars[i] = (char) (aChars[i] ^ cKey);
		}
		return new String(aChars);
    }
}
