/*
 * Reads a destination address and window target from a stream, then opens that address when an
 * event arrives on port 1. An event on port 2 replaces the address with a text wob's value.
 */
package wobs.url.player;

import com.galnotec.player.Wob;

import java.applet.Applet;
import java.io.DataInputStream;
import java.net.URL;

import wobs.text.player.TextWob;

public class UrlWob extends Wob{

	
	public UrlWob() {
		super();
	}

	public String url;
	public String target;

	/**
	 * The address is read before the target, and any read failure is silently ignored.
	 */
	public void readData(DataInputStream stream) {
		try {
			url = stream.readUTF();
			target = stream.readUTF();
		} catch (Exception e) {
		}
	}
		
	// port 1 goes to the given url, port 2 takes a new url from a text wob
	public void processInportEvent(Wob wob, int port) {
		if (port == 1) {
			try {
				URL urlc;
				if (getCore().getDisplay().getAwtContainer() instanceof Applet) {
					Applet appl = (Applet) getCore().getDisplay().getAwtContainer();
					// Inside an applet, a relative address resolves against the page's document
					// base.
					urlc = new URL(appl.getDocumentBase(), url);
				} else {
					urlc = new URL(url);
				}

				getCore().getDisplay().showDocument(urlc, target);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (port == 2)
			url = ((TextWob) wob)._value;
	}

}
