/*
 * Undoable deletion of a wire. Redo calls firePropertyChange on the wire with a decoded name and
 * null, then tells the parent of the wob that owns port1 that the wire was removed.
 */
package com.galnotec.project;

import javax.swing.undo.AbstractUndoableEdit;

final class WireDeleteEdit extends AbstractUndoableEdit {
    
    final WireModel wire;

    WireDeleteEdit (WireModel wire) {
        super();
        this.wire = wire;
    }

    public void undo () {
        super.undo();
    }

    public void redo () {
        super.redo();
        wire.firePropertyChange(decode(""), null);
        // port1, its wob model and that wob's parent must all be non-null when redo runs, or a
        // NullPointerException follows after the property change has fired.
        wire.port1.getWobModel().getParent().childWireWasRemoved(wire);
    }

    // XOR-decodes an obfuscated string with a repeating five-value key
    private static String decode (String s) {
        // Position mod 5 picks the key, and the last two positions share one key value; XORing
        // twice with the same keys gives back the input.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:  key = 94; break;
                case 1:  key = 54; break;
                case 2:  key = 51; break;
                case 3:  key = 73; break;
                default: key = 73; break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars);
    }

}
