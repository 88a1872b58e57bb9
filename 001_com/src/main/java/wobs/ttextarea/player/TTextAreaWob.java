/*
 * Player-side text area widget. `init` registers this object as the handler for an event on the
 * thinlet component, then sets a boolean component property from the flag that `readData` loaded,
 * so `readData` has to run before `init` for the stored value to apply. `handleAction` forwards
 * the text with code 1, and `getSubmitValues` returns the component's current string as a
 * one-element array.
 */
package wobs.ttextarea.player;

import java.io.DataInputStream;

import wflet.ComponentInterface;

import wobs.tcomponent.player.TComponentWob;

public class TTextAreaWob extends TComponentWob implements ComponentInterface {
    private boolean enabledFlag;

    @Override
    public void init() {
        super.init();
        thinlet.setMethod(component, decode(""), decode(""), this, this);
        thinlet.setBoolean(component, decode(""),
                enabledFlag);
    }

    public void handleAction(String text) {
        sendText(text, 1);
    }

    @Override
    public String[] getSubmitValues() {
        return new String[]{ thinlet.getString(component, decode("")) };
    }

    @Override
    public void readData(DataInputStream i) {
        try {
            super.readData(i);
            // The flag follows the superclass data in the stream; if reading fails, the error is
            // printed and the flag keeps its previous value, which is false for a new object.
            enabledFlag = i.readBoolean();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String decode(String a) {
        char[] b = a.toCharArray();
        for (int i = 0, s = b.length; i < s; i++) {
            // Each character is XORed with one of five key characters chosen by its index modulo
            // 5, so the same call applied twice restores the input.
            b[i] ^= (i % 5) == 0 ? '1' : (i % 5) == 1 ? '|' : (i % 5) == 2 ? 'B'
                    : (i % 5) == 3 ? '_' : '4';
        }
        return new String(b);
    }
}
