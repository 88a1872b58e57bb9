package com.galnotec.project;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Opens the contents of a WOB model in the project's WOB explorer.
 */
final class OpenWobContentsListener implements ActionListener {
	final WobModel wobContents;
	final WobModel owner;

	OpenWobContentsListener(final WobModel owner, final WobModel wobContents) {
		this.owner = owner;
		this.wobContents = wobContents;
	}

	public void actionPerformed(final ActionEvent e) {
		owner.getProject().getWobExplorer().openWobContents(wobContents, false);
	}
}
