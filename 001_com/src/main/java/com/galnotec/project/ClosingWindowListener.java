/*
 * Handles the close button of an item order dialog by marking the dialog accepted and then
 * disposing it.
 */
package com.galnotec.project;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

//final
final class ClosingWindowListener extends WindowAdapter {

    final ItemOrderDialog window;
    final WobResourceManager resourceManager;

    ClosingWindowListener (ItemOrderDialog window, WobResourceManager resourceManager) {
        this.window = window;
        this.resourceManager = resourceManager;
    }
 
    /**
     * Closing the window counts as acceptance, so accepted is set before dispose releases the
     * dialog's window resources.
     */
    public void windowClosing (WindowEvent event) {
        window.accepted = true;
        window.dispose();
    }
    
}
