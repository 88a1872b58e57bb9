/*
 * Checks Hash, a map that accepts both int and String keys, using eight instances rebuilt before
 * every test. Each of the first four hashes stores one int-keyed and one string-keyed array. Each
 * is then enumerated for exactly two distinct elements and looked up by both keys, and its int key
 * is overwritten to check replacement. The fifth hash uses putIntPair, which the asserts expect to
 * append each int to an array kept per key. The sixth through eighth hashes take part only in the
 * empty-hash test.
 */
package wobs.scene3d.playertests;

import junit.framework.TestCase;

import wobs.scene3d.player.Hash;
import wobs.scene3d.player.Hash$Enum;

/**
 * Hash Test case
 *
 */
public class HashTests extends TestCase {
    /**
     * Created fresh in setUp before every test method and cleared in tearDown, so no entries carry
     * over from one test to the next.
     */
    private Hash hashOne;
    private Hash hashTwo;
    private Hash hashThree;
    private Hash hashFour;
    private Hash hashFive;
    private Hash hashSix;
    private Hash hashSeven;
    private Hash hashEight;

    @Override
    protected void setUp() throws Exception {
        super.setUp();

        hashOne = new Hash();
        hashTwo = new Hash();
        hashThree = new Hash();
        hashFour = new Hash();
        hashFive = new Hash();
        hashSix = new Hash();
        hashSeven = new Hash();
        hashEight = new Hash();
    }

    @Override
    protected void tearDown() throws Exception {
        hashOne = null;
        hashTwo = null;
        hashThree = null;
        hashFour = null;
        hashFive = null;
        hashSix = null;
        hashSeven = null;
        hashEight= null;
        // Nulling the fields lets the hashes be collected even while JUnit still holds this
        // TestCase instance.
        super.tearDown();
    }

    /**
     * Test that newly created hashes are empty.
     */
    public void testEmptyHash() {
        // An empty hash must give an enumeration with no elements and return null for an int key
        // and for a string key alike; the same three checks repeat for each of the eight
        // instances.
        assertFalse(hashOne.elements().hasMoreElements());
        assertNull(hashOne.get(0));
        assertNull(hashOne.get(xorDecode("")));
        assertFalse(hashTwo.elements().hasMoreElements());
        assertNull(hashTwo.get(0));
        assertNull(hashTwo.get(xorDecode("")));
        assertFalse(hashThree.elements().hasMoreElements());
        assertNull(hashThree.get(0));
        assertNull(hashThree.get(xorDecode("")));
        assertFalse(hashFour.elements().hasMoreElements());
        assertNull(hashFour.get(0));
        assertNull(hashFour.get(xorDecode("")));
        assertFalse(hashFive.elements().hasMoreElements());
        assertNull(hashFive.get(0));
        assertNull(hashFive.get(xorDecode("")));
        assertFalse(hashSix.elements().hasMoreElements());
        assertNull(hashSix.get(0));
        assertNull(hashSix.get(xorDecode("")));
        assertFalse(hashSeven.elements().hasMoreElements());
        assertNull(hashSeven.get(0));
        assertNull(hashSeven.get(xorDecode("")));
        assertFalse(hashEight.elements().hasMoreElements());
        assertNull(hashEight.get(0));
        assertNull(hashEight.get(xorDecode("")));
    }

    /**
     * Basic tests for storing, looking up and enumerating hash entries.
     *
     * @throws Exception if there are problems, stop the tests
     */
    public void testHashEnumeration() throws Exception {

        // First hash
        int[] objOne = new int[]{};
        int[] objTwo = new int[]{};

        // Two empty arrays go under keys of different kinds; being distinct objects, they let
        // assertNotSame below tell the two enumerated values apart.
        hashOne.put(123, objOne);
        hashOne.put(xorDecode(""), objTwo);

        assertTrue(hashOne.elements().hasMoreElements());
        assertNull(hashOne.get(0));
        assertNull(hashOne.get(xorDecode("")));
        // A second elements() call is expected to start over; walked by hand, it must yield
        // exactly two non-null values, one per stored key, then report no more.
        Hash$Enum smallHashEnum = hashOne.elements();
        assertTrue(smallHashEnum.hasMoreElements());
        Object firstObj = smallHashEnum.nextElement();

        assertTrue(smallHashEnum.hasMoreElements());
        Object secondObj = smallHashEnum.nextElement();

        assertFalse(smallHashEnum.hasMoreElements());

        assertNotNull(firstObj);
        assertNotNull(secondObj);
        assertNotSame(firstObj, secondObj);

        // assertEquals on arrays compares references here, because int arrays do not override
        // equals, so get must return the very arrays that were stored.
        assertEquals(hashOne.get(123), objOne);
        assertEquals(hashOne.get(xorDecode("")), objTwo);
        assertNull(hashOne.get(0));
        assertNull(hashOne.get(xorDecode("")));

        // Storing again under an existing int key must make get return the new value.
        hashOne.put(123, objTwo);

        assertEquals(hashOne.get(123), objTwo);

        // Second hash
        int[] objThree = new int[]{};
        int[] objFour = new int[]{};

        // The second, third and fourth hashes repeat the first hash's sequence with their own
        // pairs of arrays.
        hashTwo.put(123, objThree);
        hashTwo.put(xorDecode(""), objFour);

        assertTrue(hashTwo.elements().hasMoreElements());
        assertNull(hashTwo.get(0));
        assertNull(hashTwo.get(xorDecode("")));
        Hash$Enum regularHashEnum = hashTwo.elements();
	assertTrue(regularHashEnum.hasMoreElements());
        firstObj = regularHashEnum.nextElement();
	assertTrue(regularHashEnum.hasMoreElements());
        secondObj = regularHashEnum.nextElement();
	assertFalse(regularHashEnum.hasMoreElements());

        assertNotNull(firstObj);
        assertNotNull(secondObj);
        assertNotSame(firstObj, secondObj);

        assertEquals(hashTwo.get(123), objThree);
        assertEquals(hashTwo.get(xorDecode("")), objFour);
        assertNull(hashTwo.get(0));
        assertNull(hashTwo.get(xorDecode("")));

        hashTwo.put(123, objFour);

        assertEquals(hashTwo.get(123), objFour);

        // Third hash
        int[] objFive = new int[]{};
        int[] objSix = new int[]{};

        hashThree.put(123, objFive);
        hashThree.put(xorDecode(""), objSix);

        assertTrue(hashThree.elements().hasMoreElements());
        assertNull(hashThree.get(0));
        assertNull(hashThree.get(xorDecode("")));
        Hash$Enum mediumHashEnum = hashThree.elements();
	assertTrue(mediumHashEnum.hasMoreElements());
        firstObj = mediumHashEnum.nextElement();
	assertTrue(mediumHashEnum.hasMoreElements());
        secondObj = mediumHashEnum.nextElement();
	assertFalse(mediumHashEnum.hasMoreElements());

        assertNotNull(firstObj);
        assertNotNull(secondObj);
        assertNotSame(firstObj, secondObj);

        assertEquals(hashThree.get(123), objFive);
        assertEquals(hashThree.get(xorDecode("")), objSix);
        assertNull(hashThree.get(0));
        assertNull(hashThree.get(xorDecode("")));
        hashThree.put(123, objSix);
        assertEquals(hashThree.get(123), objSix);


        // Fourth hash
        int[] objSeven = new int[]{};
        int[] objEight = new int[]{};

        hashFour.put(123, objSeven);
        hashFour.put(xorDecode(""), objEight);

        assertTrue(hashFour.elements().hasMoreElements());
        assertNull(hashFour.get(0));
        assertNull(hashFour.get(xorDecode("")));
        Hash$Enum regularHash = hashFour.elements();
	assertTrue(regularHash.hasMoreElements());
        firstObj = regularHash.nextElement();
	assertTrue(regularHash.hasMoreElements());
        secondObj = regularHash.nextElement();
	assertFalse(regularHash.hasMoreElements());

        assertNotNull(firstObj);
        assertNotNull(secondObj);
        assertNotSame(firstObj, secondObj);

	assertEquals(hashFour.get(123), objSeven);
	assertEquals(hashFour.get(xorDecode("")), objEight);
        assertNull(hashFour.get(0));
        assertNull(hashFour.get(xorDecode("")));

	hashFour.put(123, objEight);
        assertEquals(hashFour.get(123), objEight);

        // Fifth hash: int values collected per key

        hashFive.putIntPair(123, -1);
        // Per the asserts below, each putIntPair call appends its int to an array kept under the
        // key, so key 123 collects -1, 2 and 3 in call order while key 1234 holds only 1.
        hashFive.putIntPair(1234, 1);
        hashFive.putIntPair(123, 2);
        hashFive.putIntPair(123, 3);

        assertTrue(hashFive.elements().hasMoreElements());
        assertNull(hashFive.get(0));
        assertNull(hashFive.get(xorDecode("")));
        Hash$Enum stringIndexEnum = hashFive.elements();
        assertTrue(stringIndexEnum.hasMoreElements());
        firstObj = stringIndexEnum.nextElement();
        assertTrue(stringIndexEnum.hasMoreElements());
        secondObj = stringIndexEnum.nextElement();
        // Only two keys were used, so the enumeration must end after two elements even though key
        // 123 received three calls.
        assertFalse(stringIndexEnum.hasMoreElements());

        assertNotNull(firstObj);
        assertNotNull(secondObj);

        // The value under an int key comes back as an int[] whose length counts the putIntPair
        // calls made for that key.
        int[] testData = (int[])hashFive.get(123);
        assertEquals(3, testData.length);
        assertEquals(testData[0], -1);
        assertEquals(testData[1], 2);
        assertEquals(testData[2], 3);

        testData = (int[])hashFive.get(1234);
        assertEquals(1, testData.length);
        assertEquals(1, testData[0]);
        assertNull(hashFive.get(0));
	assertNull(hashFive.get(xorDecode("")));

        // A later call on an existing key must extend the same array, keeping earlier values in
        // place and adding 4 at index 3.
        hashFive.putIntPair(123, 4);
        testData = (int[])hashFive.get(123);
        assertEquals(4, testData.length);
        assertEquals(testData[0], -1);
        assertEquals(testData[1], 2);
        assertEquals(testData[2], 3);
        assertEquals(testData[3], 4); 
    }

    // decodes a string masked with a repeating five-value XOR key
    private static String xorDecode(String text) {
        char[] cs = text.toCharArray();
        // The mask value is chosen by i % 5, so chars 0, 5, 10 and so on share one value; XOR
        // undoes itself, and the output has as many chars as the input.
        for (int i = 0, n = cs.length; i < n; i++) {
            cs[i] ^= (i % 5 == 0 ? 90 : (i % 5 == 1 ? 32 : (i % 5 == 2 ? 124 : (i % 5 == 3 ? 116 : 12))));
        }
        return new String(cs);
    }
}
