package com.galnotec.undo;

import javax.swing.UIManager;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

public class WfCompoundEdit extends CompoundEdit {

	private String name = "";

	public boolean containsEdits() {
		return edits.size() > 0;
	}

	public WfCompoundEdit(String name) {
		this.name = name;
	}

	public String getPresentationName() {
		return name;
	}

	public String getUndoPresentationName() {
		String pn = getPresentationName();
		if (!"".equals(pn)) {
			pn = UIManager.getString(decryptString("")) + " "
					+ pn;
		} else {
			pn = UIManager.getString(decryptString(""));
		}
		return pn;
	}

	public String getRedoPresentationName() {
		String pn = getPresentationName();
		if (!"".equals(pn)) {
			pn = UIManager.getString(decryptString(""))
					+ " " + pn;
		} else {
			pn = UIManager.getString(decryptString(""));
		}
		return pn;
	}

	public boolean addEdit(UndoableEdit anEdit) {
		if (!super.isInProgress()) {
			return false;
		}
		
		// Are there any edits yet?  If
		// not, then just add this edit.
		UndoableEdit last = lastEdit();
		if (last == null) {
			edits.addElement(anEdit);
		} else if (!last.addEdit(anEdit)) {
			// If last didn't accept anEdit, then
			// go from last-to-first, giving each edit
			// a chance to absorb anEdit.
			for (int i = edits.size() - 1; i >= 0; i--) {
				if (edits.elementAt(i).addEdit(anEdit)) {
					return true;
				}
			}
			
			// If no one absorbed anEdit, just add it
			// on the end.
			edits.addElement(anEdit);
		}
		return true;
	}
	private static String decryptString(String s) {
		char[] data = s.toCharArray();
		int key;
		for (int i = 0, ii = data.length; i < ii; i++) {
		switch(i % 5) {
			case 0: key = 85; break;
			case 1: key = 62; break;
			case 2: key = 102; break;
			case 3: key = 78; break;
			default: key = 14; break;
		}
		data[i] ^= key;
		}
		return new String(data);
	}
}
