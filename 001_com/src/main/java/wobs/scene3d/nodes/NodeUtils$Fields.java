package wobs.scene3d.nodes;

public final class NodeUtils$Fields {
    public static final int getFieldIndex(int nodeType, String fieldName) { // get the index of the field in this node having that name
        for(int f=0 ; f < Node.nodePrototypes[nodeType].getFieldsCount() ; f++)
            if(fieldName.equals(Node.fieldNameIndex.get(Node.nodePrototypes[nodeType].getField(f)))) return f;
        return -1; // field name not found in node
    }


    public static final int getFieldIndexForSFNodeInX3D(int nodeType, String fieldName) {
        // finds the x3d field index for a node which is valid both in vrml and x3d, since in x3d such nodes become fields
        if(nodeType == 1) { // appearance
            if(fieldName.equals(decode("")))
                return getFieldIndex(nodeType, decode(""));
            else if(fieldName.equals(decode("")))
                return getFieldIndex(nodeType, decode(""));
            else if(fieldName.equals(decode("")))
                return getFieldIndex(nodeType, decode(""));
            else if(fieldName.equals(decode("")))
                return getFieldIndex(nodeType, decode(""));
            else if(fieldName.equals(decode("")))
                return getFieldIndex(nodeType, decode(""));
            else if(fieldName.equals(decode("")))
                return getFieldIndex(nodeType, decode(""));
        }
        else if(nodeType == 15) { // elevation grid
            if(fieldName.equals(decode("")))
                return getFieldIndex(nodeType, decode(""));
            else if(fieldName.equals(decode("")))
                return getFieldIndex(nodeType, decode(""));
            else if(fieldName.equals(decode("")))
                return getFieldIndex(nodeType, decode(""));
        }
        else if(nodeType == 21) { // indexed face set
            if(fieldName.equals(decode("")))
                return getFieldIndex(nodeType, decode(""));
            else if(fieldName.equals(decode("")))
                return getFieldIndex(nodeType, decode(""));
            else if(fieldName.equals(decode("")))
                return getFieldIndex(nodeType, decode(""));
            else if(fieldName.equals(decode("")))
                return getFieldIndex(nodeType, decode(""));
            else if(fieldName.equals(decode("")))
                return getFieldIndex(nodeType, decode(""));
        }
        else if(nodeType == 22) { // indexed line set
            if(fieldName.equals(decode("")))
                return getFieldIndex(nodeType, decode(""));
            else if(fieldName.equals(decode("")))
                return getFieldIndex(nodeType, decode(""));
        }
        else if(nodeType == 25) { // material
            if(fieldName.equals(decode("")))
                return getFieldIndex(nodeType, decode(""));
        }
        else if(nodeType == 34) { // point set
            if(fieldName.equals(decode("")))
                return getFieldIndex(nodeType, decode(""));
            else if(fieldName.equals(decode("")))
                return getFieldIndex(nodeType, decode(""));
        }
        else if(nodeType == 39) { // shape
            if(fieldName.equals(decode("")))
                return getFieldIndex(nodeType, decode(""));
            else if(fieldName.equals(decode("")) || fieldName.equals(decode("")) || fieldName.equals(decode("")))
                return getFieldIndex(nodeType, decode(""));
        }
        else if(nodeType == 40) { // sound
            if(fieldName.equals(decode("")))
                return getFieldIndex(nodeType, decode(""));
        }
        else if(nodeType == 45) { // text
            if(fieldName.equals(decode("")))
                return getFieldIndex(nodeType, decode(""));
        }
        return -1; // if we arrive here no valid node was found
    }

    public static final String getFieldName(int nodeType, int fieldIndex) { // get the name of "fieldIndex" field of a nodeType node
        return (String) Node.fieldNameIndex.get(Node.nodePrototypes[nodeType].getField(fieldIndex));
    }

    public static final int getFieldIndexForMFNodeInX3D(int nodeType) {
        // get index of the field holding child nodes for parent nodes which are valid in both vrml and x3d
        if(nodeType == 65) // multi texture
            return getFieldIndex(nodeType, decode(""));
        else if(nodeType == 66) // multi texture coordinate
            return getFieldIndex(nodeType, decode(""));
        else if(nodeType == 67) // multi texture transform
            return getFieldIndex(nodeType, decode(""));
        // otherwise return the children field index
        return Node.nodePrototypes[nodeType].getChildrenIndex();
    }

    public static int getFieldDirection(int nodeType, int fieldIndex) { // return field direction from table of directions
        return ((Integer) Node.fieldTypeIndex.get(Node.nodePrototypes[nodeType].getField(fieldIndex))).intValue();
    }

    public static int getFieldsCount(int nodeType) { // get the number of fields of a nodetype
        return Node.nodePrototypes[nodeType].getFieldsCount();
    }

    private static String decode(String str) { // decodes obfuscated string constants
        char K[] = str.toCharArray();
        int kl = K.length;
        for(int i=0 ; i<kl ; i++) {
            switch(i % 5) {
                case 0: K[i] = (char) (K[i] ^ 0x50); break; case 1: K[i] = (char) (K[i] ^ 0x62); break;
                case 2: K[i] = (char) (K[i] ^ 0x79); break; case 3: K[i] = (char) (K[i] ^ 0x7c); break;
                default: K[i] = (char) (K[i] ^ 0x3b);
            }
        }
        return new String(K);
    }
}
