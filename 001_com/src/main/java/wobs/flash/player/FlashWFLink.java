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

    public Rectangle tr()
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

    public void breakLink()
    {
	wob = null;
    }

    public void showDoc(URL target, String where)
    {
	wob.showDoc(target, where);
    }

    public void setHints(int arg0)
    {
    }

    public void setProperties(Hashtable arg0)
    {
    }

    public void setColorModel(ColorModel arg0)
    {
    }

    public void setDimensions(int arg0, int arg1)
    {
    }

    public void imageComplete(int status)
    {
	wob.imageComplete(status);
    }

    public void setPixels(int arg0, int arg1, int arg2, int arg3, ColorModel arg4,
	    int[] arg5, int arg6, int arg7)
    {
	wob.setPixels(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7);

    }

    public void setPixels(int arg0, int arg1, int arg2, int arg3, ColorModel arg4,
	    byte[] arg5, int arg6, int arg7)
    {
    }

}
