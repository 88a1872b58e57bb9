/*
 * Sends up to ten numbered steps, spaced by an interval measured in player time. Inport 1 starts
 * or restarts a run, inport 2 stops it, and inport 3 sets the interval from a connected number
 * wob. While a run is active, each system event sends every step whose due time has passed. The
 * stepping and restartPending flags let a start that arrives during sendNumber reset the run
 * without the loop moving the new counter on.
 */
package wobs.sequencer.player;

import com.galnotec.player.Wob;

import java.awt.Event;
import java.io.DataInputStream;

import wobs.number.player.NumberWob;

public class SequencerWob extends Wob {

    private boolean restartPending = false;
    private boolean stepping = false;

    /**
     * One-based number of the next step to send; a value above 10 means the run is finished.
     */
    private int stepIndex;

    private boolean running;

    private double intervalMs;
    private long startTime;
    private long lastPlayerTime;

    // called by core on system events
    public void _handleSysEv(Event event) {

        if (!running) {
            return;
        }

        // Each player time is handled at most once, so repeated events at the same time send
        // nothing.
        if (lastPlayerTime == getCore().getPlayerTime()) {
            return;
        }
        lastPlayerTime = getCore().getPlayerTime();

        stepping = true;

        int VALUES_NUMBER = 10;

        // player time
        while (startTime + ((stepIndex - 1) * intervalMs) <= getCore()
                .getPlayerTime()) {

            if (stepIndex > VALUES_NUMBER) {
                break;
            }

            // starting from 0
            int index = stepIndex - 1;
            // The index is zero-based and the value sent is the one-based step number.
            int valueToSend = stepIndex;
            sendNumber(index, valueToSend);

            // possible when sendNumber leads to a start message on inport 1
            if (restartPending) {
                // A start received inside sendNumber has already reset startTime and stepIndex, so
                // this pass ends before stepIndex++ can move the reset counter.
                restartPending = false;
                // restart sequencer
                _handleSysEv(null);
                return;
            }
            
            stepIndex++;
        }

        stepping = false;

        // After the tenth step, system events are switched off until the next start.
        if (stepIndex > VALUES_NUMBER) {
            _disableSysEv(0);
        }

    }

    public void processInportEvent(Wob source, int port) {

        if (port == 1) {
            // Start - initialise sequencer

            startTime = getCore().getPlayerTime();
            stepIndex = 1;

            // A start that arrives from inside the step loop only flags a restart, and the running
            // loop stops itself.
            if (stepping) {
                restartPending = true;
            }
            else {
                running = true;
                _enableSysEv(0);
                // start immediately (wait 0 sec)
                
                _handleSysEv(null);
            }
        }

        if (port == 2) {
            // Stop sequencer
            _disableSysEv(0);
            running = false;
        }

        if (port == 3) {
            // interval in seconds from the connected number wob
            intervalMs = 1000.0*((NumberWob) source)._value;
        }
    }

    /**
     * Reads the interval as a raw double with no unit conversion; a failed read leaves the
     * previous value.
     */
    public void readData(DataInputStream dis) {
        try {
            intervalMs = dis.readDouble();
        } catch (Exception e) {
        }
    }

}
