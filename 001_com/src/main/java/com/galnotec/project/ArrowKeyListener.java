/*
 * Moves the current selection one unit per key event while an arrow key is held, and groups all
 * moves from one press-and-hold into a single undo compound. keyPressed latches the first arrow
 * key into heldKeyCode and opens the compound. Auto-repeated presses keep translating in the
 * latched direction, and keyReleased closes the compound and clears the latch.
 */
package com.galnotec.project;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class ArrowKeyListener implements KeyListener {
    /**
     * Key code of the arrow that opened the current compound, or -1 when none is held. Other keys
     * pressed meanwhile keep moving in this direction.
     */
    private int heldKeyCode;
          final TargetAreaView view;

    ArrowKeyListener(TargetAreaView view) {
        this.view = view;
        this.heldKeyCode = -1;
    }

    public void keyTyped(KeyEvent e) {
          }

    public void keyPressed(KeyEvent e) {
        // Only the first arrow press opens a compound, so auto-repeats do not nest it. A second
        // arrow pressed while one is held changes nothing.
        if (heldKeyCode == -1 &&
            (e.getKeyCode() == KeyEvent.VK_UP ||
             e.getKeyCode() == KeyEvent.VK_LEFT ||
             e.getKeyCode() == KeyEvent.VK_DOWN ||
             e.getKeyCode() == KeyEvent.VK_RIGHT)) {
            heldKeyCode = e.getKeyCode();
            view._getWobModel().getProject().getUndoManager().startCompound(Messages.getString(decode("")));
        }
        // Screen y grows downward, so up is (0, -1) and down is (0, 1).
        if (heldKeyCode == KeyEvent.VK_UP) {
            view._getModel().getWobModel().getSelectionManager().translateSelection(0, -1);
        } else if (heldKeyCode == KeyEvent.VK_LEFT) {
            view._getModel().getWobModel().getSelectionManager().translateSelection(-1, 0);
        } else if (heldKeyCode == KeyEvent.VK_DOWN) {
            view._getModel().getWobModel().getSelectionManager().translateSelection(0, 1);
        } else if (heldKeyCode == KeyEvent.VK_RIGHT) {
            view._getModel().getWobModel().getSelectionManager().translateSelection(1, 0);
        }
    }

    public void keyReleased(KeyEvent e) {
        // Any key release ends the compound, not only the latched arrow.
        if (heldKeyCode != -1) {
            view._getWobModel().getProject().getUndoManager().endCompound();
            heldKeyCode = -1;
        }
    }

    /**
     * XORs each char with a key picked by its index mod 5. Applying it twice returns the input.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0, j = chars.length; i < j; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 97;
                case 1 -> 75;
                case 2 -> 106;
                case 3 -> 2;
                default -> 49;
            };
        }
        return new String(chars);
    }
}
