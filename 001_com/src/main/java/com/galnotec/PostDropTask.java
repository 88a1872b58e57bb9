/*
 * Finishes a paste on the Swing event thread after DropCheckTask. It deletes the model when
 * dragging was left true, repaints the main frame, restores the default cursor, releases the mouse
 * trap and clears the owner's active flag. It may then open the model's properties. On any
 * exception it restores the cursor, removes the owner's glass pane, clears active and shows an
 * error dialog.
 */
package com.galnotec;

import com.galnotec.gui.WF;
import com.galnotec.utils.WFStrings;

import java.awt.Cursor;

import javax.swing.JOptionPane;

final class PostDropTask implements Runnable {
	final DropCheckTask dropTask;

	PostDropTask(DropCheckTask dropTask) {
		this.dropTask = dropTask;
	}

	public void run() {
		try {
			if (dropTask.pasteTask.owner.dragging) {
				dropTask.wobModel.delete(false);
			}
			WF.mainFrame.repaint();
			WF.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			WF.deactivateMouseTrap();
			dropTask.pasteTask.owner.active = false;
			// && binds tighter than ||. Properties therefore open for a model that is not from a
			// file, not dragging, and not from a drag or the palette, and that either has
			// properties plus a registered panel class name or is a scene operator.
			if (!dropTask.pasteTask.owner.target.isFromFile() && !dropTask.pasteTask.owner.dragging
					&& (dropTask.wobModel.getWobProperties() != null
							&& WobHandler.getFastAccessData(dropTask.wobModel.getId())
									.getWobPropertiesPanelClassName() != null || dropTask.wobModel.isSceneOperator())
					&& !dropTask.pasteTask.fromDrag && !dropTask.pasteTask.fromPalette) {
				dropTask.wobModel.showProperties();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			WF.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			WF.totalPane.remove(dropTask.pasteTask.owner.glassPane);
			// active is cleared on the failure path too, so the flag does not stay set after an
			// exception.
			dropTask.pasteTask.owner.active = false;
			JOptionPane.showMessageDialog(WF.mainFrame,
					Messages.getString(xorDecode("")),
					WFStrings.ERROR_STRING, JOptionPane.ERROR_MESSAGE);
		}

	}

	private static String xorDecode(String val) {
		char arr[] = val.toCharArray();
		final int N = arr.length;
		for (int i = 0; i < N; i++) {
			final char c = arr[i];
			final int n = i % 5;
			final int k;
			switch (n) {
				case 0:
					k = 119;
					break;
				case 1:
					k = 3;
					break;
				case 2:
					k = 57;
					break;
				case 3:
					k = 105;
					break;
				default:
					k = 45;
			}
			arr[i] = (char) (c ^ k);
		}
		return new String(arr);
	}
}
