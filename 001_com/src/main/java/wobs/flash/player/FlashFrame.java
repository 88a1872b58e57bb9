/*
 * A Frame used only to host the Flash component; cursor changes go to the link as cursor type
 * numbers.
 */
package wobs.flash.player;

import java.awt.Cursor;
import java.awt.Frame;

public class FlashFrame extends Frame
{
    private FlashWFLink wfLink;

    public FlashFrame(FlashWFLink wfLink)
    {
	this.wfLink = wfLink;
    }

    public void setCursor(Cursor cursor)
    {
	wfLink.setCursor(cursor.getType());
    }
}
