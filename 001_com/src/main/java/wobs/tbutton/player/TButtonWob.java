/*
 * Runs a clickable button on the player side. init registers this object with the thinlet
 * component for actions and sets its choice text. Each action sends one pulse. When pulseRate is
 * positive, a held mouse press also sends repeated pulses. processEvent starts and stops that
 * repeat. processPlayerEvent, on event ID 2000, sends however many whole pulse periods have
 * passed. init reads choiceText and pulseRate, which readData fills from the stream.
 */
package wobs.tbutton.player;

import com.galnotec.player.PlayerEvent;

import java.awt.AWTEvent;
import java.awt.event.MouseEvent;
import java.io.DataInputStream;

import wflet.ComponentInterface;

import wobs.tcomponent.player.TComponentWob;

public class TButtonWob extends TComponentWob implements ComponentInterface {

    private String choiceText;
    private double pulseRate;
    /**
     * Long.MAX_VALUE marks that no pulse has been timed since the last press. The first player
     * event after a press moves the value to between the current time and one period past it,
     * because the negative quotient truncates toward zero. That first event sends no pulse.
     */
    private long lastPulseTime = Long.MAX_VALUE;
    private boolean running = false;

    public void init() {
        super.init();
        thinlet.setMethod(component, decodeString(""), decodeString(""), this, this);
        thinlet.setChoice(component, decodeString(""), choiceText);
        if (pulseRate > 0) enableEvents(-2147483648L);
    }

    public void processEvent(AWTEvent e) {
        super.processEvent(e);
        if (e.getID() == MouseEvent.MOUSE_PRESSED) {
            // Resetting here makes repeat timing start from this press and not from an earlier
            // hold.
            lastPulseTime = Long.MAX_VALUE;
            running = true;
        } else if (e.getID() == MouseEvent.MOUSE_RELEASED) {
            running = false;
        }
    }

    protected void processPlayerEvent(PlayerEvent e) {
        if (e.getID() == 2000 && pulseRate > 0) {
            if (running) {
                // For example, pulseRate 2 gives pulseFreq 500, and pulseRate 4 gives 250.
                int pulseFreq = (int) (1000 / pulseRate);
                long playerTime = getCore().getPlayerTime();
                long extraPulses = (playerTime - lastPulseTime) / pulseFreq;
                // With lastPulseTime 1000, playerTime 2300 and pulseFreq 500, extraPulses is 2,
                // lastPulseTime becomes 2000 and two pulses go out. The leftover 300 carries into
                // the next event.
                lastPulseTime += extraPulses * pulseFreq;
                for (int i = 0; i < extraPulses; i++) sendPulse(1);
            }
        }
    }

    public void readData(DataInputStream in) {
        try {
            // Fields are read after the superclass data, in this order. On an exception the trace
            // is printed, and fields not yet read keep their previous values.
            super.readData(in);
            choiceText = in.readUTF();
            pulseRate = in.readDouble();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same sendPulse(1) as each repeat pulse in processPlayerEvent.
     */
    public void handleAction() {
        sendPulse(1);
    }

    /**
     * XORs each character with one of five constants, chosen by its index mod 5. Applying it twice
     * returns the input, and empty input yields an empty string.
     */
    private static String decodeString(String s) {
        char c[] = s.toCharArray();
        int l = c.length;
        for (int i = 0; i < l; i++) {
            switch (i % 5) {
                case 0:
                    c[i] ^= 97;
                    break;
                case 1:
                    c[i] ^= 30;
                    break;
                case 2:
                    c[i] ^= 88;
                    break;
                case 3:
                    c[i] ^= 56;
                    break;
                default:
                    c[i] ^= 66;
                    break;
            }
        }
        return new String(c);

    }

}
