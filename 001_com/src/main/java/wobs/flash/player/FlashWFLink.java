/*
 * Connects the Flash runtime to a single FlashWob. It acts as the ImageConsumer the runtime
 * renders into: int-pixel blocks and frame-complete signals go to the wob, while hints,
 * properties, colour models, dimensions and byte-pixel blocks are ignored. It also routes document
 * requests, cursor changes, bounds and the resource folder URL, which WFFlash uses as the document
 * base.
 */
package wobs.flash.player;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.net.URL;
import java.util.Hashtable;

public class FlashWFLink implements ImageConsumer
{
    private FlashWob wob;

    public URL getResourceURL()
    {
	return wob.getCore().getResourceFolderUrl();
    }

    public Rectangle getBounds()
    {
	return wob.getBounds();
    }

    public void setCursor(int cursorIndex)
    {
	wob.setCursor(new Cursor(cursorIndex));
    }

    public FlashWFLink(FlashWob wob)
    {
	this.wob = wob;
    }

    /**
     * Detaches the wob during the stop event. Any forwarding method called after this has no wob
     * to reach.
     */
    public void breakLink()
    {
	wob = null;
    }

    public void showDoc(URL target, String where)
    {
	wob.showDoc(target, where);
    }

    public void setHints(int hintflags)
    {
    }

    public void setProperties(Hashtable props)
    {
    }

    public void setColorModel(ColorModel model)
    {
    }

    public void setDimensions(int width, int height)
    {
    }

    public void imageComplete(int status)
    {
	wob.imageComplete(status);
    }

    public void setPixels(int x, int y, int w, int h, ColorModel model,
	    int[] pixels, int off, int scansize)
    {
	wob.setPixels(x, y, w, h, model, pixels, off, scansize);

    }

    public void setPixels(int x, int y, int w, int h, ColorModel model,
	    byte[] pixels, int off, int scansize)
    {
    }

}
