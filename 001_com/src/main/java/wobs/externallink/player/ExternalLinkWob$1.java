package wobs.externallink.player;

import com.galnotec.player.Display;

import java.applet.Applet;

import netscape.javascript.JSObject;

final class ExternalLinkWob$1 implements Runnable {

        private final Display display;
        private final ExternalLinkWob link;
        
        ExternalLinkWob$1(ExternalLinkWob link2, Display display2) {
            link = link2;
            display = display2;
        }

        public void run() {
            JSObject win = JSObject.getWindow((Applet)display);
            win.eval(link.ID);
        }
        
    }
