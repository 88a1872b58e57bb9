/*
 * Marks as selected every direct child of the wob now opened in the explorer.
 */
package com.galnotec;

import com.galnotec.project.WobModel;

import java.awt.event.ActionEvent;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.Icon;

final class SelectAllWobsAction extends AbstractAction {
    final SelectionManager owner;

    SelectAllWobsAction(SelectionManager selectionmanager, String s, Icon icon) {
        super(s, icon);
        owner = selectionmanager;
    }

    public void actionPerformed(ActionEvent actionevent) {
        // Only the opened wob's direct children are walked, so deeper descendants stay as they
        // were.
        Enumeration enumeration = owner.getProject().getWobExplorer().getOpenedWobModel().getChildren().elements();
        while (enumeration.hasMoreElements())
            ((WobModel) enumeration.nextElement()).setSelected(true);
    }
}
