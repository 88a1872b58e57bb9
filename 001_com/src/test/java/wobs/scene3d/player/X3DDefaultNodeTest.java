/*
 * Checks how X3DDefaultNode copies: clone copies the whole subtree with its own field values and
 * sets the copies' parents, a null child slot survives clone and createUSEInstance for nodes and
 * for GUIField, and a USE instance is a new node that shares the original's field objects.
 */
package wobs.scene3d.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import wobs.scene3d.gui.guinodes.GUIField;

public class X3DDefaultNodeTest {

	/** A group (type 19, children in field 0) holding one box (type 5, size in field 0) */
	private static X3DNode group(X3DNode box) {
		return new X3DDefaultNode("G", 19, new X3DField[] {new X3DField(14, 0, new X3DNode[] {box})});
	}

	private static X3DNode box() {
		return new X3DDefaultNode("B", 5, new X3DField[] {new X3DField(1, 0, new int[] {1, 2, 3})});
	}

	@Test
	public void cloneCopiesTheSubtreeAndItsValues() {
		X3DNode box = box();
		X3DNode group = group(box);
		X3DNode copy = (X3DNode) group.clone();
		X3DNode boxCopy = copy.getChildren()[0];

		assertNotSame(box, boxCopy);
		assertSame(copy, boxCopy.getParent());
		// Writing the copy's size array must leave the original unchanged, so clone copies the
		// array rather than sharing it.
		boxCopy.getIntArray(0)[0] = 9;
		assertArrayEquals(new int[] {1, 2, 3}, box.getIntArray(0));
	}

	@Test
	public void cloneAndUseInstanceKeepAnEmptyNodeSlot() {
		X3DNode group = group(null);
		assertNull(((X3DNode) group.clone()).getChildren()[0]);
		assertNull(group.createUSEInstance().getChildren()[0]);
		GUIField guiField = new GUIField(14, 0, new X3DNode[] {null});
		assertNull(((X3DField) guiField.clone()).getNodeArray()[0]);
		assertNull(guiField.createUSEInstance().getNodeArray()[0]);
	}

	@Test
	public void useInstanceSharesTheFieldValues() {
		X3DNode box = box();
		X3DNode use = group(box).createUSEInstance();
		X3DNode boxUse = use.getChildren()[0];

		assertNotSame(box, boxUse);
		// Same field object, so a change to the original box's size shows in the USE instance as
		// well.
		assertSame(box.getField(0), boxUse.getField(0));
	}
}
