/*
 * Drives UndoableObjectEdit through Swing's UndoManager: a single edit is undone and redone, and
 * two edits given the same key and name through setAllowAdd collapse into one undo step.
 */
package com.galnotec.undo;

import static org.junit.Assert.assertEquals;

import javax.swing.undo.UndoManager;

import org.junit.Test;

/** Undo and redo of a value edit, and edits of one merge key collapsing into one undo step. */
public class UndoableObjectEditTest {

	/**
	 * This field is the value being edited. edit() and the overridden setValue write to it.
	 */
	private Object value;

	private UndoableObjectEdit edit(Object from, Object to) {
		// The field is set to the new value first, as if the change had already been made, so undo
		// has something to revert.
		value = to;
		return new UndoableObjectEdit(from, to, "edit") {
			public void setValue(Object v) {
				value = v;
			}
		};
	}

	@Test
	public void undoAndRedoSetTheValues() {
		UndoManager manager = new UndoManager();
		manager.addEdit(edit("a", "b"));
		manager.undo();
		assertEquals("a", value);
		manager.redo();
		assertEquals("b", value);
	}

	@Test
	public void editsOfOneKeyMerge() {
		Object key = new Object();
		UndoManager manager = new UndoManager();
		UndoableObjectEdit first = edit("a", "b");
		// Both edits get the same key. When UndoManager passes the second edit to the first
		// through addEdit, the first absorbs it. One undo then goes from "c" back to "a", and
		// canUndo turns false.
		first.setAllowAdd(key, "drag");
		manager.addEdit(first);
		UndoableObjectEdit second = edit("b", "c");
		second.setAllowAdd(key, "drag");
		manager.addEdit(second);
		manager.undo();
		assertEquals("a", value);
		assertEquals(false, manager.canUndo());
		manager.redo();
		assertEquals("c", value);
	}
}
