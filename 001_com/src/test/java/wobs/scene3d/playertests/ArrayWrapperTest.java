/*
 * Runs JUnit 3 test methods against ArrayWrapper's static copy and fill helpers and its Int and
 * Obj wrapper classes. Most methods run bulk operations on the two shared million-element int
 * arrays and assert nothing; the fill test is the only one that checks results.
 */
package wobs.scene3d.playertests;

import junit.framework.TestCase;

import wobs.scene3d.player.ArrayWrapper;
import wobs.scene3d.player.ArrayWrapper$Int;
import wobs.scene3d.player.ArrayWrapper$Obj;

public class ArrayWrapperTest extends TestCase {
    int[] source = new int[1000000];
    int[] target = new int[1000000];
    /**
     * Built once in the constructor with capacity 65536; the lookup test masks its index with i &
     * 0xFFFF, which keeps every index within 0..65535 to match that capacity.
     */
    private ArrayWrapper$Int intPool;


    public ArrayWrapperTest() {
        intPool = new ArrayWrapper$Int(65536);
    }

    public void setUp() throws Exception {
    }

    public void tearDown() throws Exception {
    }

    public void testObjWrapperCreation() throws Exception {
        ArrayWrapper$Obj objWrapper = new ArrayWrapper$Obj(4);
    }

    public void testObjectArrays() throws Exception {
        Object[] o1 = new Object[1000000];
        Object[] o2 = new Object[1000000];

        for (int i = 0; i < 1000; i++) {
        }
    }

    public void testArrayCopy() throws Exception {
        System.gc();
        for(int i = 0; i < source.length; i++) {
            source[i] = (int)Math.random() * 100000;
        }

        for (int i = 0; i < 1000; i++) {
            ArrayWrapper.arraycopy(source, 0, target, source.length / 2, source.length / 2);
        }
    }

    public void testIntWrapperLookup() throws Exception {
        ArrayWrapper$Int tmpBuff = intPool;
        int[] arr = tmpBuff.values;
        for (int i = 0; i < Integer.MAX_VALUE; i++) {
            int result = arr[i & 0xFFFF];
        }
    }

    public void testIntFillBeyondCapacity() throws Exception {
        ArrayWrapper$Int ints = new ArrayWrapper$Int(2);
        // The asserts expect fill(5, 7) on a capacity-2 wrapper to leave size 5 with 7 at the last
        // index 4, so the wrapper must grow past its starting capacity.
        ints.fill(5, 7);
        assertEquals(5, ints.getSize());
        assertEquals(7, ints.getValue(4));
    }

    public void testArrayShift() throws Exception {
        final int[] arr = source;

        for (int i = 0; i < 5000; i++) {
            // Each pass covers the full length of the shared source array.
            ArrayWrapper.fillInts(arr, arr.length, 0);
        }
    }
}
