package wobs.keyboard.player;

import com.galnotec.player.Wob;

import java.awt.Event;
import java.awt.event.KeyEvent;

/**
 ************************************************************************************
 * This is the KeyboardWob Java Wob.
 ************************************************************************************
 * <p>
 */
public class KeyboardWob extends Wob {
    /** 
     ********************************************************************************
     * Enables the key system events.
     */
    public void init() {
        _enableSysEv(3);
    }

    private void sendKey(KeyEvent e,boolean pressed) {
        int keyCode=e.getKeyChar();
        if(keyCode!=65535&&keyCode!=0)
            sendText(""+e.getKeyChar(),(pressed?1:3));
        // arrow keys are sent as 100000 plus their key code
        if (e.getKeyCode()>=37&&e.getKeyCode()<=40)
            keyCode=100000+e.getKeyCode();
        sendNumber(keyCode,(pressed?2:4));
    }

    /** 
     ********************************************************************************
     * Handles key press and key release events.
     */
    public void _handleSysEv(Event e) {
        KeyEvent ke=(KeyEvent)e.target;        
        if(e.id==Event.KEY_PRESS)
            sendKey(ke,true);
        else if(e.id==Event.KEY_RELEASE)
            sendKey(ke,false);
    }
}
