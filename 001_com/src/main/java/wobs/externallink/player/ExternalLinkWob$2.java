package wobs.externallink.player;

import com.galnotec.player.Display;

import java.applet.Applet;

import netscape.javascript.JSObject;

final class ExternalLinkWob$2 implements Runnable {
        private final Display display;
        private final Object[] args;
        private final ExternalLinkWob link;
        
        ExternalLinkWob$2(ExternalLinkWob link2, Display display2, Object[] args2) {
            link = link2;
            display = display2;
            args = args2;
        }
        
            /* (non-Javadoc)
             * @see java.lang.Runnable#run()
             */
            public void run() {
                JSObject win = JSObject.getWindow((Applet)display);
                win.call(link.ID, args);
            }
            
        }
