/*
 * Keeps one route as source and target node names plus rewritten field names. parse reads a
 * keyword, a dotted source operand, a separator and a dotted target operand. The parser stores
 * each route and only resolves it, through the static getters, after the whole scene is built.
 */
package wobs.scene3d.io;

public final class VRMLParser$Route
{
    private String fromNode;
    private String fromField;
    private String toNode;
    private String toField;

    public VRMLParser$Route(String pFromNode, String pFromField, String pToNode, String pToField)
    {
        this.fromNode = pFromNode;
        this.fromField = normalizeFieldName(pFromField);
        this.toNode = pToNode;
        this.toField = normalizeFieldName(pToField);
    }

    public static final VRMLParser$Route parse(VRMLStreamTokenizer tokenizer)
    {
        // A mismatched keyword or separator is only reported on standard error, and parsing goes
        // on with the following tokens.
        if (!xorString("").equals(tokenizer.nextToken()))
            System.err.println(xorString(""));

        String fromStr = tokenizer.nextToken();
        if (!xorString("").equals(tokenizer.nextToken()))
            System.err.println(xorString(""));

        String toStr = tokenizer.nextToken();
        // Each operand is split at its first dot, so "A.b.c" gives node "A" and field "b.c"; an
        // operand with no dot makes substring throw.
        String fromNode = fromStr.substring(0, fromStr.indexOf('.'));
        String fromField = fromStr.substring(fromStr.indexOf('.') + 1);
        String toNode = toStr.substring(0, toStr.indexOf('.'));
        String toField = toStr.substring(toStr.indexOf('.') + 1);
        return new VRMLParser$Route(fromNode, fromField, toNode, toField);
    }

    private static final String normalizeFieldName(String fieldName) 
    {
        // The name is rewritten in four ordered steps. A matching prefix loses its first four
        // characters unless the name is exactly the excluded word. A matching suffix cuts the name
        // at that suffix's first occurrence. A third prefix drops two characters and lowercases
        // the next one. A final prefix replaces the whole name with a fixed one.
        String name = fieldName.trim();
        if (name.startsWith(xorString("")) && !name.equals(xorString("")))
            name = name.substring(4);

        if (name.endsWith(xorString("")))
            name = name.substring(0, name.indexOf(xorString("")));

        if (name.startsWith(xorString(""))) 
        {
            name = name.substring(2, 3).toLowerCase()
                    + name.substring(3);
        }
        if (name.startsWith(xorString("")))
            name = xorString("");

        return name;
    }

    static String getFromNode(VRMLParser$Route route)
    {
        return route.fromNode;
    }

    static String getToNode(VRMLParser$Route route)
    {
        return route.toNode;
    }

    static String getFromField(VRMLParser$Route route)
    {
        return route.fromField;
    }

    static String getToField(VRMLParser$Route route)
    {
        return route.toField;
    }

    // Decodes an obfuscated string literal.
    private static String xorString(String s) 
    {
        // Each character is XORed with one of five keys, chosen by its index modulo 5, so running
        // the method twice returns the input.
        char[] chars = s.toCharArray();
        for (int i = 0, num = chars.length; i < num; ++i) 
        {
            int key;
            switch (i % 5)
            {
            case 0:
                key = 22;
                break;
            case 1:
                key = 34;
                break;
            case 2:
                key = 82;
                break;
            case 3:
                key = 4;
                break;
            default:
                key = 43;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
}
