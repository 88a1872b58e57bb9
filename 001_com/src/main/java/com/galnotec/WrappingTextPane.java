/*
 * Text pane that always tracks its viewport width, so inside a scroll pane its lines wrap instead
 * of scrolling sideways. It also keeps references to its dialog and handler.
 */
package com.galnotec;

import javax.swing.JTextPane;

final class WrappingTextPane extends JTextPane
{
    final WobHandler handler;
    
    final ItemListDialog parent;
    
    WrappingTextPane(ItemListDialog parent, WobHandler handler)
    {
        super();
        this.parent = parent;
        
        this.handler = handler;
    }

    public boolean getScrollableTracksViewportWidth()
    {
        return true;
    }


}
