/*
 * Supplies the Flash runtime with an applet context that does almost nothing. Status text,
 * single-argument showDocument and stream storage are ignored, and every lookup returns null. Only
 * the two-argument showDocument has an effect: it passes the URL and target to the link, which
 * hands it to the owning FlashWob.
 */
package wobs.flash.player;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;

public class FlashContext implements AppletContext
{
    private FlashWFLink wfLink;

    public FlashContext(FlashWFLink wfLink)
    {
	this.wfLink = wfLink;
    }

    public void showStatus(String status)
    {
    }

    public void showDocument(URL target)
    {
    }

    /**
     * Forwards to FlashWFLink.showDoc, which queues the URL on the FlashWob so that it is later
     * sent out as text.
     */
    public void showDocument(URL target, String where)
    {
	wfLink.showDoc(target, where);
    }

    public Enumeration getApplets()
    {
	return null;
    }

    public Applet getApplet(String str)
    {
	return null;
    }

    public AudioClip getAudioClip(URL target)
    {
	return null;
    }

    public Image getImage(URL target)
    {
	return null;
    }

    public InputStream getStream(String key)
    {
	return null;
    }

    public void setStream(String key, InputStream stream) throws IOException
    {
    }

    public Iterator getStreamKeys()
    {
	return null;
    }
}
