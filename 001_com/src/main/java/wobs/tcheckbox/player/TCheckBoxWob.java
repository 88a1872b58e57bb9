/*
 * Runs a check box on the player side. Its selected state is kept in the inherited visible field
 * and mirrored into the thinlet component. UI actions come through handleAction, and inport codes
 * 3 and 4 come through processInportEvent. Both paths reach setSelected, which sends pulse 1 on
 * selecting and pulse 2 on clearing. getSubmitValues reads the selection back from the thinlet
 * component, not from visible.
 */
package wobs.tcheckbox.player;

import com.galnotec.player.Wob;

import wflet.ComponentInterface;

import wobs.tcomponent.player.TComponentWob;

/**
 * The component code (Thinlet part)
 */
public class TCheckBoxWob extends TComponentWob implements ComponentInterface {

    public void init() {
        super.init();
        thinlet.setMethod(component, decodeString(""), decodeString(""), this, this);
    }

    public String[] getSubmitValues() {
        // Returns a one-element array holding submitValue when checked. Otherwise it returns null,
        // not an empty array.
        if (thinlet.getBoolean(component, decodeString(""))) {
            return new String[] {
                submitValue
            };
        } else
            return null;
    }

    public void setSelected(boolean sel) {
        // The equality check means setting the current state again sends no pulse. For example,
        // inport code 3 received twice yields one pulse 1.
        if (visible != sel) {
            visible = sel;
            thinlet.setBoolean(component, decodeString(""), visible);
            if (sel) {
                sendPulse(1);
            } else {
                sendPulse(2);
            }
            repaint();
        }
    }

    public void handleAction(boolean selected) {
        // The thinlet action path reuses setSelected, so UI clicks and inport codes produce the
        // same pulses.
        setSelected(selected);
    }

    public void processInportEvent(Wob node, int inportCode) {
        // Codes 3 and 4 are applied before super runs, and super still receives every code.
        if (inportCode == 3)
            setSelected(true);
        else if (inportCode == 4)
            setSelected(false);
        super.processInportEvent(node, inportCode);
    }

    /**
     * XORs each character with one of five constants picked by its index mod 5, and returns a new
     * string.
     */
    private static String decodeString(String s) {
        char c[] = s.toCharArray();
        int l = c.length;
        for (int i = 0; i < l; i++) {
            switch (i % 5) {
                case 0:
                    c[i] ^= 123;
                    break;
                case 1:
                    c[i] ^= 78;
                    break;
                case 2:
                    c[i] ^= 53;
                    break;
                case 3:
                    c[i] ^= 43;
                    break;
                default:
                    c[i] ^= 15;
                    break;
            }
        }
        return new String(c);

    }

}
