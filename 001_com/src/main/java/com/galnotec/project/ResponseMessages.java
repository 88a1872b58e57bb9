/*
 * Maps integer response codes to message texts that are stored in XOR-encoded form and decoded
 * once, when the class is first initialised. The static block fills one shared table by passing
 * each encoded literal through decodeXor, and getMessage reads that table by code. Because the
 * table is written only during class initialisation, later calls only read it.
 */
package com.galnotec.project;

import java.util.Hashtable;

/**
 * A table of XOR-encoded messages looked up by numeric code.
 */
public class ResponseMessages 
{

    /**
     * Raw Hashtable keyed by boxed Integer codes with decoded String values; being static, it is
     * shared by every caller.
     */
    private static Hashtable messageTable = new Hashtable();

    static {
        // Static initialisers run in textual order, so messageTable already exists when these puts
        // run; moving this block above the field declaration would make them hit a null table.
        messageTable.put(new Integer(1), decodeXor(""));
        messageTable.put(new Integer(2), decodeXor(""));
        messageTable.put(new Integer(10), decodeXor(""));
        messageTable.put(new Integer(11), decodeXor(""));
        messageTable.put(new Integer(12), decodeXor(""));
        messageTable.put(new Integer(13), decodeXor(""));
        messageTable.put(new Integer(14), decodeXor(""));
        messageTable.put(new Integer(15), decodeXor(""));
        messageTable.put(new Integer(16), decodeXor(""));
        messageTable.put(new Integer(20), decodeXor(""));
        messageTable.put(new Integer(50), decodeXor(""));
        messageTable.put(new Integer(51), decodeXor(""));
        messageTable.put(new Integer(52), decodeXor(""));
        messageTable.put(new Integer(53), decodeXor(""));
        messageTable.put(new Integer(54), decodeXor(""));
        messageTable.put(new Integer(55), decodeXor(""));
        messageTable.put(new Integer(56), decodeXor(""));
        messageTable.put(new Integer(57), decodeXor(""));
        messageTable.put(new Integer(58), decodeXor(""));
        messageTable.put(new Integer(59), decodeXor(""));
        messageTable.put(new Integer(60), decodeXor(""));
        messageTable.put(new Integer(61), decodeXor(""));
        messageTable.put(new Integer(62), decodeXor(""));
        messageTable.put(new Integer(63), decodeXor(""));
        messageTable.put(new Integer(64), decodeXor(""));
        messageTable.put(new Integer(65), decodeXor(""));
        messageTable.put(new Integer(66), decodeXor(""));
        messageTable.put(new Integer(68), decodeXor(""));
        messageTable.put(new Integer(79), decodeXor(""));
        messageTable.put(new Integer(80), decodeXor(""));
        messageTable.put(new Integer(81), decodeXor(""));
        messageTable.put(new Integer(94), decodeXor(""));
        messageTable.put(new Integer(95), decodeXor(""));
        messageTable.put(new Integer(96), decodeXor(""));
        messageTable.put(new Integer(97), decodeXor(""));
        messageTable.put(new Integer(99), decodeXor(""));
        messageTable.put(new Integer(100), decodeXor(""));
        messageTable.put(new Integer(101), decodeXor(""));
        messageTable.put(new Integer(102), decodeXor(""));
        messageTable.put(new Integer(103), decodeXor(""));
        messageTable.put(new Integer(104), decodeXor(""));
        messageTable.put(new Integer(105), decodeXor(""));
        messageTable.put(new Integer(106), decodeXor(""));
        messageTable.put(new Integer(107), decodeXor(""));
        messageTable.put(new Integer(108), decodeXor(""));
        messageTable.put(new Integer(109), decodeXor(""));
        messageTable.put(new Integer(120), decodeXor(""));
        messageTable.put(new Integer(201), decodeXor(""));
        messageTable.put(new Integer(202), decodeXor(""));
        messageTable.put(new Integer(203), decodeXor(""));
        messageTable.put(new Integer(204), decodeXor(""));
        messageTable.put(new Integer(500), decodeXor(""));
        messageTable.put(new Integer(501), decodeXor(""));
        messageTable.put(new Integer(502), decodeXor(""));
        messageTable.put(new Integer(503), decodeXor(""));
        messageTable.put(new Integer(504), decodeXor(""));
        messageTable.put(new Integer(505), decodeXor(""));
        messageTable.put(new Integer(506), decodeXor(""));
        messageTable.put(new Integer(1000), decodeXor(""));
        messageTable.put(new Integer(1001), decodeXor(""));
        messageTable.put(new Integer(1002), decodeXor(""));
        // Codes are not contiguous (3 to 9 and 67 have no entry, for example), and 110 is added
        // after 1002; insertion order does not affect lookup, but a second put on an existing code
        // would replace its earlier text.
        messageTable.put(new Integer(110), decodeXor(""));
    }


    public static String getMessage(int code)
    {
        // Boxes the code to match the Integer keys; a code with no entry, such as 3, yields null
        // rather than an exception.
        String message = (String)messageTable.get(new Integer(code));

        // Callers must be ready for a null message when the code is unknown.
        return (message);
    }

    /*
     * XOR encode/decode. Each character is XORed with a value taken
     * in turn from a fixed list of XOR values.
     */
    private static String decodeXor(String data)
    {
        // list of "xor" values that we iterate over, cycling by character position
        int[] xor_values = {0x59,0x57,0x0e,0x35,0x17};
        // The key has five values, so character i uses xor_values[i % 5]: index 0 uses 0x59, index
        // 4 uses 0x17, and index 5 wraps back to 0x59.
        int xor_count = xor_values.length;
        char[] chars = data.toCharArray();
        // XOR is its own inverse, so one method both encodes and decodes: 'A' (0x41) ^ 0x59 gives
        // 0x18, and 0x18 ^ 0x59 gives 0x41 again.
        for (int i=0,size=chars.length; i<size; i++)
            chars[i] = (char)((int)chars[i] ^ xor_values[i % xor_count]);
        // The result has exactly one output character per input character; a null input would
        // already have failed at toCharArray.
        return (new String(chars));
    }

}
