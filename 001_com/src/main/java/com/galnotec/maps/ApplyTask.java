/*
 * Runnable that renders the editor's pending edits while reporting progress to the given dialog,
 * then marks that dialog complete.
 */
package com.galnotec.maps;

import com.galnotec.gui.misc.ProgressDialog;

final class ApplyTask implements Runnable {
	final ProgressDialog progressDialog;
	final ImageEditor editor;
	
	ApplyTask(ImageEditor editor, ProgressDialog progressDialog) {
		this.editor = editor;
		this.progressDialog = progressDialog;
	}
	
	public void run() {
		editor.applyEdits(progressDialog);
		progressDialog.complete();
	}

}
