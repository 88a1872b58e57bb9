package com.galnotec.gui;

import com.galnotec.project.Port;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class CanvasMouseAdapter extends MouseAdapter {
	final WobViewPane canvas;

	CanvasMouseAdapter(final WobViewPane canvasArg) {
		super();

		canvas = canvasArg;
	}

	@Override
    public void mousePressed(final MouseEvent mouseEvent) {
		    /* deselect all diagram elements on mouse click anywhere in the diagram canvas area */
	        canvas.getWobModel().getSelectionManager().clearSelection();
            if (Port.isConnectionMode()) {
                ConnectionDialog.endConnectionMode();
            }
            Port.cancelConnectionMode();
    }
}
