/*
 * Tests X3DField, the value holder that X3DDefaultNode is built from, through its typed getters
 * and setters, copy construction and modified flag. setUp builds a three-level node tree and three
 * fields of a subclass that can clear the flag, and tearDown drops them. Each typed test creates a
 * field from a type code, a direction and an array or object. It then checks that set and the
 * matching get round-trip the value.
 */
package wobs.scene3d.playertests;

import junit.framework.TestCase;

import wobs.scene3d.player.Texture3D;
import wobs.scene3d.player.X3DDefaultNode;
import wobs.scene3d.player.X3DField;
import wobs.scene3d.player.X3DNode;

public class X3DFieldTest extends TestCase {

    private X3DNode node;
    private X3DNode childNode;

    private TestX3DField booleanField;
    private TestX3DField nodeField;
    private TestX3DField floatField;

    /**
     * Subclass that exposes a setter for the inherited modified flag, so a test can reset it
     * between set() calls.
     */
    class TestX3DField extends X3DField{

        public  TestX3DField(int type,int direction,Object data){

            super(type,direction,data);
        }

        public void setModified(boolean modified){
            this.modified = modified;
        }
    }

    @Override
    protected void setUp() throws Exception {

        super.setUp();
        // a shape (39) with collisionMethod in field 4, holding appearance (1) > material (25, diffuseColor in field 1)
        X3DNode material = new X3DDefaultNode("", 25, new X3DField[] {
                new X3DField(7, 3, new float[1]), new X3DField(6, 3, new int[1])});
        X3DNode appearance = new X3DDefaultNode("", 1, new X3DField[] {new X3DField(3, 3, new X3DNode[] {material})});
        childNode = new X3DDefaultNode("", 39, new X3DField[] {
                new X3DField(3, 3, new X3DNode[] {appearance}), new X3DField(3, 3, new X3DNode[1]),
                new X3DField(10, 0, new float[3]), new X3DField(10, 0, new float[3]), new X3DField(2, 3, new int[1])});
        // Values are set after the tree is built: 16 goes into childNode's field 4, and 0x2f35f5
        // goes into field 1 of the node reached through two getNode(0) steps.
        childNode.getField(4).set(16);
        childNode.getNode(0).getNode(0).getField(1).set(0x2f35f5);

        // Fresh fields are made for each test; booleanField starts unmodified, which
        // testModifiedFlag relies on.
        booleanField = new TestX3DField(0,1,new boolean[]{true});
        nodeField = new TestX3DField(3,1,new X3DNode[]{childNode});
        floatField = new TestX3DField(16,3,new float[4]);
    }

    @Override
    protected void tearDown() throws Exception {

        this.node = null;
        this.childNode = null;
        booleanField = null;
        nodeField = null;
        floatField = null;
        super.tearDown();
    }

    public void testFieldCopy(){

        // node is never assigned, so getParent must return null for a field built outside any
        // node.
        X3DField nodeF = new X3DField(3,1,new X3DNode[]{childNode});
        assertEquals(node,nodeF.getParent());
        assertEquals(3,nodeF.getType());
        assertEquals(1,nodeF.direction);
        assertEquals(0,nodeF.getIndexInNode());
        assertEquals(1,nodeF.getNodeArray().length);
        assertEquals(childNode,nodeF.getNode());
        assertFalse(nodeF.isModified());

        X3DField source = new X3DField(12,3,new String[]{xorChars("")});
        assertEquals(node,source.getParent());
        assertEquals(12,source.getType());
        assertEquals(3,source.direction);
        assertEquals(12,source.getIndexInNode());
        assertEquals(1,source.getStringArray().length);
        assertEquals(xorChars(""),source.getString());
        assertFalse(source.isModified());

        // Builds the copy from the source's type, direction and value; it must match the source in
        // every checked property and also start unmodified.
        X3DField copy = new X3DField(source.getType(),source.direction,source.getValue());
        assertEquals(node,copy.getParent());
        assertEquals(12,copy.getType());
        assertEquals(3,copy.direction);
        assertEquals(12,copy.getIndexInNode());
        assertEquals(1,copy.getStringArray().length);
        assertEquals(xorChars(""),copy.getString());
        assertFalse(copy.isModified());

        // Passes only if construction with a negative type, a negative direction and null data
        // does not throw.
        new X3DField(-1,-1,null);
    }

    public void testModifiedFlag(){


        assertEquals(false,booleanField.isModified());
        // set() with no arguments marks the field modified; after setModified(false), a second
        // set() must mark it again.
        booleanField.set();
        assertEquals(true,booleanField.isModified());

        booleanField.setModified(false);
        booleanField.set();
        assertEquals(true,booleanField.isModified());
    }

    public void testBooleanField(){

        X3DField boolF = new X3DField(0,0,new boolean[1]);
        boolF.set(true);
        assertEquals(true,boolF.getBoolean());
        boolF.set(false);
        assertEquals(false,boolF.getBoolean());
    }

    public void testDoubleField(){

        X3DField doubleF = new X3DField(8,0,new double[1]);
        // A delta of Double.MIN_VALUE, the smallest positive double, means the value must come
        // back essentially exact.
        assertEquals(0.0,doubleF.getDouble(),Double.MIN_VALUE);
        doubleF.set(1.353452);
        assertEquals(1.353452,doubleF.getDouble(),Double.MIN_VALUE);
        doubleF.set(-1.353452e10);
        assertEquals(-1.353452e10,doubleF.getDouble(),Double.MIN_VALUE);
    }

    public void testFloatField(){

        X3DField floatF = new X3DField(7,0,new float[1]);
        assertEquals(0.0f,floatF.getFloat(),Float.MIN_VALUE);
        floatF.set(1.353452f);
        assertEquals(1.353452f,floatF.getFloat(),Float.MIN_VALUE);
        floatF.set(-1.353452e10f);
        assertEquals(-1.353452e10f,floatF.getFloat(),Float.MIN_VALUE);
    }

    public void testIntField(){

        X3DField intF = new X3DField(2,0,new int[1]);
        assertEquals(0,intF.getInt());
        intF.set(0x14a6ec);
        assertEquals(0x14a6ec,intF.getInt());
        // -0x00d is -13, and the negative value must come back unchanged.
        intF.set(-0x00d);
        assertEquals(-0x0d,intF.getInt());
    }

    /**
     * Has no assertions, so it only checks that setUp and tearDown complete without throwing.
     */
    public void testEmpty(){

    }

    public void testBooleanSetGet(){

        // Starts from the default false and checks both transitions.
        final X3DField intF = new X3DField(0,0,new boolean[1]);

        assertEquals(false,intF.getBoolean());
        intF.set(true);
        assertEquals(true,intF.getBoolean());
        intF.set(false);
        assertEquals(false,intF.getBoolean());
    }

    public void testIntSetGet(){

        final X3DField intF = new X3DField(2,0,new int[1]);

        assertEquals(0,intF.getInt());
        intF.set(0x14a6ec);
        assertEquals(0x14a6ec,intF.getInt());
        intF.set(-0x00d);
        assertEquals(-0x0d,intF.getInt());
    }

    public void testFloatSetGet(){

        final X3DField floatF = new X3DField(7,0,new float[1]);

        assertEquals(0.0f,floatF.getFloat(),Float.MIN_VALUE);
        floatF.set(1.353452f);
        assertEquals(1.353452f,floatF.getFloat(),Float.MIN_VALUE);
        floatF.set(-1.353452e10f);
        assertEquals(-1.353452e10f,floatF.getFloat(),Float.MIN_VALUE);
    }

    public void testDoubleSetGet(){

        final X3DField doubleF = new X3DField(8,0,new double[1]);

        assertEquals(0.0,doubleF.getDouble(),Double.MIN_VALUE);
        doubleF.set(1.353452);
        assertEquals(1.353452,doubleF.getDouble(),Double.MIN_VALUE);
        doubleF.set(-1.353452e10);
        assertEquals(-1.353452e10,doubleF.getDouble(),Double.MIN_VALUE);
    }

    public void testStringField(){

        X3DField stringF;

        // Covers three ways of giving a string field its value: the constructor's array, a single
        // string and a replacement array.
        stringF = new X3DField(1,0,new String[]{xorChars("")});
        assertEquals(xorChars(""),stringF.getString());
        stringF.set(xorChars(""));
        assertEquals(xorChars(""),stringF.getString());
        stringF.set(new String[]{xorChars("")});
        assertEquals(xorChars(""),stringF.getString());
    }

    public void testIntArrayField(){

        int[] array = new int[]{2,5};
        int[] emptyArray = new int[]{};

        X3DField idxF = new X3DField(13,0,array);

        // Arrays compare by identity here, so this passes only if getIntArray returns the very
        // array given to the constructor.
        assertEquals(array,idxF.getIntArray());
        idxF.set(emptyArray);
        // emptyArray has length 0, so the element loop below runs zero times and only this length
        // check applies.
        assertEquals(emptyArray.length,idxF.getIntArray().length);

        for(int i = 0;i < emptyArray.length;i++)
            assertEquals(emptyArray[i],idxF.getIntArray()[i]);
    }

    public void testFloatArrayField(){

        float[] array = new float[]{2f,5f};
        float[] emptyArray = new float[]{14f,27f,3f,-1f};

        X3DField vecF = new X3DField(18,0,array);

        assertEquals(array,vecF.getFloatArray());
        // emptyArray here holds four floats; both the length and each element are checked after
        // the set.
        vecF.set(emptyArray);
        assertEquals(emptyArray.length,vecF.getFloatArray().length);

        for(int i = 0;i < emptyArray.length;i++)
            assertEquals(emptyArray[i],vecF.getFloatArray()[i],Float.MIN_VALUE);
    }

    public void testStringArrayField(){

        String[] array = new String[]{"",""};
        String[] newArray = new String[]{xorChars(""),xorChars(""),"",xorChars("")};

        X3DField valuesF = new X3DField(12,0,array);
        // Passes only if getStringArray returns the constructor's array itself; after the set, the
        // length and each element of newArray must match.
        assertEquals(array,valuesF.getStringArray());
        valuesF.set(newArray);
        assertEquals(newArray.length,valuesF.getStringArray().length);

        for(int i = 0;i < newArray.length;i++)
            assertEquals(newArray[i],valuesF.getStringArray()[i]);
    }

    public void testImageField(){

        Texture3D image = new Texture3D();
        Texture3D image2 = new Texture3D();

        // A type-12 field is given a Texture3D object, and getImage must return an object equal to
        // it both before and after set.
        X3DField imageField = new X3DField(12,0,image);

        assertEquals(image,imageField.getImage());
        imageField.set(image2);
        assertEquals(image2,imageField.getImage());
    }

    /**
     * Uses the same index-modulo-5 XOR scheme as the helper in Vector3D_fp_Test, but with its own
     * five constants.
     */
    private static String xorChars(String src){

        char[] srcChars = src.toCharArray();

        int charCount = srcChars.length;

        for(int i = 0;i < charCount;i++)
            srcChars[i] ^= ((i % 5 == 0)?124:((i % 5 == 1)?48:((i % 5 == 2)?65:((i % 5 == 3)?22:116))));

        return new String(srcChars);
    }
}
