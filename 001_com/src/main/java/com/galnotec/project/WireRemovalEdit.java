/*
 * Undoable removal of a wire tied to one port. Undo calls firePropertyChange on the wire with a
 * decoded name and null, then tells the parent of the port's wob that the wire was removed.
 */
package com.galnotec.project;

import javax.swing.undo.AbstractUndoableEdit;

//package protected
//final
final class WireRemovalEdit extends AbstractUndoableEdit {
 
    final WireModel wire;
    final Port port;

    WireRemovalEdit (WireModel wire, Port port) {
        super();
        this.wire = wire;
        this.port = port;
    }

    public void undo () {
        super.undo();
        wire.firePropertyChange(decode(""), null);
        // getWobModel() and getParent() must both return non-null here, or undo ends in a
        // NullPointerException after the event has already fired.
        port.getWobModel().getParent().childWireWasRemoved(wire);
    }
    
    public void redo () {
        super.redo();
    }

    // XOR-decodes an obfuscated string with a repeating five-value key
    private static String decode (String s) {
        // Position mod 5 picks one of five keys, so index 7 uses the third key. XORing twice with
        // the same keys restores the text.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:  key = 91;  break;
                case 1:  key = 36;  break;
                case 2:  key = 10;  break;
                case 3:  key = 111; break;
                default: key = 83;  break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars);
    }

}
