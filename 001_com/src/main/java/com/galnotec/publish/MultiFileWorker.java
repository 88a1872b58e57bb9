/*
 * Does all its work in the constructor: it sets the renderer's status message from a localized
 * string, then renders frames into the file named fileName inside outputFolder.
 */
package com.galnotec.publish;

import java.io.File;

class MultiFileWorker {
	final AlphaFrameRenderer owner;
	public MultiFileWorker(AlphaFrameRenderer owner) {
		this.owner = owner;
		owner.message = Messages.getString(decode("")); //$NON-NLS-1$
		owner.renderFrames(new File(owner.outputFolder, owner.fileName));
	}

	// XOR decoder
	private static String decode(String in) {
		String pwd = "xka1nxka1n"; //$NON-NLS-1$
		char c[] = in.toCharArray();
		for (int i = 0; i < c.length; i++) {
			c[i] = (char) (c[i] ^ pwd.charAt(i % pwd.length()));
		}
		return new String(c);
	}
}
