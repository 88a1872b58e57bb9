/*
 * Sets the selected wob's operator area to the stage dimension.
 */
package com.galnotec;

import com.galnotec.project.WobModel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ScaleToStageAction extends AbstractAction {
    final SelectionManager owner;

    ScaleToStageAction(SelectionManager selectionmanager, String s) {
        super(s);
        owner = selectionmanager;
    }

    public void actionPerformed(ActionEvent actionevent) {
        WobModel wobmodel = owner.getSingleSelectedWob();
        // Acts only when one wob is selected and it is a scene operator. Otherwise nothing
        // happens.
        if (wobmodel != null && wobmodel.isSceneOperator())
            wobmodel.getOperatorAreaModel().setToStageDimension();
    }
}
