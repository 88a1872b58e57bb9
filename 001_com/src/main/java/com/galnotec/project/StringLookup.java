/*
 * Translates a key string to a value, first through a fixed table and then, for keys missing from
 * it, through two pattern rewrites. The static block decodes every key and value with this class's
 * own XOR key before storing them, so the table holds plain text while the source holds only
 * encoded literals. lookup tries the table, then a prefix replacement, then a regular-expression
 * strip, and returns null if none applies. Its XOR key differs from the one in ResponseMessages,
 * so a literal encoded for one class does not decode correctly in the other.
 */
package com.galnotec.project;

import java.util.Hashtable;

/**
 *  Looks up strings in a table of XOR-encoded key/value pairs, with
 *  fallback rewrites for keys that are not in the table.
 */
public class StringLookup {


    /**
     * Static table from decoded key to decoded value, written only during class initialisation and
     * read by lookup.
     */
    private static Hashtable stringTable = new Hashtable();


    static {
        // Each pair is decoded before insertion, so lookups compare against plain text; if two
        // keys decode to the same text, the later put replaces the earlier value.
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
        stringTable.put(decodeXor(""), decodeXor(""));
    }


    


    /**
     * The caller passes the key in plain text; the three steps below are tried in order and the
     * first that yields a value wins.
     */
    public static String lookup(String prefixedKey) 
    {
        // An exact, case-sensitive match takes priority over both fallbacks; a null key throws
        // NullPointerException here because Hashtable does not accept null keys.
        String value = (String)stringTable.get(prefixedKey);
        // First fallback, reached only when the table has no entry for the key.
        if (value == null) {
            // startsWith tests a literal prefix, but replaceFirst reads its first argument as a
            // regular expression and its second as a replacement string, so characters such as '.'
            // or '$' in the decoded texts change what is matched and inserted.
            if (prefixedKey.startsWith(decodeXor("")))
                value = prefixedKey.replaceFirst(decodeXor(""), decodeXor(""));
        }
        // Second fallback, tried only when neither the table nor the prefix rule produced a value.
        if (value == null) {
            // matches requires the whole key to fit the pattern, while replaceFirst on the next
            // line removes only the first part that matches by replacing it with the empty string.
            if (prefixedKey.matches(decodeXor("")))
                value = prefixedKey.replaceFirst(decodeXor(""), "");
        }
        // Null means no rule applied, so callers must check for it before use.
        return (value);
    }


    /*
     * XOR encode/decode. Each character is XORed with a value taken
     * in turn from a fixed list of XOR values.
     */
    private static String decodeXor(String data)
    {
        // list of "xor" values that we iterate over, cycling by character position
        int[] xor_values = {0x48,0x42,0x01,0x39,0x1b};
        // Five values again, so position i uses xor_values[i % 5]; for example position 7 uses
        // index 2, which is 0x01.
        int xor_count = xor_values.length;
        char[] chars = data.toCharArray();
        // XOR with the same value undoes itself: 'A' (0x41) ^ 0x48 gives 0x09, and 0x09 ^ 0x48
        // gives 0x41, which is why one method serves both directions.
        for (int i=0,size=chars.length; i<size; i++)
            chars[i] = (char)((int)chars[i] ^ xor_values[i % xor_count]);
        // The work happens on the char array and is wrapped in a new String, so the input String
        // is never changed and the output has the same length.
        return (new String(chars));
    }

}
