/*
 * Inserts a pasted or dropped project's root WobModel into the model opened in the owner's active
 * DiagramCanvas. It removes the owner's mouse listeners, clamps the drop point into the visible
 * area and converts it to unscaled canvas coordinates. It then merges resources, names, adds and
 * selects the model, and starts DropCheckTask on a new thread, which in turn queues PostDropTask.
 * owner.active is cleared here when project is null, and by PostDropTask after a paste finishes.
 */
package com.galnotec;

import com.galnotec.gui.DiagramCanvas;
import com.galnotec.gui.WF;
import com.galnotec.project.Project;
import com.galnotec.project.WobModel;
import com.galnotec.utils.WFStrings;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JViewport;

final class WobPasteTask implements Runnable {
	final Project project;
	final int pointX;
	final int pointY;
	final boolean fromDrag;
	final boolean fromPalette;
	final DragController owner;

	WobPasteTask(DragController owner, Project project, int pointX, int pointY, boolean fromDrag, boolean fromPalette) {
		this.owner = owner;
		this.project = project;
		this.pointX = pointX;
		this.pointY = pointY;
		this.fromDrag = fromDrag;
		this.fromPalette = fromPalette;
	}

	public void run() {
		try {
			// remove listeners
			if (owner.glassPane != null) {
				owner.glassPane.removeMouseMotionListener(owner.listener);
				owner.glassPane.removeMouseListener(owner.listener);
			}
			if (owner.source != null) {
				owner.source.removeMouseMotionListener(owner.listener);
				owner.source.removeMouseListener(owner.listener);
			}
			owner.source = null;
			DiagramCanvas canvas = owner.getActiveIconPane();
			if (canvas == null) {
				return;
			}
			WF.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			// A null project restores the cursor and mouse trap at once, since no DropCheckTask
			// will run to do it.
			if (project == null) {
				WF.mainFrame.repaint();
				WF.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				WF.deactivateMouseTrap();
				owner.active = false;
				return;
			}
			WobModel rootWobModel = project.getRootWobModel();
			rootWobModel.setProject(null);
			Point point = new Point(pointX, pointY);
			// The point is shifted by 16 and 8 scaled units before clamping; at scale 2.0, a drop
			// at (100,100) becomes (68,84).
			point.x -= (int) (16.0 * canvas.getScale());
			point.y -= (int) (8.0 * canvas.getScale());
			JViewport viewport = (JViewport) canvas.getParent();
			Rectangle viewRect = viewport.getViewRect();
			// Clamps x into [viewRect.x+26, viewRect.x+width-32] and y into [viewRect.y+15,
			// viewRect.y+height-55]. With viewRect (0,0,400,300), x=10 becomes 26 and y=290
			// becomes 245. If the view is smaller than the margins, min wins and the upper bound
			// is used.
			point.setLocation(Math.min(Math.max(point.x, viewRect.x + 26), viewRect.x + viewRect.width - 32), Math.min(
					Math.max(point.y, viewRect.y + 15), viewRect.y + viewRect.height - 55));
			// Subtracting the origin moves the point from view space into content space; the later
			// division by scale stores it in unzoomed units.
			point.translate(-owner.getActiveIconPane().getOrigin().x, -owner.getActiveIconPane().getOrigin().y);
			WobModel openedWobModel = owner.getActiveIconPane().getContentsPane().getWobExplorer().getOpenedWobModel();
			openedWobModel.getProject().getResourceManager().mergeFrom(project.getResourceManager());
			point.x = (int) (point.x / canvas.getScale());
			point.y = (int) (point.y / canvas.getScale());
			rootWobModel.setPosition(point);
			// Models not loaded from a file get " 1" appended to their name; models from a file
			// keep their name unchanged.
			if (!owner.target.isFromFile()) {
				rootWobModel.setName(rootWobModel.getName() + " " + 1);
			}
			else {
				rootWobModel.setName(rootWobModel.getName());
			}
			// The tryout suffix comes after any " 1" suffix, for example "Name 1 " followed by the
			// tryout string.
			if (rootWobModel.isTryout(false)) {
				rootWobModel.setName(rootWobModel.getName() + " " + WFStrings.TRYOUT_STRING);
			}
			// When the opened model is a folder, a scene operator's operator area is cleared
			// before the model is added.
			if (openedWobModel.getType() == WobModel.FOLDER) {
				if (rootWobModel.isSceneOperator()) {
					rootWobModel.setOperatorAreaModel(null, false);
				}
			}
			openedWobModel.addChild(rootWobModel, -1);
			// The selection is cleared before the pasted model is marked, so earlier selections
			// are dropped first.
			openedWobModel.getSelectionManager().clearSelection();
			rootWobModel.setSelected(true);
			owner.getActiveIconPane().syncComponents(); owner.getActiveIconPane().normalizeOrigin(true);
			DropCheckTask dropCheck = new DropCheckTask(this, rootWobModel);
			// The drop check runs on its own thread, and DropCheckTask brings its result back to
			// the event thread through invokeLater.
			new Thread(dropCheck).start();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
