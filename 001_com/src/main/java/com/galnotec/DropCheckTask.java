/*
 * Runs on a worker thread after a paste and sets the owner's dragging flag to the negation of
 * wobModel.dropped(...). It then queues PostDropTask on the Swing event thread, which reads that
 * flag.
 */
package com.galnotec;

import com.galnotec.project.WobModel;

import javax.swing.SwingUtilities;

final class DropCheckTask implements Runnable {
	final WobModel wobModel;
	final WobPasteTask pasteTask;

	DropCheckTask(WobPasteTask pasteTask, WobModel wobModel) {
		this.pasteTask = pasteTask;
		this.wobModel = wobModel;
	}

	public void run() {
		// dragging becomes true exactly when dropped returns false, and PostDropTask then deletes
		// the model.
		pasteTask.owner.dragging = !wobModel.dropped(pasteTask.owner.target.isFromFile(), pasteTask.owner.target.getKey().equals(xorDecode("")));
		// invokeLater is needed because PostDropTask changes Swing components, and this run method
		// is started on a plain Thread.
		SwingUtilities.invokeLater(new PostDropTask(this));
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
					k = 1;
					break;
				case 1:
					k = 65;
					break;
				case 2:
					k = 32;
					break;
				case 3:
					k = 44;
					break;
				default:
					k = 46;
			}
			arr[i] = (char) (c ^ k);
		}
		return new String(arr);
	}
}
