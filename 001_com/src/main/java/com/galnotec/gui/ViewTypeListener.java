/*
 * Maps the three view-size menu items to WF.selectedViewType and refreshes the active project's
 * explorer. Large icons set 0, list sets 1 and small icons set 2. Only SELECTED events act, and
 * the explorer refresh is skipped when no project is active.
 */
package com.galnotec.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ViewTypeListener implements ItemListener {
    final WF frame;

    ViewTypeListener(WF frame) {
        this.frame = frame;
    }

    public void itemStateChanged(ItemEvent event) {
        if (event.getSource() == frame.iconsLargeMenuItem && event.getStateChange() == ItemEvent.SELECTED) {
            WF.selectedViewType = 0;
            // The view type is stored even with no active project, so a project activated later
            // can pick it up from WF.selectedViewType.
            if (WF.getActiveProject()!=null) {
                WF.getActiveProject().getWobExplorer().updateViewType();
            }
        } else if (event.getSource() == frame.iconsSmallMenuItem && event.getStateChange() == ItemEvent.SELECTED) {
            WF.selectedViewType = 2;
            if (WF.getActiveProject()!=null) {
                WF.getActiveProject().getWobExplorer().updateViewType();
            }
        } else if (event.getSource() == frame.iconsListMenuItem && event.getStateChange() == ItemEvent.SELECTED) {
            WF.selectedViewType = 1;
            if (WF.getActiveProject()!=null) {
                WF.getActiveProject().getWobExplorer().updateViewType();
            }
        }
    }
}
