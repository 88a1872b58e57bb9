/*
 * Undoable move of an operator area within a wob's childrenLayerOrder. Undo and redo both take the
 * area out of the list, put it back at oldIndex or newIndex, and then call the wob's
 * firePropertyChange with a decoded name and null.
 */
package com.galnotec.project;

import javax.swing.undo.AbstractUndoableEdit;

final class LayerOrderEdit extends AbstractUndoableEdit {
        
    final WobModel wob;
    final OperatorAreaModel area;
    final int oldIndex;
    final int newIndex;

    LayerOrderEdit (WobModel wob, OperatorAreaModel area, int oldIndex, int newIndex) {
        super();
        this.wob = wob;
        this.area = area;
        this.oldIndex = oldIndex;
        this.newIndex = newIndex;
    }

    public void undo () {
        super.undo();
        // Because the area is removed first, the index counts positions in the list without it.
        // For example, with [A,B,C] and area A, oldIndex 2 gives [B,C] and then [B,C,A]. An index
        // above the shortened size makes insertElementAt throw.
        wob.childrenLayerOrder.remove(area);
        wob.childrenLayerOrder.insertElementAt(area, oldIndex);
        wob.firePropertyChange(decode(""), null);
    }
    
    public void redo () {
        super.redo();
        wob.childrenLayerOrder.remove(area);
        wob.childrenLayerOrder.insertElementAt(area, newIndex);
        wob.firePropertyChange(decode(""), null);
    }

    // XOR-decodes an obfuscated string with a repeating five-value key
    private static String decode (String s) {
        // Each char is XORed with a key chosen by its position mod 5, so index 6 uses the second
        // key. Running the loop twice with the same keys restores the input.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:  key = 113; break;
                case 1:  key = 28;  break;
                case 2:  key = 42;  break;
                case 3:  key = 1;   break;
                default: key = 116; break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars);
    }

}
