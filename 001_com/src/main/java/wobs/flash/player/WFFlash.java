/*
 * Flash runtime subclass that supplies FlashContext as its applet context and the link's resource
 * folder URL as its document base.
 */
package wobs.flash.player;

import com.macromedia.flash.Flash;

import java.applet.AppletContext;
import java.net.URL;

public class WFFlash extends Flash
{
    private FlashWFLink wfLink;

    private AppletContext appletContext;

    public WFFlash(FlashWFLink wfLink)
    {
	this.wfLink = wfLink;

	appletContext = new FlashContext(wfLink);
    }

    public AppletContext getAppletContext()
    {
	return appletContext;
    }

    public URL getDocumentBase()
    {
	return wfLink.getResourceURL();
    }

}
