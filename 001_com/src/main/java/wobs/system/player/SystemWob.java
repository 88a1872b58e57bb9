/*
 * Links the player core to other Wobs. It turns two system events into pulses on outports 1 and 2.
 * It answers inport events by reporting the locale language or frame rate, showing status text,
 * applying property lines to the core, or printing to standard output. Inports 50, 4 and 6 cast
 * the sending Wob to TextWob.
 */
package wobs.system.player;

import com.galnotec.player.Resource;
import com.galnotec.player.Wob;

import java.awt.Event;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Locale;

import wobs.text.player.TextWob;

public class SystemWob extends Wob {

    private static final int TICK = 1;
    private static final int PERIOD = 2;
    private static final int LANGUAGE = 3;
    private static final int PLAYFILE = 4;
    private static final int FPS = 5;
    
	public void init() {
        _enableSysEv(0);
        _enableSysEv(1);
    } // end init


    public void _handleSysEv(Event e) {
        // Event id 0 pulses TICK; every other enabled system event pulses PERIOD.
        if (e.id == 0) {
            sendPulse(TICK);
        }
        else {
            sendPulse(PERIOD);
        }
    }
    
    public void sendLanguage() {
        // This is the language code alone, for example "en" under an English default locale.
        String language = java.util.Locale.getDefault().getLanguage();
        sendText(language, LANGUAGE);
    }
        

    private void setPropertyFromLine(String line) {
        int separatorIndex = line.indexOf("");
        // The key is the text before the first separator, and the value starts one character after
        // the separator's position.
        String key = line.substring(0, separatorIndex);
        String value = line.substring(separatorIndex+1);
        getCore().setProperty(key, value);
    }
    

    public void processInportEvent(Wob wob, int inportNumber) {
        if(inportNumber == 50) {
            String status = ((TextWob)wob)._value;
            getCore().getDisplay().showStatus(status);
        }
        else if (inportNumber==LANGUAGE) {
            sendLanguage();
        }
        else if (inportNumber==PLAYFILE) {
            String fileName = ((TextWob)wob)._value;
            // The core is paused while the resource is read. Read errors are caught inside, so
            // _pause(false) still runs, and lines applied before an error stay applied. A missing
            // resource just pauses and resumes.
            getCore()._pause(true);
            Resource r = getCore()._getResourceManager().getResource(fileName);
            if (r != null) {
                try {
                    BufferedReader br = new BufferedReader(new InputStreamReader(r.getInputStream()));
                    String line = null;
                    while ((line = br.readLine()) != null) {
                        setPropertyFromLine(line);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            getCore()._pause(false);
        }
        else if (inportNumber == FPS) {
            sendNumber(getCore().getFps(), FPS);
        }
        else if (inportNumber == 6) {
            String line = ((TextWob)wob)._value;
            setPropertyFromLine(line);
        }
        else if (inportNumber >= 51 && inportNumber <= 60) {
            // Inport 51 prints a fixed literal; inports 52 to 60 print the sending Wob's
            // toString().
            System.out.println(inportNumber==51 ? decodeString("") :wob.toString());
        }
    }

    // XOR-decodes an obfuscated string literal
    private static String decodeString(String param) {
        char[] decodeno = param.toCharArray();
        int decodemax = decodeno.length;
        for (int decodei = 0; decodei < decodemax; decodei++) {
            decodeno[decodei] = (char) (decodeno[decodei] ^ (int)("-UD2)".charAt(decodei % 5)));
        }
        return new String(decodeno);
    }

    
}
