/*
 * Passes a boolean from inport 1 on through sendBoolean, with 1 when true and 2 when false.
 */
package wobs.ifobj.player;

import com.galnotec.player.Wob;

import wobs.bool.player.BoolWob;

public class IfObjWob extends Wob {
    public void processInportEvent(Wob fromWob, int inport) {
        if (inport == 1) {
            boolean val = ((BoolWob) fromWob)._value;
            sendBoolean(val, val ? 1 : 2);
        }
    }

}
