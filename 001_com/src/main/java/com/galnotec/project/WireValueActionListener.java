/*
 * Applies one color to a group of wires when an action fires, taking the color number from the
 * event's action command. The model's project undo manager groups the changes into a single
 * compound entry when there is more than one wire.
 */
package com.galnotec.project;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

final class WireValueActionListener implements ActionListener{
	final Vector wires;
	final WireModel model;

	WireValueActionListener(WireModel model, Vector wires) {
		this.model = model;
		this.wires = wires;
	}

	public void actionPerformed(ActionEvent e) {
		// With three wires, for example, one compound entry covers all three setColor calls. With
		// one wire no compound is opened, and with none the loop does nothing.
		boolean openCompound = wires.size() > 1;
		if(openCompound) this.model.getSourceWobModel().getProject().getUndoManager().startCompound(Messages.getString(decodeString("")));
		Enumeration en = wires.elements();
		// The action command is parsed again for each wire, so it must be an integer string such
		// as "4".
		while(en.hasMoreElements()){
			((WireModel)en.nextElement()).setColor(Integer.parseInt(e.getActionCommand()));
		}
		// Closes the compound opened above, guarded by the same flag so start and end calls stay
		// paired.
		if(openCompound) this.model.getSourceWobModel().getProject().getUndoManager().endCompound();
	}

    // XOR-decodes an obfuscated string literal
    private static String decodeString(String encodedString) {
        char[] chars = encodedString.toCharArray();
        int len = chars.length;
        // Each char is XORed with a key chosen by index mod 5, so index 7 takes the case 2 key.
        for (int i = 0; i < len; i++) {
            char c = chars[i];
            char key;
            switch (i % 5) {
                case 0:
                    key = 'T';
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = '#';
                    break;
                case 3:
                    key = 'N';
                    break;
                default:
                    key = 31;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars);
    }
}
