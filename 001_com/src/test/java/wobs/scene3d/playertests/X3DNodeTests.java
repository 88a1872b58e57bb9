/*
 * Unit tests that drive the scene node test subclass through tree editing, typed field getters,
 * name lookup, cloning, USE instancing and the transform operations. setUp builds a fresh root and
 * three unattached children before each test, and tearDown drops them, so no tree state carries
 * from one test to the next. Each node's fields are copied from a GUI node that NodeUtils builds
 * for its type, and the getter tests reach nested sub-nodes through chains of getNode calls.
 * Getter tests call once at an index that must hold the matching kind of field, then at one that
 * must throw. Transform tests read the flat matrix with translation at indices 3, 7 and 11.
 */
package wobs.scene3d.playertests;

import junit.framework.TestCase;

import wobs.scene3d.nodes.NodeUtils;
import wobs.scene3d.player.Browser;
import wobs.scene3d.player.X3DNode;
import wobs.scene3d.util.Utils;

public class X3DNodeTests extends TestCase {

    /**
     * Rebuilt in setUp, so every test starts from four parentless nodes with no children attached.
     */
    X3DNodeTests$TestX3DNode root;
    X3DNodeTests$TestX3DNode firstChild;
    X3DNodeTests$TestX3DNode secondChild;
    X3DNodeTests$TestX3DNode thirdChild;
    private Object placeholder = null;
    Browser browser = new TestBrowser();

    /*
     * @see TestCase#setUp()
     */
    @Override
    protected void setUp() throws Exception {
        // The two-argument constructor copies the fields of a new GUI node of the same type, so
        // the field layout every test relies on comes from NodeUtils.
        root = new X3DNodeTests$TestX3DNode(decode(""),
                50);
        firstChild = new X3DNodeTests$TestX3DNode(decode(""),
                39);
        secondChild = new X3DNodeTests$TestX3DNode(decode(""),
                39);
        thirdChild = new X3DNodeTests$TestX3DNode(decode(""),
                39);
    }

    /*
     * @see TestCase#tearDown()
     */
    @Override
    protected void tearDown() throws Exception {
        // Dropping the references lets each test's tree be collected before the next setUp
        // replaces them.
        this.thirdChild = null;
        this.secondChild = null;
        this.firstChild = null;
        this.root = null;
        super.tearDown();
    }

    /**
     * Test method for the node constructor.
     */
    public void testConstructor() throws Exception {
        // The count argument is not used by the constructor, so the later check of five fields
        // rests on the field count of the GUI node built for type 39.
        X3DNodeTests$TestX3DNode testNode = new X3DNodeTests$TestX3DNode(decode(""),
                39, 5);
        // A node of this type reports -1 as its children index, the same result
        // testGetChildrenIndex expects from firstChild.
        assertEquals(-1, testNode.getChildrenIndex());
        
        assertNotNull(testNode.matrix);
        assertNotNull(testNode.worldMatrix);
        assertEquals(decode(""), testNode.getName());
        assertEquals(5, testNode.getFieldsCount());
        assertNull(testNode.getParent());
        assertNull(testNode.getParentMatrix());
        assertEquals(39, testNode.getType());
    }

    /**
     * Test method for addChild.
     */
    public void testAddChild() {
        assertEquals(0, root.getChildren().length);
        // addChild appends and sets the child's parent, so children keep the order in which they
        // were added.
        root.addChild(firstChild);
        assertEquals(1, root.getChildren().length);
        assertEquals(firstChild, root.getChildren()[0]);
        assertEquals(root, firstChild.getParent());

        root.addChild(secondChild);
        assertEquals(2, root.getChildren().length);
        assertEquals(firstChild, root.getChildren()[0]);
        assertEquals(secondChild, root.getChildren()[1]);
        assertEquals(root, secondChild.getParent());

        root.addChild(thirdChild);
        assertEquals(3, root.getChildren().length);
        assertEquals(firstChild, root.getChildren()[0]);
        assertEquals(secondChild, root.getChildren()[1]);
        assertEquals(thirdChild, root.getChildren()[2]);
        assertEquals(root, thirdChild.getParent());

        // add null
        root.addChild(null);
        assertEquals(3, root.getChildren().length);
    }

    /**
     * Test method for removeChild.
     */
    public void testRemoveChild() throws Exception {
        root.addChild(firstChild);
        root.addChild(secondChild);
        root.addChild(thirdChild);

        assertEquals(3, root.getChildren().length);
        
        // remove null
        root.removeChild(null);
        assertEquals(3, root.getChildren().length);

        // remove not my child
        X3DNodeTests$TestX3DNode fakeChild = new X3DNodeTests$TestX3DNode(decode(""),
                39);
        root.removeChild(fakeChild);
        assertEquals(3, root.getChildren().length);
        
        
        // remove second
        root.removeChild(secondChild);
        assertEquals(2, root.getChildren().length);
        assertEquals(firstChild, root.getChildren()[0]);
        assertEquals(thirdChild, root.getChildren()[1]);
        
        // remove third
        root.removeChild(thirdChild);
        assertEquals(1, root.getChildren().length);
        assertEquals(firstChild, root.getChildren()[0]);
        
        // remove third again
        root.removeChild(thirdChild);
        assertEquals(1, root.getChildren().length);
        assertEquals(firstChild, root.getChildren()[0]);

        // remove first
        root.removeChild(firstChild);
        assertEquals(0, root.getChildren().length);

        // remove first again
        root.removeChild(firstChild);
        assertEquals(0, root.getChildren().length);
    }

    public void testClone() throws Exception {
        // A clone is a distinct object with the same name and the same NodeUtils text form.
        X3DNode cloned = (X3DNode) firstChild.clone();
        assertNotSame(cloned, firstChild);
        assertEquals(firstChild.getName(), cloned.getName());
        assertEquals(NodeUtils.toString(firstChild), NodeUtils.toString(cloned));

        root.addChild(firstChild);
        root.addChild(secondChild);

        // Cloning after children are attached checks that the copy covers the whole subtree, not
        // only the root.
        cloned = (X3DNode) root.clone();
        assertNotSame(cloned, root);
        assertEquals(root.getName(), cloned.getName());
        assertEquals(NodeUtils.toString(root), NodeUtils.toString(cloned));

        // Writing the text form to a file and reading it back must yield the same string.
        Utils.writeFile(decode(""), NodeUtils.toString(cloned));
        assertEquals(Utils.readFile(decode("")), NodeUtils
                .toString(cloned));

        assertEquals(firstChild.getName(), cloned.getChildren()[0].getName());
        // Cloned children are new objects with matching names, so the clone shares no child node
        // with the source tree.
        assertNotSame(firstChild, cloned.getChildren()[0]);
        // the cloned tree does not share field 5
        assertNotSame(root.getField(5), cloned
                .getField(5));
        // The children array itself is also a new object in the clone.
        assertNotSame(root.getChildren(), cloned.getChildren());

        assertEquals(cloned.getChildren()[1].getName(), secondChild.getName());
        assertNotSame(cloned.getChildren()[1], secondChild);
        
    }

    /**
     * Test method for getBoolean.
     */
    public void testGetBoolean() throws Exception {
        // The second nested node of a child must answer getBoolean at index 7; index 0 must throw,
        // and any exception type counts as a pass.
        firstChild.getNode(1).getBoolean(7);
        try {
            firstChild.getNode(1).getBoolean(
                    0);
            fail();
        } catch (Exception e) {
            ;// ok!
        }
    }

    /**
     * Test method for getChildren.
     */
    public void testGetChildren() throws Exception {
        root.getChildren();

        assertEquals(0, firstChild.getChildren().length);
    }

    /**
     * Test method for getChildrenIndex.
     */
    public void testGetChildrenIndex() throws Exception {
        // The children index depends on the node type: the root type reports one even with nothing
        // attached, while the child type reports -1.
        assertTrue(-1 != root.getChildrenIndex());
        assertTrue(-1 == firstChild.getChildrenIndex());
    }

    /**
     * Test method for getDouble.
     */
    public void testGetDouble() throws Exception {
        // getDouble is exercised on a fresh node of type 48, because on the child type index 0
        // must throw instead.
        new X3DNodeTests$TestX3DNode(decode(""),
                48).getDouble(3);
        try {
            firstChild.getDouble(0);
            fail();
        } catch (Exception e) {
            ;//ok
        }
    }

    /**
     * Test method for getField.
     */
    public void testGetField() throws Exception {
        // Index 0 is valid, while -1 and 100 lie outside the field range and must throw.
        firstChild.getField(0);
        try {
            firstChild.getField(-1);
            fail();
        } catch (Exception e) {
            ;//ok
        }

        try {
            firstChild.getField(100);
            fail();
        } catch (Exception e) {
            ;  // ok
        }
    }

    /**
     * Test method for getFloat.
     */
    public void testGetFloat() throws Exception {
        // Only the nested node two levels down holds a float at index 4; on firstChild itself
        // index 1 must throw.
        firstChild.getNode(0).getNode(0).getFloat(4);
        try {
            firstChild.getFloat(1);
            fail();
        } catch (Exception e) {
            ;//ok;
        }
    }

    /**
     * Test method for getFloatArray.
     */
    public void testGetFloatArray() throws Exception {
        firstChild.getNode(1).getNode(1).getFloatArray(
                0);
        try {
            firstChild.getFloatArray(1);
            fail();
        } catch (Exception e) {
            ;
        }
    }

    /**
     * Test method for getImage.
     */
    public void testGetImage() throws Exception {
        // Image, string and string-array fields are reached at the nested node
        // getNode(0).getNode(1), not on the child node itself.
        firstChild.getNode(0).getNode(1).getImage(0);
        try {
            firstChild.getImage(1);
            fail();
        } catch (Exception e) {
            ; // ok
        }
    }

    /**
     * Test method for getInt.
     */
    public void testGetInt() throws Exception {
        // Index 4 of the child holds an int while index 1 does not; testGetNode shows that index 1
        // holds a node instead.
        firstChild.getInt(4);
        try {
            firstChild.getInt(1);
            fail();
        } catch (Exception e) {
            ; // ok
        }
    }

    /**
     * Test method for getIntArray.
     */
    public void testGetIntArray() throws Exception {
        firstChild.getNode(1).getIntArray(4);
        try {
            firstChild.getIntArray(1);
            fail();
        } catch (Exception e) {
            ; // ok
        }
    }

    /**
     * Test method for getNode by index.
     */
    public void testGetNode() throws Exception {
        firstChild.getNode(1);
        try {
            // Index 4 holds an int rather than a node, so getNode there must throw.
            firstChild.getNode(4);
            fail();
        } catch (Exception e) {
            ; // ok
        }
    }

    /**
     * Test method for getNode by name.
     */
    public void testGetNodeByName() throws Exception {
        root.addChild(firstChild);
        root.addChild(secondChild);
        root.addChild(thirdChild);
        
        // Renaming a node two levels inside firstChild makes it reachable from root by name, so
        // name lookup searches through nested node fields and children, not only the direct
        // children.
        firstChild.getNode(1).getNode(1).name = decode(""); 
        
        assertEquals(firstChild.getNode(1).getNode(1),root.getNode(decode("")));
        assertEquals(secondChild, root.getNode(secondChild.getName()));
        
    }

    /**
     * Test method for getNodeArray.
     */
    public void testGetNodeArray() throws Exception {
        // The root has a node array at index 1, while the child's index 4 holds an int and must
        // throw.
        root.getNodeArray(1);
        try {
            firstChild.getNodeArray(4);
            fail();
        } catch (Exception e) {
            ;//ok
        }
    }

    /**
     * Test method for getParent.
     */
    public void testParent() throws Exception {
        root.addChild(firstChild);
        root.addChild(secondChild);
        
        assertEquals(root, firstChild.getParent());
        assertEquals(root, secondChild.getParent());


        // A nested node's parent is the node whose field holds it, so parent chains climb through
        // fields as well as through children.
        assertEquals(firstChild, firstChild.getNode(0).getParent());
        assertEquals(root, secondChild.getNode(0).getParent().getParent());
        assertEquals(firstChild, firstChild.getNode(0).getNode(0).getParent().getParent());   
    }

    /**
     * Test method for getString.
     */
    public void testGetString() throws Exception {
        firstChild.getNode(0).getNode(1).getString(3);
        try {
            firstChild.getString(4);
            fail();
        } catch (Exception e) {
            ; // ok
        }
    }

    /**
     * Test method for getStringArray.
     */
    public void testGetStringArray() throws Exception {
        firstChild.getNode(0).getNode(1).getStringArray(3);
        try {
            firstChild.getStringArray(4);
            fail();
        } catch (Exception e) {
            ; // ok
        }
    }

    /**
     * Test method for createUSEInstance.
     */
    public void testCreateUSEInstance() throws Exception {
        root.addChild(firstChild);
        root.addChild(secondChild);
        
        // The cast holds because the subclass override rebuilds the base USE instance as this test
        // class from its name, type and copied fields.
        X3DNodeTests$TestX3DNode use = (X3DNodeTests$TestX3DNode) root.createUSEInstance();
        assertNotSame(root, use);
        // The name is the same object, and the children index and field count match the root's.
        assertSame(root.getName(), use.getName());
        assertEquals(root.getChildrenIndex(), use.getChildrenIndex());
        // Each USE instance gets its own transform and world matrix, and it starts without a
        // parent.
        assertNotSame(root.matrix, use.matrix);
        assertNotSame(root.worldMatrix, use.worldMatrix);
        assertEquals(root.getFieldsCount(), use.getFieldsCount());
        assertNull(use.getParent());
        // Parent links inside the instance point to the new nodes, including links that pass
        // through a nested node field.
        assertEquals(use, use.getChildren()[0].getParent());
        assertEquals(use, use.getChildren()[1].getNode(0).getParent().getParent());
        assertNull(use.getParentMatrix());
        assertEquals(50, use.getType());
        
        // Fields at indices 0 and 2 to 7 are shared by identity with the root; only index 1 is a
        // new object.
        assertSame(root.getField(6), use.getField(6));
        assertSame(root.getField(7), use.getField(7));

        assertSame(root.getField(0), use.getField(0));
        assertNotSame(root.getField(1), use.getField(1));
        
        // Each child is rebuilt: fields 2 to 4 are shared, while field 0 and the node held at
        // index 0 are new objects.
        assertNotSame(root.getChildren()[0], use.getChildren()[0]);
        assertSame(root.getChildren()[0].getField(2), use.getChildren()[0].getField(2));
        assertSame(root.getChildren()[0].getField(3), use.getChildren()[0].getField(3));
        assertSame(root.getChildren()[0].getField(4), use.getChildren()[0].getField(4));
        assertNotSame(root.getChildren()[0].getField(0), use.getChildren()[0].getField(0));
        assertNotSame(root.getChildren()[0].getNode(0), use.getChildren()[0].getNode(0));
        
        
        // Two levels down, field 0 is shared again, so whether a field is shared depends on its
        // position, not on depth.
        assertSame(root.getChildren()[0].getNode(0).getNode(0).getField(0),
        		use.getChildren()[0].getNode(0).getNode(0).getField(0));
        assertSame(root.getField(2), use.getField(2));
        assertSame(root.getField(3), use.getField(3));
        assertSame(root.getField(4), use.getField(4));
        assertSame(root.getField(5), use.getField(5));
    }

    /**
     * Test method for move.
     */
    public void testMove() throws Exception {
        // A delta of Float.MIN_VALUE demands an exact match; a fresh node has zero translation.
        assertEquals(0.0f, root.matrix[3], Float.MIN_VALUE);
        assertEquals(0.0f, root.matrix[7], Float.MIN_VALUE);
        assertEquals(0.0f, root.matrix[11], Float.MIN_VALUE);
        
        // Starting from zero translation, the translation column afterwards equals the three
        // arguments exactly.
        root.move(-123.0f, 132.0f, 2.0f);

        assertEquals(-123.0f, root.matrix[3], Float.MIN_VALUE);
        assertEquals(132.0f, root.matrix[7], Float.MIN_VALUE);
        assertEquals(2.0f, root.matrix[11], Float.MIN_VALUE);
    }

    /**
     * Test method for rotN.
     */

    public void testRotate() throws Exception {
        // A fresh node's matrix is the identity in the upper 3x4 part.
        assertEquals(1.0f, root.matrix[0], Float.MIN_VALUE);
        assertEquals(0.0f, root.matrix[1], Float.MIN_VALUE);
        assertEquals(0.0f, root.matrix[2], Float.MIN_VALUE);
        assertEquals(0.0f, root.matrix[3], Float.MIN_VALUE);
        
        assertEquals(0.0f, root.matrix[4], Float.MIN_VALUE);
        assertEquals(1.0f, root.matrix[5], Float.MIN_VALUE);
        assertEquals(0.0f, root.matrix[6], Float.MIN_VALUE);
        assertEquals(0.0f, root.matrix[7], Float.MIN_VALUE);

        assertEquals(0.0f, root.matrix[8], Float.MIN_VALUE);
        assertEquals(0.0f, root.matrix[9], Float.MIN_VALUE);
        assertEquals(1.0f, root.matrix[10], Float.MIN_VALUE);
        assertEquals(0.0f, root.matrix[11], Float.MIN_VALUE);

        // Rotates 0.34 rad about the axis (1/√2, 1/√2, 0) through the point (0, 0, 10); cos 0.34 ≈
        // 0.9427547 and sin 0.34 ≈ 0.3334871.
        root.rotN(0, 0, 10, (float)(1 / Math.sqrt(2)), (float)(1 / Math.sqrt(2)), 0f, 0.34f);
        
        // With c = 0.9427547 the entries follow the axis-angle formula: element 0 is c + 0.5·(1 −
        // c) ≈ 0.9713774, element 1 is 0.5·(1 − c) ≈ 0.0286227, and element 2 is sin·0.7071 ≈
        // 0.2358110.
        assertEquals(0.9713774f, root.matrix[0], Float.MIN_VALUE);
        assertEquals(0.028622655f, root.matrix[1], Float.MIN_VALUE);
        assertEquals(0.23581098f, root.matrix[2], Float.MIN_VALUE);
        // Translation is p − R·p for p = (0, 0, 10): the x part is −10·0.23581098 ≈ −2.3581097.
        assertEquals(-2.3581097f, root.matrix[3], Float.MIN_VALUE);
        
        assertEquals(0.028622655f, root.matrix[4], Float.MIN_VALUE);
        assertEquals(0.9713774f, root.matrix[5], Float.MIN_VALUE);
        assertEquals(-0.23581098f, root.matrix[6], Float.MIN_VALUE);
        assertEquals(2.3581097f, root.matrix[7], Float.MIN_VALUE);

        assertEquals(-0.23581098f, root.matrix[8], Float.MIN_VALUE);
        assertEquals(0.23581098f, root.matrix[9], Float.MIN_VALUE);
        // Element 10 is c because the axis has no z part, and element 11 is 10·(1 − c) ≈
        // 0.5724535.
        assertEquals(0.9427547f, root.matrix[10], Float.MIN_VALUE);
        assertEquals(0.5724535f, root.matrix[11], Float.MIN_VALUE);

    }

    /**
     * Test method for scale.
     */
    public void testScale() throws Exception {
        // Scaling the identity puts 3, 4 and 5.5 on the diagonal at indices 0, 5 and 10, and
        // leaves the translation at zero.
        root.scale (3.0f, 4.0f, 5.5f);
        assertEquals(3.0f, root.matrix[0], Float.MIN_VALUE);
        assertEquals(0.0f, root.matrix[1], Float.MIN_VALUE);
        assertEquals(0.0f, root.matrix[2], Float.MIN_VALUE);
        assertEquals(0.0f, root.matrix[3], Float.MIN_VALUE);
        
        assertEquals(0.0f, root.matrix[4], Float.MIN_VALUE);
        assertEquals(4.0f, root.matrix[5], Float.MIN_VALUE);
        assertEquals(0.0f, root.matrix[6], Float.MIN_VALUE);
        assertEquals(0.0f, root.matrix[7], Float.MIN_VALUE);

        assertEquals(0.0f, root.matrix[8], Float.MIN_VALUE);
        assertEquals(0.0f, root.matrix[9], Float.MIN_VALUE);
        assertEquals(5.5f, root.matrix[10], Float.MIN_VALUE);
        assertEquals(0.0f, root.matrix[11], Float.MIN_VALUE);
    }

    public void testBounds() throws Exception {
        // No transform is applied first, so these expected values must come from how the root's
        // world matrix is set at construction.
        assertEquals(2.0f, root.worldMatrix[0], Float.MIN_VALUE);
        assertEquals(1.0f, root.worldMatrix[1], Float.MIN_VALUE);
        assertEquals(2.0f, root.worldMatrix[2], Float.MIN_VALUE);
        assertEquals(1.1f, root.worldMatrix[3], Float.MIN_VALUE);
        
        assertEquals(0.0f, root.worldMatrix[4], Float.MIN_VALUE);
        assertEquals(1.0f, root.worldMatrix[5], Float.MIN_VALUE);
        assertEquals(3.0f, root.worldMatrix[6], Float.MIN_VALUE);
        assertEquals(4.0f, root.worldMatrix[7], Float.MIN_VALUE);

        assertEquals(4.0f, root.worldMatrix[8], Float.MIN_VALUE);
        assertEquals(3.1f, root.worldMatrix[9], Float.MIN_VALUE);
        assertEquals(1.4f, root.worldMatrix[10], Float.MIN_VALUE);
        assertEquals(5.0f, root.worldMatrix[11], Float.MIN_VALUE);
    }

	public void testIsInterpolator() throws Exception {
		// isInterpolator is static and takes only a type number; the two fixture types, 50 and 39,
		// must both report false.
		assertTrue(X3DNode.isInterpolator(8));
		assertTrue(X3DNode.isInterpolator(11));
		assertTrue(X3DNode.isInterpolator(29));
		assertTrue(X3DNode.isInterpolator(30));
		assertTrue(X3DNode.isInterpolator(35));
		assertTrue(X3DNode.isInterpolator(37));
		
		assertFalse(X3DNode.isInterpolator(39));
		assertFalse(X3DNode.isInterpolator(50));
		assertFalse(X3DNode.isInterpolator(19));
		assertFalse(X3DNode.isInterpolator(1));
		assertFalse(X3DNode.isInterpolator(25));
		assertFalse(X3DNode.isInterpolator(21));
	}
	/**
	 * XORs each character with one of five fixed key characters chosen by its position; length is
	 * kept, and applying it twice returns the input.
	 */
	private static String decode(String s) {
		char[] carray = s.toCharArray();
    	char a1 = 'o';
    	char a2 = '&';
    	char a3 = 'G';
    	char a4 = '>';
    	char a5 = '^';
    	char res;
    	int len = carray.length;
    	for (int i = 0; i < len; i++) {
    		// The position modulo 5 selects the key character, so the key repeats every five
    		// characters; index 7 gives 7 % 5 = 2 and uses 'G'.
    		switch (i%5) {
    		case 0: res = (char)(carray[i]^a1); break;
    		case 1: res = (char)(carray[i]^a2); break;
    		case 2: res = (char)(carray[i]^a3); break;
    		case 3: res = (char)(carray[i]^a4); break;
    		default: res = (char)(carray[i]^a5); break;
    		}
    		carray[i] = res;
    	}
    	return new String(carray);
	}
}
